/*
 * Reads nested XML property definitions into a flat map keyed by dot-separated paths. Every
 * constructor turns its source into a Document through UtilsXML and delegates to the Document
 * constructor, which fills the map once; after that the map is only read through getValue. A
 * property element named url inside a property-set named db is stored under "db.url".
 */
package ru.ep.utils;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Properties {

  private static final String NODE_PROPERTIES = "properties";
  private static final String NODE_PROPERTY_SET = "property-set";
  private static final String NODE_PROPERTY = "property";
  private static final String ATTRIBUTE_NAME = "name";

  // Returned values
  private final Map<String, String> values = new HashMap<>();
  // Parsed document
  private final Document document;

  /**
   * Constructor.
   *
   * @param is is
   */
  public Properties(InputStream is) {
    this(UtilsXML.parse(is));
  }

  /**
   * Constructor.
   *
   * @param is is
   */
  public Properties(InputSource is) {
    this(UtilsXML.parse(is));
  }

  /**
   * Constructor.
   *
   * @param file file
   */
  public Properties(File file) {
    this(UtilsXML.parse(file));
  }

  /**
   * Constructor.
   *
   * @param reader reader
   */
  public Properties(Reader reader) {
    this(UtilsXML.parse(reader));
  }

  /**
   * Constructor.
   *
   * @param document document
   */
  public Properties(Document document) {
    this.document = document;
    // Runs once during construction, so the map is complete before any getValue call.
    parseProperties();
  }

  private void parseProperties() {
    // Tag lookup matches at any depth, so a properties element nested inside another is also
    // scanned, starting again from an empty path.
    NodeList el = document.getElementsByTagName(NODE_PROPERTIES);
    for(int i = 0; i < el.getLength();i++) {
      Node node = el.item(i);
      if(node instanceof Element) {
        Element element = (Element) node;
        parseProperties(element, "");
      }
    }
  }

  private void parseProperties(Element parent, String parentPath) {
    NodeList childNodes = parent.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node node = childNodes.item(i);
      if(node instanceof Element) {
        Element element = (Element) node;
        String nodeName = element.getNodeName();
        if(NODE_PROPERTY_SET.equals(nodeName)) {
          // Nested sets build up their prefixes. A set named b inside a set named a gives its
          // properties the prefix "a.b.".
          parseProperties(element, parentPath + element.getAttribute(ATTRIBUTE_NAME) + ".");
        } else
        if(NODE_PROPERTY.equals(nodeName)) {
          String path = parentPath + element.getAttribute(ATTRIBUTE_NAME);
          String value = null;
          if(element.getFirstChild() != null) {
            // Only the first child node is read. A property with no children is stored with a null
            // value.
            value = element.getFirstChild().getNodeValue();
          }
          // A repeated path replaces the value stored earlier.
          this.values.put(path, value);
        }
      }
    }
  }

  /**
   * Get value.
   * @param propertyPath propertyPath
   * @return property value.
   */
  public String getValue(String propertyPath) {
    // A blank path is rejected. An unknown path returns null, the same result as a property that
    // has no content.
    if(propertyPath == null || propertyPath.trim().length() == 0) {
      throw new IllegalArgumentException("propertyPath is empty");
    }
    return values.get(propertyPath);
  }

}
