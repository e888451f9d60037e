/*
 * Tests the StAX helpers. XBXmlElementFragmentParserStax reads the root name of a fragment, and
 * XMLStreamHelper checks and moves an XMLStreamReader. readerOn sets the reader up with
 * beginDocumentDecode, and each test then moves it with helper calls or plain reader calls.
 * Several cases expect the licence refusal message.
 */
package com.solnero.xbinder.stax;

import static org.junit.jupiter.api.Assertions.*;

import com.solnero.xbinder.runtime.XBContext;
import com.solnero.xbinder.runtime.XBException;
import com.solnero.xbinder.runtime.XBQName;
import com.solnero.xbinder.runtime.XBValidationException;
import java.io.StringReader;
import java.util.List;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.junit.jupiter.api.Test;

class StaxTest {

    /**
     * After beginDocumentDecode the reader is already on the root start tag, even when a comment
     * comes first, as the first assertStartElement on r shows.
     */
    static XMLStreamReader readerOn(String xml) throws Exception {
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
        XMLStreamHelper.beginDocumentDecode(reader);
        return reader;
    }

    /**
     * Takes an Executable rather than a Runnable, so lambdas that call readerOn and throw checked
     * exceptions still fit.
     */
    static void assertLicenceRefused(org.junit.jupiter.api.function.Executable call) {
        XBException e = assertThrows(XBException.class, call);
        assertTrue(e.getMessage().startsWith("Evaluation license has expired."));
    }

    @Test
    void fragmentNameWithItsOwnNamespace() {
        // The namespace comes from the fragment's own declaration. Whitespace and a comment after
        // the root are allowed, but text after it, or a comment before it, throws.
        XBQName name = new XBXmlElementFragmentParserStax().parse("<p:item xmlns:p='urn:p'><c/>t</p:item> <!--c-->");
        assertEquals("p", name.getPrefix());
        assertEquals("item", name.getLocalName());
        assertEquals("urn:p", name.getNamespaceUri());
        assertEquals("urn:d", new XBXmlElementFragmentParserStax().parse("<a xmlns='urn:d'/>").getNamespaceUri());
        assertThrows(XBException.class, () -> new XBXmlElementFragmentParserStax().parse("<a/>text"));
        assertThrows(XBException.class, () -> new XBXmlElementFragmentParserStax().parse("<!--c--><a/>"));
    }

    @Test
    void readsXsiAttributesAndChecksTheStartTag() throws Exception {
        XMLStreamReader reader = readerOn("<!--c--><r xmlns='urn:r' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
            + " xmlns:xs='http://www.w3.org/2001/XMLSchema' xsi:nil='1' xsi:type='xs:int'"
            + " xsi:schemaLocation='urn:a a.xsd' xsi:noNamespaceSchemaLocation='n.xsd'><c xsi:type='q:t'/></r>");
        XMLStreamHelper.assertStartElement(reader, "urn:r", "r");
        // A wrong namespace throws, but the reader stays on r, so the xsi checks below still read
        // r's attributes.
        XBException other = assertThrows(XBException.class, () -> XMLStreamHelper.assertStartElement(reader, null, "r"));
        assertTrue(other.getMessage().startsWith("expected START_ELEMENT for element"));
        // xsi:nil='1' counts as nilled, and the xs prefix of xsi:type resolves through the
        // declaration in scope.
        assertTrue(XMLStreamHelper.isElementNilled(reader));
        assertEquals(new QName("http://www.w3.org/2001/XMLSchema", "int"), XMLStreamHelper.readXsiType(reader));
        XBContext context = new XBContext();
        XMLStreamHelper.decodeSchemaLocations(reader, context);
        // The schemaLocation value is split into its URI and location tokens.
        assertEquals(List.of("urn:a", "a.xsd"), context.getSchemaLocation());
        assertEquals("n.xsd", context.getNoNamespaceSchemaLocation());

        // The reader moves on to the child c. Its xsi:type uses the undeclared prefix q, so
        // reading that type fails validation.
        assertEquals(XMLStreamReader.START_ELEMENT, XMLStreamHelper.nextTagOrEndDocument(reader));
        assertFalse(XMLStreamHelper.isElementNilled(reader));
        assertThrows(XBValidationException.class, () -> XMLStreamHelper.readXsiType(reader));
        assertEquals(XMLStreamReader.END_ELEMENT, XMLStreamHelper.nextTagOrEndDocument(reader));
        assertTrue(XMLStreamHelper.isEndContent(reader));
        // On an end tag, assertStartElement ends in the licence refusal rather than the mismatch
        // message.
        assertLicenceRefused(() -> XMLStreamHelper.assertStartElement(reader, "urn:r", "c"));
    }

