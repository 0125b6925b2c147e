/*
 * Tests UtilsXML: parsing from a reader or a file, reading the text of a node found by a path of
 * child names or of an element, writing a document to a string or a file, and clearing an
 * element's children.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class UtilsXMLTest {

    @TempDir
    Path dir;

    @Test
    void parseAndReadText() {
        Document document = UtilsXML.parse(new StringReader("<a><b><c>x<d>y</d></c></b></a>"));
        // All text below c is joined, so x and the y of its child d give xy; a path step with no
        // matching element gives null.
        assertEquals("xy", UtilsXML.getNodeValue(document, "b", "c"));
        assertNull(UtilsXML.getNodeValue(document, "b", "e"));
        assertEquals("xy", UtilsXML.getNodeValue(document.getDocumentElement()));
        // The string form declares Windows-1251 encoding in its XML header.
        assertTrue(UtilsXML.toString(document).contains("encoding=\"Windows-1251\""));
        UtilsXML.removeChildren(document.getDocumentElement());
        assertFalse(document.getDocumentElement().hasChildNodes());
        // Unclosed markup makes parse throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> UtilsXML.parse(new StringReader("<a>")));
    }

    @Test
    void xml2fileWritesInTheDocumentsEncoding() throws Exception {
        File in = dir.resolve("in.xml").toFile();
        // The bytes are windows-1251, and the declaration says so, so parse must decode by the
        // declaration.
        Files.write(in.toPath(), "<?xml version=\"1.0\" encoding=\"windows-1251\"?><a>Привет</a>".getBytes("windows-1251"));
        File out = dir.resolve("out.xml").toFile();
        UtilsXML.xml2file(UtilsXML.parse(in), out.getPath());
        // Decoding the output as windows-1251 must give the text back, which shows that xml2file
        // wrote in the parsed document's encoding. Parsing the file again checks that its
        // declaration matches its bytes.
        assertTrue(new String(Files.readAllBytes(out.toPath()), "windows-1251").contains("<a>Привет</a>"));
        assertEquals("Привет", UtilsXML.getNodeValue(UtilsXML.parse(out).getDocumentElement()));
    }
}
