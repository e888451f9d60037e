/*
 * Tests the pull-parser helpers used for decoding, plus the fragment parser that reads a root
 * element's qualified name. Each stream test builds a parser with parserOn, drives it through
 * XMLStreamHelper calls, and then checks the event type and element name the parser is left on.
 * This matters because a later helper call starts from that position.
 */
package com.solnero.xbinder.xpp;

import static org.junit.jupiter.api.Assertions.*;

import com.solnero.xbinder.runtime.XBContext;
import com.solnero.xbinder.runtime.XBException;
import com.solnero.xbinder.runtime.XBQName;
import com.solnero.xbinder.runtime.XBValidationException;
import java.io.StringReader;
import java.util.List;
import javax.xml.namespace.QName;
import org.junit.jupiter.api.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class XppTest {

    /**
     * Namespace awareness must be set before newPullParser so that prefixes such as xsi and p
     * resolve. beginDocumentDecode leaves the parser on the root start tag, skipping any leading
     * comment, as the first assertion of readsXsiAttributesOfTheStartTag shows.
     */
    static XmlPullParser parserOn(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        XMLStreamHelper.beginDocumentDecode(parser);
        return parser;
    }

    @Test
    void fragmentNameWithItsOwnNamespace() {
        // Trailing whitespace after the root is accepted, and the prefix, local name and namespace
        // all come from the root's own declaration.
        XBQName name = new XBXmlElementFragmentParserXpp().parse("<p:item xmlns:p='urn:p'><c/>t</p:item>  ");
        assertEquals("p", name.getPrefix());
        assertEquals("item", name.getLocalName());
        assertEquals("urn:p", name.getNamespaceUri());
        assertEquals("urn:d", new XBXmlElementFragmentParserXpp().parse("<a xmlns='urn:d'/>").getNamespaceUri());
        // A second root element or text before the root makes parse throw.
        assertThrows(XBException.class, () -> new XBXmlElementFragmentParserXpp().parse("<a/><b/>"));
        assertThrows(XBException.class, () -> new XBXmlElementFragmentParserXpp().parse("text<a/>"));
    }

    @Test
    void readsXsiAttributesOfTheStartTag() throws Exception {
        XmlPullParser parser = parserOn("<!--c--><r xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
            + " xmlns:xs='http://www.w3.org/2001/XMLSchema' xsi:nil='true' xsi:type='xs:int'"
            + " xsi:schemaLocation='urn:a a.xsd' xsi:noNamespaceSchemaLocation='n.xsd'><c xsi:type='q:t'/></r>");
        // The xsi readers below inspect only the current start tag, so the parser must still sit
        // on r.
        assertEquals("r", parser.getName());
        assertTrue(XMLStreamHelper.isElementNilled(parser));
        assertEquals(new QName("http://www.w3.org/2001/XMLSchema", "int"), XMLStreamHelper.readXsiType(parser));
        XBContext context = new XBContext();
        XMLStreamHelper.decodeSchemaLocations(parser, context);
        assertEquals(List.of("urn:a", "a.xsd"), context.getSchemaLocation());
        assertEquals("n.xsd", context.getNoNamespaceSchemaLocation());

        // Moving to c shows that nil and type were read from r's attributes, not inherited: c has
        // no xsi:nil.
        assertEquals(XmlPullParser.START_TAG, XMLStreamHelper.nextTagOrEndDocument(parser));
        assertFalse(XMLStreamHelper.isElementNilled(parser));
        // Prefix q is never declared, so readXsiType throws a validation error whose message
        // quotes the prefix.
        XBValidationException unbound = assertThrows(XBValidationException.class, () -> XMLStreamHelper.readXsiType(parser));
        assertTrue(unbound.getMessage().contains("'q'"));
        // c is empty, so the next event is its own end tag, where isEndContent holds.
        assertEquals(XmlPullParser.END_TAG, XMLStreamHelper.nextTagOrEndDocument(parser));
        assertTrue(XMLStreamHelper.isEndContent(parser));
    }

    @Test
    void licenceRefusesStartElementCheck() throws Exception {
        XBException e = assertThrows(XBException.class,
            () -> XMLStreamHelper.assertStartElement(parserOn("<r/>"), "", "r"));
        // The check runs before any element matching, so even a matching r is refused with this
        // message.
        assertTrue(e.getMessage().startsWith("Evaluation license has expired."));
    }

    @Test
    void nextTagSkipsOnlyIgnorableEvents() throws Exception {
        XmlPullParser parser = parserOn("<r> <!--c--> <?pi x?> <a/> text <b/></r>");
        assertEquals(XmlPullParser.START_TAG, XMLStreamHelper.nextTagOrEndDocument(parser));
        assertEquals("a", parser.getName());
        assertEquals(XmlPullParser.END_TAG, XMLStreamHelper.nextTagOrEndDocument(parser));
        // Whitespace, comments and processing instructions are skipped, but the text " text "
        // before b makes the call throw.
        assertThrows(XBException.class, () -> XMLStreamHelper.nextTagOrEndDocument(parser));
    }

    @Test
    void readsContentAndWholeElement() throws Exception {
        XmlPullParser parser = parserOn("<r><a k='v'>x<b>y</b></a><c k='v'>z</c></r>");
        parser.nextTag();
        // readContent returns a's inner markup as a string and leaves the parser on a's end tag.
        assertEquals("x<b>y</b>", XMLStreamHelper.readContent(parser));
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("a", parser.getName());
        parser.nextTag();
        // The attribute is written back with double quotes, although the input used single quotes.
        assertEquals("<c k=\"v\">z</c>", XMLStreamHelper.readElementAndContent(parser));
        assertEquals("c", parser.getName());
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
    }

    @Test
    void skipToEndElementStopsAtTheEnclosingEnd() throws Exception {
        XmlPullParser parser = parserOn("<r><a>x<b><c/></b>t</a><d/></r>");
        parser.next();
        parser.next();
        assertEquals("x", parser.getText());
        // Starting from text inside a, this passes over the nested b and c and the trailing text,
        // and stops on a's end tag rather than b's.
        XMLStreamHelper.skipToEndElement(parser);
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("a", parser.getName());
    }

    @Test
    void emptyElementAllowsOnlyWhitespace() throws Exception {
        XmlPullParser parser = parserOn("<r> <!--c--> </r>");
        // Whitespace and comments count as empty, and the parser ends on r's end tag.
        XMLStreamHelper.assertEmptyElement(parser);
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        XBException child = assertThrows(XBException.class,
            () -> XMLStreamHelper.assertEmptyElement(parserOn("<r> <c/></r>")));
        assertTrue(child.getMessage().startsWith("empty element expected; found START_TAG"));
        // Non-whitespace text is rejected as well as child elements.
        assertThrows(XBException.class, () -> XMLStreamHelper.assertEmptyElement(parserOn("<r>x</r>")));
    }
}
