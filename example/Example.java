/*
 * Runs the runtime calls that generated code makes and prints each result to standard output.
 * First it parses and formats simple-type values. Then it writes xsi schema-location attributes
 * onto a doc element through an XBXmlEncoder. Last it reads the qualified name of an element
 * fragment.
 */
import com.solnero.xbinder.runtime.XBContext;
import com.solnero.xbinder.runtime.XBDoubleFormat;
import com.solnero.xbinder.runtime.XBSimpleType;
import com.solnero.xbinder.runtime.XBXmlEncoder;
import com.solnero.xbinder.stax.XBXmlElementFragmentParserStax;
import java.io.StringWriter;
import java.math.BigDecimal;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

/** Calls the runtime as generated code would: simple types, schema locations and a fragment name. */
public class Example {
    public static void main(String[] args) throws Exception {
        System.out.println(XBSimpleType.parseBoolean("1"));
        // The leading zeros do not survive parsing, and formatDecimal drops trailing fraction
        // zeros, so this prints 12.5, as SimpleTypeTest shows for 12.500.
        BigDecimal price = XBSimpleType.parseDecimal("0012.50");
        System.out.println(XBSimpleType.formatDecimal(price));
        System.out.println(XBSimpleType.whitespaceCollapse("  a \t b  "));
        System.out.println(new XBDoubleFormat().format(1234.5));

        StringWriter out = new StringWriter();
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        // The start tag has to be open before the encoder writes, because the encoder only adds
        // declarations and attributes to the tag the caller has just written.
        writer.writeStartElement("doc");
        XBContext context = new XBContext();
        context.setSchemaLocationFromAttribute("urn:a a.xsd");
        context.setNoNamespaceSchemaLocation("n.xsd");
        // This must come before writeEndElement, because once the tag is closed the writer can no
        // longer take attributes.
        context.encodeSchemaLocationAttrs(new XBXmlEncoder(writer));
        writer.writeEndElement();
        writer.flush();
        System.out.println(out);

        System.out.println(new XBXmlElementFragmentParserStax().parse("<p:item xmlns:p='urn:p'>x</p:item>"));
    }
}
