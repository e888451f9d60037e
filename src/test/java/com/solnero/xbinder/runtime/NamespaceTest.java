/*
 * Tests the prefix bookkeeping of XBXmlNamespaceContextImpl, the prefixes XBXmlEncoder picks for
 * attribute names and QName values, and the xsi attributes that XBContext writes. Before each
 * test, startDoc opens a doc element on a fresh StringWriter, and the encoder writes onto that
 * open start tag. The test then calls written once to close the element and read back the whole
 * text.
 */
package com.solnero.xbinder.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NamespaceTest {
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    StringWriter out;
    XMLStreamWriter writer;
    XBXmlEncoder encoder;

    @BeforeEach
    void startDoc() throws Exception {
        out = new StringWriter();
        writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        writer.writeStartElement("doc");
        encoder = new XBXmlEncoder(writer);
    }

    /**
     * Call this only after the last encoder write, because it closes doc and flushes the writer so
     * that out holds the finished text.
     */
    String written() throws Exception {
        writer.writeEndElement();
        writer.flush();
        return out.toString();
    }

    /**
     * A limit of -1 keeps trailing empty pieces, so n matches always give n + 1 pieces, even at
     * the end of the string: for example, "a,b," split on "," gives 3 pieces, a count of 2.
     * Pattern.quote makes characters such as dots and quotes match literally.
     */
    static int count(String s, String part) {
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void namespaceContextBindings() {
        XBXmlNamespaceContextImpl ctx = new XBXmlNamespaceContextImpl();
        ctx.pushPrefix("urn:a", "p");
        // Binding p a second time stacks it on top of the first: urn:b hides urn:a, and while it
        // is hidden urn:a has no existing prefix.
        ctx.pushPrefix("urn:b", "p");
        assertEquals("urn:b", ctx.getNamespaceURI("p"));
        assertEquals("p", ctx.getExistingPrefix("urn:b"));
        assertNull(ctx.getExistingPrefix("urn:a"));
        // Popping the top binding brings back the earlier one and unbinds urn:b.
        ctx.popPrefix("p");
        assertEquals("urn:a", ctx.getNamespaceURI("p"));
        assertEquals("p", ctx.getExistingPrefix("urn:a"));
        assertNull(ctx.getExistingPrefix("urn:b"));
        ctx.popPrefix("p");
        // Once every binding of p has been popped, the prefix resolves to "" rather than null.
        assertEquals("", ctx.getNamespaceURI("p"));
        // An unbound URI gets ns, and a second call gives the same ns rather than a new unique
        // name.
        assertEquals("ns", ctx.getPrefix("urn:c"));
        assertEquals("ns", ctx.getPrefix("urn:c"));
        // An empty prefix binds the default namespace, and a default binding never counts as an
        // existing prefix.
        ctx.pushPrefix("urn:d", "");
        assertTrue(ctx.isDefaultNamespaceURI("urn:d"));
        assertEquals("urn:d", ctx.getDefaultNamespaceURI());
        assertNull(ctx.getExistingPrefix("urn:d"));
    }

    @Test
    void namespaceContextErrorsAndUniquePrefixes() {
        XBXmlNamespaceContextImpl ctx = new XBXmlNamespaceContextImpl();
        // Popping a prefix that is not bound, and binding the empty URI, both throw XBException.
        assertThrows(XBException.class, () -> ctx.popPrefix(""));
        assertThrows(XBException.class, () -> ctx.popPrefix("q"));
        assertThrows(XBException.class, () -> ctx.pushPrefix("", "q"));
        // The proposed prefix is used while it is free. After that the generated names run ns,
        // ns2, ns3, and so on. Popping ns2 does not free its number, so the next name is ns3, and
        // a null proposal also gets a generated name.
        assertEquals("x", ctx.pushUniquePrefix("urn:1", "x"));
        assertEquals("ns", ctx.pushUniquePrefix("urn:2", "x"));
        assertEquals("ns2", ctx.pushUniquePrefix("urn:3", "ns"));
        ctx.popPrefix("ns2");
        assertEquals("ns3", ctx.pushUniquePrefix("urn:4", null));
    }

    @Test
    void attributesTakeTheEncodersPrefixes() throws Exception {
        encoder.encodeNamespace(new XBXmlNamespace("a", "urn:a"));
        // The value's own prefix x is not kept: urn:a is already bound to a, so the value is
        // written as a:T. urn:t is unbound, so the proposed prefix t is declared and used for the
        // name.
        XBAttributeQName attr = new XBAttributeQName("type", "urn:t", "t", new QName("urn:a", "T", "x"));
        encoder.encodeAttribute(attr);
        assertEquals("a:T", attr.getValue());
        assertEquals("t", attr.getPrefix());
        String xml = written();
        assertTrue(xml.contains("xmlns:a=\"urn:a\""), xml);
        assertTrue(xml.contains("xmlns:t=\"urn:t\""), xml);
        assertTrue(xml.contains("t:type=\"a:T\""), xml);
        StringWriter text = new StringWriter();
        PrintWriter pw = new PrintWriter(text);
        // At indent level 1 the line starts with three spaces, as the assertion fixes.
        XBAttributeBase.printAttributes(List.of(attr), pw, "attrs", 1);
        pw.flush();
        assertEquals("   attrs[type] = a:T" + System.lineSeparator(), text.toString());
    }

    @Test
    void attributeNeverTakesTheDefaultNamespace() throws Exception {
        // A null prefix declares the default namespace, which is written as xmlns="urn:d".
        encoder.encodeNamespace(new XBXmlNamespace(null, "urn:d"));
        XBAttributeQName attr = new XBAttributeQName("ref", "urn:d", null, new QName("urn:d", "V"));
        // An attribute may not use the default namespace, so resolvePrefix declares urn:d again
        // under the generated prefix ns. That prefix is then used for both the attribute name and
        // the QName value.
        encoder.encodeAttribute(attr);
        // An empty namespace makes resolvePrefix return "", so the attribute is written without a
        // prefix.
        encoder.encodeAttr("plain", "", null, "1");
        assertEquals("ns:V", attr.getValue());
        String xml = written();
        assertTrue(xml.contains("xmlns=\"urn:d\""), xml);
        assertTrue(xml.contains("xmlns:ns=\"urn:d\""), xml);
        assertTrue(xml.contains("ns:ref=\"ns:V\""), xml);
        assertTrue(xml.contains(" plain=\"1\""), xml);
    }

    @Test
    void schemaLocationAttributes() throws Exception {
        XBContext context = new XBContext();
        // The spaces and the newline around and between the tokens come out as single spaces in
        // the written value.
        context.setSchemaLocationFromAttribute(" urn:a \n a.xsd ");
        context.setNoNamespaceSchemaLocation("n.xsd");
        context.encodeSchemaLocationAttrs(encoder);
        String xml = written();
        assertTrue(xml.contains("xsi:noNamespaceSchemaLocation=\"n.xsd\""), xml);
        assertTrue(xml.contains("xsi:schemaLocation=\"urn:a a.xsd\""), xml);
        // xsi is declared only once even though two xsi attributes are written, because the second
        // one finds the existing prefix.
        assertEquals(1, count(xml, "xmlns:xsi=\"" + XSI + "\""), xml);
        context.clearSchemaLocationAttrs();
        assertTrue(context.getSchemaLocation().isEmpty());
        assertNull(context.getNoNamespaceSchemaLocation());
    }

    @Test
    void schemaLocationsAddUpAndEmptyValuesWriteNothing() throws Exception {
        XBContext context = new XBContext();
        context.setSchemaLocationFromAttribute("urn:a a.xsd");
        // A second call adds its pair after the first one instead of replacing it.
        context.setSchemaLocationFromAttribute("urn:b b.xsd");
        // An empty no-namespace location writes no attribute at all.
        context.setNoNamespaceSchemaLocation("");
        context.encodeSchemaLocationAttrs(encoder);
        String xml = written();
        assertTrue(xml.contains("xsi:schemaLocation=\"urn:a a.xsd urn:b b.xsd\""), xml);
        assertFalse(xml.contains("noNamespaceSchemaLocation"), xml);
        XBContext none = new XBContext();
        StringWriter sw = new StringWriter();
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
        // writeEmptyElement leaves the start tag open, so after the flush the output is exactly
        // "<e". That proves an empty context writes no declaration or attribute.
        w.writeEmptyElement("e");
        none.encodeSchemaLocationAttrs(new XBXmlEncoder(w));
        w.flush();
        assertEquals("<e", sw.toString());
    }

    @Test
    void complexTypeIsBehindTheLicence() {
        // Building an XBComplexType is refused with the licence message.
        SimpleTypeTest.assertLicenceRefused(XBComplexType::new);
    }
}
