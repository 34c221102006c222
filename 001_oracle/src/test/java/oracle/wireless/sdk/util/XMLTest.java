/*
 * Exercises the XML helper class end to end: it builds documents with makeDocument, appendChild
 * and makeText and prints them, and it parses files with createElement, with or without a schema
 * and an error writer. It also compiles and runs stylesheets, imports nodes across documents and
 * reads DTDs. Tests that need files write them through write into a JUnit-managed temporary
 * directory. Parse, validation and compile failures are expected to surface as SdkException.
 */
package oracle.wireless.sdk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.wireless.sdk.SdkException;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLStylesheet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class XMLTest {

    /**
     * JUnit injects a fresh temporary directory before each test, so files from one test never
     * reach another.
     */
    @TempDir
    Path dir;

    /**
     * Writes content to name inside dir, replacing any earlier file of that name, and returns it
     * as a File because the XML helpers take File arguments.
     */
    private File write(String name, String content) throws IOException {
        Path file = dir.resolve(name);
        Files.writeString(file, content);
        return file.toFile();
    }

    @Test
    void builtDocumentPrintsAsMarkup() {
        XMLDocument doc = XML.makeDocument();
        Element root = doc.createElement("page");
        XML.appendChild(doc, root);
        Element title = doc.createElement("title");
        // The embedded quotes check that toString escapes attribute values as &quot;.
        title.setAttribute("lang", "en \"x\"");
        XML.appendChild(root, title);
        // The & and < in the text check that character data is escaped as &amp; and &lt;.
        XML.appendChild(title, XML.makeText(title, "A & B < C"));
        // An element with no children is expected to print in the self-closing form <empty/>.
        XML.appendChild(root, doc.createElement("empty"));

        assertEquals("<page><title lang=\"en &quot;x&quot;\">A &amp; B &lt; C</title><empty/></page>",
                     XML.toString(root));
        // Printing the document must equal printing its root, so no XML declaration is expected in
        // the output.
        assertEquals(XML.toString(root), XML.toString(doc));
        assertEquals(XML.toString(root), XML.valueOf(root));
    }

    @Test
    void textWithoutOwnerCanBeAppendedToAnyDocument() {
        XMLDocument doc = XML.makeDocument();
        Element root = doc.createElement("r");
        XML.appendChild(doc, root);
        // A text node made with a null owner is still expected to append into a document and print
        // as plain text.
        XML.appendChild(root, XML.makeText(null, "free"));
        assertEquals("<r>free</r>", XML.toString(doc));
    }

    @Test
    void fileIsParsedIntoElementsKeepingWhitespace() throws IOException {
        File file = write("doc.xml", "<?xml version=\"1.0\"?>\n<a xmlns=\"urn:t\">\n <b k=\"v\">x</b>\n</a>");
        // A null schema parses without validation, and a null writer parses without error
        // reporting.
        Element a = XML.createElement(file, null, null);
        assertEquals("a", a.getLocalName());
        assertEquals("urn:t", a.getNamespaceURI());
        assertEquals("b", XML.findChildElement(a, "b").getNodeName());
        // The newline and space text nodes survive in the printed form, while the XML declaration
        // does not.
        assertEquals("<a xmlns=\"urn:t\">\n <b k=\"v\">x</b>\n</a>", XML.toString(a));
    }

    @Test
    void malformedOrMissingFileFails() throws IOException {
        File broken = write("broken.xml", "<a><b></a>");
        StringWriter errors = new StringWriter();
        assertThrows(SdkException.class,
                     () -> XML.createElement(broken, null, new PrintWriter(errors)));
        // The writer's contents are passed as the failure message so they show when the assertion
        // fails.
        assertTrue(errors.toString().contains("line 1"), errors.toString());
        // A file that does not exist also gives SdkException rather than an IOException.
        assertThrows(SdkException.class,
                     () -> XML.createElement(new File(dir.toFile(), "none.xml"), null, null));
    }

    @Test
    void schemaValidatesTheParsedFile() throws IOException {
        // The schema requires an order root holding exactly one qty of type positiveInteger.
        File xsd = write("order.xsd",
            "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"order\"><xs:complexType><xs:sequence>"
            + "<xs:element name=\"qty\" type=\"xs:positiveInteger\"/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>");
        XMLSchema schema = XML.makeXMLSchema(xsd);
        assertNotNull(schema);

        Element order = XML.createElement(write("good.xml", "<order><qty>3</qty></order>"), schema, null);
        assertEquals("order", order.getNodeName());

        // -1 is not a positiveInteger, so validation against the schema rejects it.
        assertThrows(SdkException.class,
                     () -> XML.createElement(write("bad.xml", "<order><qty>-1</qty></order>"), schema, null));
        // count in place of qty breaks the required sequence.
        assertThrows(SdkException.class,
                     () -> XML.createElement(write("other.xml", "<order><count>1</count></order>"), schema, null));
        // An unterminated schema file fails in makeXMLSchema itself.
        assertThrows(SdkException.class, () -> XML.makeXMLSchema(write("no.xsd", "<xs:schema")));
    }

    @Test
    void stylesheetTransformsTheWholeDocument() throws IOException {
        // The stylesheet is parsed as an ordinary element first and only then compiled.
        Element xslRoot = XML.createElement(write("t.xsl",
            "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"xml\" omit-xml-declaration=\"yes\"/>"
            + "<xsl:template match=\"/list\"><ul><xsl:for-each select=\"item\">"
            + "<li><xsl:value-of select=\"@name\"/></li></xsl:for-each></ul></xsl:template>"
            + "</xsl:stylesheet>"), null, null);
        XSLStylesheet xsl = XML.createXSLStylesheet(xslRoot);

        Element list = XML.createElement(write("list.xml",
            "<list><item name=\"one\"/><item name=\"two\"/></list>"), null, null);
        StringWriter out = new StringWriter();
        // the transform starts at the owner document even when given a child element
        XML.processXSL(xsl, XML.findChildElement(list, "item"), new PrintWriter(out));
        // Both items appear because the template matches /list from the document root, and
        // omit-xml-declaration keeps the declaration out.
        assertEquals("<ul><li>one</li><li>two</li></ul>", out.toString());
    }

    @Test
    void brokenStylesheetFails() throws IOException {
        Element xslRoot = XML.createElement(write("bad.xsl",
            "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"/\"><xsl:value-of select=\"((\"/></xsl:template>"
            + "</xsl:stylesheet>"), null, null);
        // The XPath "((" is invalid, so the failure is expected at compile time rather than at
        // transform time.
        assertThrows(SdkException.class, () -> XML.createXSLStylesheet(xslRoot));
    }

    @Test
    void importCopiesForeignNodesAndKeepsOwnOnes() {
        XMLDocument source = XML.makeDocument();
        Element item = source.createElement("item");
        item.setAttribute("id", "7");
        item.appendChild(source.createTextNode("t"));
        source.appendChild(item);

        XMLDocument target = XML.makeDocument();
        Element root = target.createElement("root");
        target.appendChild(root);

        // item is owned by source, so importNode must return a deep copy owned by root's document.
        Node copy = XML.importNode(root, item, true);
        assertNotSame(item, copy);
        assertSame(target, copy.getOwnerDocument());
        assertEquals("<item id=\"7\">t</item>", XML.toString(copy));
        Element own = target.createElement("own");
        root.appendChild(own);
        // A node the target document already owns is expected back as the same object, not a copy.
        assertSame(own, XML.importNode(root, own, true));
    }

    @Test
    void dtdFileIsRead() throws IOException {
        // The file holds only declarations and no root element; getName is expected to report
        // SimpleResult, the one declared element.
        File file = write("result.dtd",
            "<!ELEMENT SimpleResult (#PCDATA)>\n<!ENTITY greeting \"hello\">");
        DTD dtd = XML.makeDTD(file);
        assertEquals("SimpleResult", dtd.getName());
        assertNotNull(dtd.getEntities().getNamedItem("greeting"));
        // A truncated declaration must fail inside makeDTD.
        assertThrows(SdkException.class, () -> XML.makeDTD(write("broken.dtd", "<!ELEMENT")));
    }
}