    @Test
    void unqualifiedStartTagMatchesNullOrEmptyNamespace() throws Exception {
        XMLStreamReader reader = readerOn("<r><c/></r>");
        // An unqualified r matches both "" and null as its expected namespace.
        XMLStreamHelper.assertStartElement(reader, "", "r");
        XMLStreamHelper.assertStartElement(reader, null, "r");
        XBException other = assertThrows(XBException.class, () -> XMLStreamHelper.assertStartElement(reader, "urn:x", "r"));
        // The expected qualified name is shown as {uri}local, and an unqualified one as the bare
        // local name.
        assertEquals("expected START_ELEMENT for element {urn:x}r but found START_ELEMENT for r", other.getMessage());
        XBException wrongName = assertThrows(XBException.class, () -> XMLStreamHelper.assertStartElement(reader, null, "x"));
        assertEquals("expected START_ELEMENT for element x but found START_ELEMENT for r", wrongName.getMessage());
    }

    @Test
    void licenceRefusesEventNamesAndContentMove() throws Exception {
        // nameForEvent and moveToContentElement are refused.
        assertLicenceRefused(() -> XMLStreamHelper.nameForEvent(XMLStreamReader.START_ELEMENT));
        assertLicenceRefused(() -> XMLStreamHelper.moveToContentElement(readerOn("<r> <a/></r>")));
    }

    @Test
    void nextTagSkipsOnlyIgnorableEvents() throws Exception {
        // Whitespace, comments and processing instructions are skipped to reach a, and the next
        // call reaches a's end. The text " text " is not skipped, so the third call throws.
        XMLStreamReader reader = readerOn("<r> <!--c--> <?pi x?> <a/> text <b/></r>");
        assertEquals(XMLStreamReader.START_ELEMENT, XMLStreamHelper.nextTagOrEndDocument(reader));
        assertEquals("a", reader.getLocalName());
        assertEquals(XMLStreamReader.END_ELEMENT, XMLStreamHelper.nextTagOrEndDocument(reader));
        assertThrows(XMLStreamException.class, () -> XMLStreamHelper.nextTagOrEndDocument(reader));
    }

    @Test
    void readsContentAndWholeElement() throws Exception {
        XMLStreamReader reader = readerOn("<r><a k='v'>x<b>y</b></a><c k='v'>z</c></r>");
        reader.nextTag();
        // readContent returns a's inner markup as text and leaves the reader on a's end tag.
        assertEquals("x<b>y</b>", XMLStreamHelper.readContent(reader));
        assertEquals(XMLStreamReader.END_ELEMENT, reader.getEventType());
        assertEquals("a", reader.getLocalName());
        reader.nextTag();
        // The element's own tags and attributes are included, with the attribute written in double
        // quotes.
        assertEquals("<c k=\"v\">z</c>", XMLStreamHelper.readElementAndContent(reader));
        assertEquals(XMLStreamReader.END_ELEMENT, reader.getEventType());
        assertEquals("c", reader.getLocalName());
    }

    @Test
    void skipToEndElementStopsAtTheEnclosingEnd() throws Exception {
        XMLStreamReader reader = readerOn("<r><a>x<b><c/></b>t</a><d/></r>");
        // The first next reaches a's start tag and the second reaches the text x.
        reader.next();
        reader.next();
        assertEquals("x", reader.getText());
        // Starting inside a, this skips the nested b and c and the text t, and stops at a's own
        // end tag, not at b's.
        XMLStreamHelper.skipToEndElement(reader);
        assertEquals(XMLStreamReader.END_ELEMENT, reader.getEventType());
        assertEquals("a", reader.getLocalName());
    }

    @Test
    void emptyElementAllowsOnlyWhitespace() throws Exception {
        XMLStreamReader reader = readerOn("<r> <!--c--> </r>");
        // Whitespace and comments are allowed, and the reader ends on r's end tag. A child element
        // gets the licence refusal instead.
        XMLStreamHelper.assertEmptyElement(reader);
        assertEquals(XMLStreamReader.END_ELEMENT, reader.getEventType());
        assertLicenceRefused(() -> XMLStreamHelper.assertEmptyElement(readerOn("<r> <c/></r>")));
    }
}
