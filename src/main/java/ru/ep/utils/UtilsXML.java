/*
 * Parses XML into DOM documents through a pool of reusable DocumentBuilder objects, writes
 * documents to files, streams or strings, and reads or clears the text under nodes. Every parse
 * overload ends in parse(InputSource), which borrows a builder from a shared concurrent queue and
 * puts it back afterwards; a new builder with external entities and DTD loading switched off is
 * made only when the queue is empty. Each serialization creates its own Transformer. Most failures
 * come back as IllegalStateException; the file and stream writers declare their checked exceptions
 * instead.
 */
package ru.ep.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class UtilsXML {

	private static final Logger log = LoggerFactory.getLogger(UtilsXML.class);


	static {
		// Runs at class load, so the factory property is set before the first builder is made; a
		// system property is JVM-wide, so other code calling DocumentBuilderFactory.newInstance
		// sees it too.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
				"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");        
	}

	private UtilsXML() {
	}



	/**
	 * Idle builders waiting for reuse; a builder is held by one thread between poll and add, and
	 * the queue keeps as many builders as the most parses that ran at once.
	 */
	private static final Queue<DocumentBuilder>	queue = new ConcurrentLinkedQueue<>();

	private static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException{
		DocumentBuilder builder = queue.poll();
		if ( builder == null){
			try{
				builder = disableExternalEntities(DocumentBuilderFactory.newInstance()).newDocumentBuilder();
			} catch (Throwable fce){
				// fall back to loading the configured factory class through the application class loader
				String className = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
				ClassLoader classLoader = ResourceUtils.getClassLoader();

				try{
					DocumentBuilderFactory dbf = (DocumentBuilderFactory)Class.forName(className, true, classLoader).newInstance();
					builder = disableExternalEntities(dbf).newDocumentBuilder();
				} catch (Throwable t){
					// The original failure is rethrown, with the fallback's error attached as
					// suppressed so both causes stay visible.
					log.error("Error load clas for className: " + className + ", classloader: " + classLoader);
					fce.addSuppressed(t);
					throw fce;
				}
			}
		}

		return builder;

	}

	// keeps parsed documents from pulling in external entities and DTDs
	private static DocumentBuilderFactory disableExternalEntities(DocumentBuilderFactory dbf) {
		// The three features share one try, so if the factory rejects one, the ones after it are
		// not set; only a warning is logged and the factory is still returned.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			log.warn("XML parser does not support disabling external entities", e);
		}
		dbf.setXIncludeAware(false);
		return dbf;
	}



	public static Document parse (final InputSource source) {
		// A null source fails before any builder is borrowed.
		if ( source == null) throw new NullPointerException();

		DocumentBuilder builder = null;
		try {
			builder = getDocumentBuilder();
			return builder.parse(source);
		}
		catch (Exception e) {
			// Parse and configuration errors, including SAXException and IOException, all surface
			// as IllegalStateException.
			throw new IllegalStateException(e);
		} finally {
			// The builder goes back to the pool even when parsing threw; it is null only when
			// creating it failed.
			if (builder != null ){
				queue.add(builder);
			}
		}
	}

	public static Document parse (final File file) {
		// The stream is closed after parsing, and a missing file surfaces as IllegalStateException
		// wrapping FileNotFoundException.
		try (InputStream inputStream = new FileInputStream(file)) {
			return parse(inputStream);
		}
		catch (final IOException e) {
			throw new IllegalStateException(e);
		} 
	}

	public static Document parse (final Reader reader) {
		return parse(new InputSource(reader));
	}

	public static Document parse (final InputStream inputStream) {
		return parse(new InputSource(inputStream));
	}

	public static void xml2file (Document doc, String filename) throws FileNotFoundException, UnsupportedEncodingException, TransformerFactoryConfigurationError, TransformerException{
		try (FileOutputStream file = new FileOutputStream(filename)) {
			xml2stream (doc, file);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new TransformerException(e);
		}
	}

	public static void xml2stream (Document doc, OutputStream 	stream ) throws FileNotFoundException, UnsupportedEncodingException, TransformerFactoryConfigurationError, TransformerException{

		Source source = new DOMSource(doc);

		// A document parsed from text declaring encoding="windows-1251" is written back in
		// windows-1251; a document built in memory has no declared encoding and gets UTF-8.
		String encoding = doc.getXmlEncoding();
		if ( encoding == null ){
			encoding = "UTF-8";
		}

		// One name drives both the writer's byte conversion and the declared encoding, so the
		// header matches the bytes; an unknown name throws UnsupportedEncodingException here, and
		// the caller's stream is left open.
		Result result = new StreamResult(new OutputStreamWriter(stream, encoding));

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		transformer.transform(source, result);
	}

	public static String toString(Document doc){
		return toString(doc, "Windows-1251");
	}

	public static String toString(Document doc, String encoding){
		DOMSource source = new DOMSource(doc);
		StringWriter writer = new StringWriter();
		try{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			// Output goes to a StringWriter as characters, so the encoding name mainly ends up in
			// the XML declaration.
			transformer.transform(source, new StreamResult(writer) );
			return writer.toString();
		} catch (Exception e){
			throw new IllegalStateException(e);
		}
	}

	public static String getNodeValue(Document document, String parentNodeName, String nodeName) {
		// For <a><b/></a><a><b>x</b></a> and names "a","b" the result is an empty string, not "x",
		// because the first parent holding any matching descendant wins; null only when no parent
		// has one.
		NodeList parentNodeList = document.getElementsByTagName(parentNodeName);
		for (int i = 0; i < parentNodeList.getLength(); i++) {
			Element element = (Element) parentNodeList.item(i);
			NodeList nodeList = element.getElementsByTagName(nodeName);
			if (nodeList.getLength()>0) return getNodeValue(nodeList.item(0));
		}
		return null;
	}

	public static String getNodeValue(Node node) {
		// For <p>a<i>b</i>c</p> the result is "abc": text descendants are joined depth-first in
		// document order.
		StringBuilder text = new StringBuilder();
		appendNodeValue(node, text);
		return text.toString();
	}

	public static void removeChildren (Node node){
		NodeList children = node.getChildNodes();
		if ( children != null){
			int childCount = children.getLength();
			// Child lists are live, so removing from the end keeps the remaining indexes valid;
			// going forward would skip every other child.
			for ( int i=childCount-1; i >=0 ; i--){
				Node child = children.item(i);
				node.removeChild(child);
			}
		}
	}

	private static void appendNodeValue(Node node, StringBuilder text) {
		// CDATA sections are Text subclasses and are included; comments and processing
		// instructions add nothing.
		if (node instanceof Text) {
			text.append(node.getNodeValue());
		}
		NodeList nodes = node.getChildNodes();
		int size = nodes.getLength();
		for (int i = 0; i < size; i++) {
			appendNodeValue(nodes.item(i), text);
		}
	}
}
