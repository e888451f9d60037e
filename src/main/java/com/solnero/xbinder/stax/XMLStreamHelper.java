/*
 * Static helpers that move an XMLStreamReader through a document for generated decoders and check
 * what they find. One group checks the current event (assertEvent, assertStartElement,
 * isEndContent, isElementNilled), one reads attributes of the current start tag (xsi type, nil and
 * schema location, plus namespace declarations), and one advances the reader (beginDocumentDecode,
 * nextTagOrEndDocument, skipToEndElement, assertEmptyElement). readContent and
 * readElementAndContent copy events into a string through a writer from the shared output factory,
 * sharing copyContent and copyStartElement. Most methods expect the reader on a particular event,
 * usually a START_ELEMENT, and leave it on a known closing event.
 */
package com.solnero.xbinder.stax;

import com.solnero.xbinder.runtime.XBComplexType;
import com.solnero.xbinder.runtime.XBContext;
import com.solnero.xbinder.runtime.XBException;
import com.solnero.xbinder.runtime.XBQualifiedName;
import com.solnero.xbinder.runtime.XBSimpleType;
import com.solnero.xbinder.runtime.XBUtil;
import com.solnero.xbinder.runtime.XBValidationException;

import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * This is a utility class for manipulating a stream reader/writer.
 */
public class XMLStreamHelper {

    /**
     * Shared by readContent and readElementAndContent, each of which creates its own writer over a
     * fresh StringWriter.
     */
    private static XMLOutputFactory outputFactory =
                                    XMLOutputFactory.newInstance();

    /**
     * Checks that an element is empty.  The code scans forward and makes sure all
     * character content is white-space until it sees the expected closing tag.  The
     * reader will be positioned on this closing end tag.
     *
     * @param reader the stream reader
     * @exception XBException on error
     */
    public static void assertEmptyElement(XMLStreamReader reader)
    {

        try {

            // Returns on the first END_ELEMENT, which for an empty element is its own closing tag;
            // if the stream ends first the method returns without an error.
            while (reader.hasNext()) {

                int evt = reader.next();

                switch (evt) {

                    case XMLStreamReader.END_ELEMENT:

                        return;

                    case XMLStreamReader.CHARACTERS:

                        // Only white-space character data is allowed; other text falls through to
                        // the error below.
                        if (reader.isWhiteSpace())
                            continue;
                        break;

                    case XMLStreamReader.START_ELEMENT:
                    // CDATA counts as content even when it holds only white space.
                    case XMLStreamReader.CDATA:

                        break;

                    default:

                        // Comments, processing instructions and other events are ignored.
                        continue;

                }

                String txt;

                if (evt == XMLStreamReader.START_ELEMENT) {
                    // A child element is reported by its qualified name and text or CDATA by its
                    // text.
                    txt = XBQualifiedName.toString(reader.getNamespaceURI(), reader.getLocalName());
                } else {
                    txt = reader.getText();
                }

                throw new XBException("empty element expected; found " + nameForEvent(evt) + "[" + txt + "]");

            }

        } catch (XMLStreamException ex) {
            throw new XBException(ex);
        }
    }

    /**
     * Checks that the event is the type specified.
     * @param reader the stream reader
     * @param evt the stream event to check
     * @exception XBException on error
     */
    public static void assertEvent(XMLStreamReader reader, int evt)
        throws XBException
    {

        // Looks at the current event only; the reader is not advanced.
        int t = reader.getEventType();

        if (t != evt) {
            throw new XBException("expected event " + nameForEvent(evt) + " but found " + nameForEvent(t));
        }
    }

    /**
     * Asserts that the start element is for the specified qualified element.
     *
     * @param reader the stream reader
     * @param namespaceUri namespace that qualifies the element name
     * @param localName local name of the element
     * @exception XBException on error
     */
    public static void assertStartElement(XMLStreamReader reader, String namespaceUri, String localName)
        throws XBException
    {
        // assert event type and element name

        assertEvent(reader, XMLStreamReader.START_ELEMENT);

        String readerLocalName = reader.getLocalName();
        String readerNamespaceUri = reader.getNamespaceURI();

        boolean matches = (readerLocalName.equals(localName));

        if (matches) {

            // A null expected or reader namespace is compared as the empty namespace, so null and
            // "" both match an unqualified element.
            String expectedUri = (namespaceUri == null) ? "" : namespaceUri;

            matches = expectedUri.equals((readerNamespaceUri == null) ? "" : readerNamespaceUri);
        }

        if (!matches) {

            String expectedName = XBQualifiedName.toString(namespaceUri, localName);
            String actualName  = XBQualifiedName.toString(readerNamespaceUri, readerLocalName);

            throw new XBException("expected START_ELEMENT for element " + expectedName + " but found START_ELEMENT for " + actualName);

        }

    }

    /**
     * Begins decoding of a document.
     * @param reader the stream reader
     * @exception XBException on error
     */
    public static void beginDocumentDecode(XMLStreamReader reader)
        throws XBException
    {

        try {

            // The do-while advances at least once, so a reader still at the document start moves
            // past the prolog (comments, processing instructions, DTD) to the root start tag.
            do {

                reader.next();

            } while (reader.getEventType() != XMLStreamReader.START_ELEMENT);

        } catch (XMLStreamException ex) {
            throw new XBException(ex);
        }

    }

    /**
     * <p>
     * Checks for namespace declarations at the current point in the
     * stream.  Any that are found are added to the specified complex type as
     * namespaces which were in scope at the time of the element as a whole.
     * </p>
     * @param reader the stream reader
     * @param ctype the complex type whose in-scope namespaces are being
     *              updated
     */
    public static void decodeNamespaces(XMLStreamReader reader,
                                        XBComplexType ctype)
    {

        // The count covers only the namespace declarations made on the current start tag, not
        // those inherited from ancestors.
        int n = reader.getNamespaceCount();

        for (int i = 0; i < n; i++) {
            ctype.addNamespace(reader.getNamespaceURI(i), reader.getNamespacePrefix(i));
        }

    }

    /**
     * Checks current position for schema location attributes and processes
     * them.
     * @param reader the stream reader
     * @param context the xmlbind context
     */
    public static void decodeSchemaLocations(XMLStreamReader reader,
                                             XBContext context)
    {

        String schemaLoc = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", /* local attr name*/ "schemaLocation");

        // The two schema location attributes are read independently, so the context may receive
        // either, both or neither.
        if (schemaLoc != null) {
            context.setSchemaLocationFromAttribute(schemaLoc);
        }

        String noNs = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", /* local attr name*/ "noNamespaceSchemaLocation");

        if (noNs != null) {
            context.setNoNamespaceSchemaLocation(noNs);
        }

    }

    /**
     * Returns the event type's name.
     * @param event the event
     * @return name of event
     */
    public static String nameForEvent(int event)
    {

        switch (XBUtil.operation(event, -1)) {

            case XMLStreamReader.ATTRIBUTE: return "ATTRIBUTE";
            case XMLStreamReader.CDATA: return "CDATA";
            case XMLStreamReader.CHARACTERS: return "CHARACTERS";
            case XMLStreamReader.COMMENT: return "COMMENT";
            case XMLStreamReader.DTD: return "DTD";
            case XMLStreamReader.END_DOCUMENT: return "END_DOCUMENT";
            case XMLStreamReader.END_ELEMENT: return "END_ELEMENT";
            case XMLStreamReader.ENTITY_DECLARATION: return "ENTITY_DECLARATION";
            case XMLStreamReader.ENTITY_REFERENCE: return "ENTITY_REFERENCE";
            case XMLStreamReader.NAMESPACE: return "NAMESPACE";
            case XMLStreamReader.NOTATION_DECLARATION: return "NOTATION_DECLARATION";
            case XMLStreamReader.PROCESSING_INSTRUCTION: return "PROCESSING_INSTRUCTION";
            case XMLStreamReader.SPACE: return "SPACE";
            case XMLStreamReader.START_DOCUMENT: return "START_DOCUMENT";
            case XMLStreamReader.START_ELEMENT: return "START_ELEMENT";
            default: break;

        }

        // Any value not matched above is reported as "UNKNOWN" rather than raising an error.
        return "UNKNOWN";
    }

    /**
     * Checks for an xsi:nil attribute on the current element.
     * @param reader the stream reader
     * @return <code>true</code> if the element is nil
     */
    public static boolean isElementNilled(XMLStreamReader reader)
    {

        String nil = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", /* local attr name*/ "nil");

        // A missing xsi:nil means not nil; a present value is parsed by XBSimpleType.parseBoolean.
        if (nil == null) {
            return false;
        }

        return XBSimpleType.parseBoolean(nil);
    }

    /**
     * Returns <code>true</code> if the reader is at an end state, that is at
     * an end element or at the end of the document.
     * @param reader the stream reader
     * @return <code>true</code> if at the end of the content
     */
    public static boolean isEndContent(XMLStreamReader reader)
    {

        // Only the current event is tested, so callers must already have advanced the reader.
        int eventType = reader.getEventType();

        return (eventType == XMLStreamReader.END_ELEMENT)
            || (eventType == XMLStreamReader.END_DOCUMENT);

    }

    /**
     * Finds the next start or end element or the end of a document.  If there
     * is white space between the current position and the element, that is
     * traversed.
     * @param reader the stream reader
     * @return <code>true</code> if a start element is found
     */
    public static boolean moveToContentElement(XMLStreamReader reader)
		 throws XMLStreamException
    {

        // An END_ELEMENT or END_DOCUMENT gives false; any other non-skippable event has already
        // caused an exception in nextTagOrEndDocument.
        int evt = nextTagOrEndDocument(reader);

	if (evt == XBUtil.operation(XMLStreamReader.START_ELEMENT, -1))
	    return true;

        return false;
    }

    /**
     * Finds the next start or end tag or the end of a document.  White space,
     * processing instructions and comments between the current position and
     * the tag are traversed.
     * @param reader the stream reader
     * @return <code>XMLStreamReader.START_ELEMENT</code>,
     *     <code>XMLStreamReader.END_ELEMENT</code>, or
     *     <code>XMLStreamReader.END_DOCUMENT</code>
     */
    public static int nextTagOrEndDocument(XMLStreamReader reader)
                throws XMLStreamException
    {

        // The reader always advances first, so the event it sits on at the call is never returned.
        int evt = reader.next();

        // White-space text (including white-space CDATA), ignorable space, processing instructions
        // and comments are skipped.
        while ((((evt == XMLStreamReader.CHARACTERS) || (evt == XMLStreamReader.CDATA))
                && reader.isWhiteSpace())
               || (evt == XMLStreamReader.SPACE)
               || (evt == XMLStreamReader.PROCESSING_INSTRUCTION)
               || (evt == XMLStreamReader.COMMENT)) {

            evt = reader.next();
        }

	// Anything else stops the scan with an error, for example the text " x " in <a> x <b/></a>
	// when starting on the start tag of a.
	if ((evt != XMLStreamReader.START_ELEMENT) &&
	    (evt != XMLStreamReader.END_ELEMENT) &&
	    (evt != XMLStreamReader.END_DOCUMENT)) {
	    throw new XMLStreamException ("expected start or end tag or end of document", reader.getLocation());
	}

        return evt;

    }

    /**
     * Reads the content of the current element up to its end tag and
     * returns it as a string.
     * @param reader the stream reader
     * @return serialized content of the current element
     */
    public static String readContent(XMLStreamReader reader)
        throws XMLStreamException
    {

        StringWriter sw = new StringWriter();
        XMLStreamWriter writer = outputFactory.createXMLStreamWriter(sw);

        int evt = reader.getEventType();

	// The reader must sit on the start tag whose content is wanted; it finishes on that element's
	// closing tag.
	if (evt != XMLStreamReader.START_ELEMENT)
	    throw new RuntimeException ("not on start element");

	// be sure there is a root node, then discard its markup

	writer.writeStartElement ("root");
	// Writing empty text makes the writer finish the root start tag, so all of "<root>" is in the
	// buffer before it is truncated.
	writer.writeCharacters("");
	writer.flush();
	StringBuffer sb = sw.getBuffer();
	sb.setLength(0);
	// Steps past the start tag so that copyContent begins with the first child event; the dummy
	// root is never closed, so no end tag for it appears in the result.
	reader.next();

	copyContent (reader, writer);
	writer.flush();
	return sw.toString();
    }

    /**
     * Copies events from the reader to the writer until the end tag that
     * closes the current level is reached.
     */
    private static void copyContent (XMLStreamReader reader, 
	XMLStreamWriter writer) throws XMLStreamException {

	// Level 1 stands for the element whose start tag the caller has already consumed; each nested
	// start adds one and each end subtracts one.
	int level = 1;
	int evt = reader.getEventType();

	for ( ; ; ) {

	    switch (evt) {
	     
                case XMLStreamReader.START_ELEMENT :

                    level++;

                    copyStartElement (reader, writer);
                    break;

                case XMLStreamReader.END_ELEMENT :

                    // The end tag at level 1 closes that outer element; it is not written and the
                    // reader is left on it. For <a>x<b/></a> the copy holds "x" and the b element,
                    // and the reader stops on </a>.
                    if (level == 1)
			return;

                    level--;
                    writer.writeEndElement ();
                    break;

                case XMLStreamReader.CHARACTERS :
                case XMLStreamReader.SPACE :

                    // Copies straight from the reader's character buffer, using the start offset
                    // and length of the current text.
                    writer.writeCharacters(reader.getTextCharacters(), reader.getTextStart(), reader.getTextLength());
                    break;

                case XMLStreamReader.CDATA :

                    writer.writeCData (reader.getText());
                    break;

                case XMLStreamReader.COMMENT :
                    writer.writeComment (reader.getText());
                    break;

                case XMLStreamReader.PROCESSING_INSTRUCTION :

                    String target = reader.getPITarget();
                    String data = reader.getPIData();

                    // A processing instruction without data is written with the one-argument form.
                    if (data == null)
                        writer.writeProcessingInstruction(target);
                    else
                        writer.writeProcessingInstruction(target, data);
                    break;

                case XMLStreamReader.ENTITY_REFERENCE :

                    writer.writeEntityRef (reader.getText());
                    break;

             }

             // If the stream runs out before the closing tag, copying stops with whatever has been
             // written.
             if (!reader.hasNext())
                break;

             evt = reader.next ();

        }

    }

    /**
     * This will read the current element and return the whole content as a
     * string.  If the element closes correctly, the stream will then be
     * positioned at the end of the element.  If it does not, the stream may be
     * at the end of the content for the parent element.
     * @param reader the stream reader
     * @return string containing the element and its contents
     */
    public static String readElementAndContent (XMLStreamReader reader)
                throws XMLStreamException
    {

        StringWriter sw = new StringWriter();
        XMLStreamWriter writer = outputFactory.createXMLStreamWriter(sw);

        int evt = reader.getEventType();

	if (evt != XMLStreamReader.START_ELEMENT)
            throw new RuntimeException ("not on start element");

	// Unlike readContent, the outer start tag with its attributes and namespace declarations is
	// part of the output.
	copyStartElement (reader, writer);

        if (reader.hasNext())
            reader.next();

        copyContent (reader, writer);

	// copyContent never writes the outer closing tag, so it is added here to balance the start tag
	// written above.
	writer.writeEndElement ();

        writer.flush();

	return sw.toString();

    }

    /**
     * Reads xsi:type from the current start element.
     * @param reader the stream reader
     * @return the type value as a QName or <code>null</code> if not present
     * @exception XBException on error or invalid xsi type
     */
    public static QName readXsiType(XMLStreamReader reader)
	throws XBException
    {

        String val = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", /* local attr name*/ "type");

	if (val == null) {
	    return null;
	}

        String uri;
        String prefix = "";

        // Only the first colon splits the value; for "xs:int" the prefix is "xs" and the local
        // part "int", resolved through the reader's namespace context at this element.
        int col = val.indexOf(':');

	if (col >= 0) {

            prefix = val.substring(0, col);
            val = val.substring(col + 1);
            uri = reader.getNamespaceURI(prefix);

	    if (uri == null) {

                // A prefixed value whose prefix has no binding is rejected as invalid.
                throw new XBValidationException("value for xsi:type using unbound prefix of '" + prefix + "'");
	    }

        } else {

            // An unprefixed value takes the default namespace, which may be null without raising
            // an error; QName treats a null URI as the empty namespace.
            uri = reader.getNamespaceURI(prefix);

        }

        return new QName(uri, val, prefix);
    }

    /**
      * Scans forwards until the sequence of tags encountered closes the
      * outermost tag.  Generally this is used when an open tag is encountered
      * that is unknown and the programmer wants to skip the contents of the
      * element.
      * @param reader the stream reader
      * @exception XBException on error
      */
    public static void skipToEndElement(XMLStreamReader reader)
	throws XBException
    {

        // Counts the elements opened since the call; the scan stops on the first END_ELEMENT not
        // matched by a start seen during the scan.
        int level = 0;

        try {

	    for (;;) {

		// The current event is examined before advancing, so when called on the first child of <a>
		// in <a><b/>t</a> the b element moves the level to 1 and back to 0, and the scan stops on
		// </a>. When called on a start tag, that tag is counted too, so the scan passes its
		// closing tag and ends on the next unmatched end tag.
		int evt = reader.getEventType();

		if (evt == XMLStreamReader.END_ELEMENT) {

		    if (level == 0)
			return;

		    level--;
		}
		else if (evt == XMLStreamReader.START_ELEMENT) {
		    level++;
		}

		reader.next();
	    }
        }
        catch (XMLStreamException e) {
            throw new XBException (e);
        }
    }

    /**
     * Writes the current start element of the reader, with its attributes
     * and namespace declarations, to the writer.
     */
    private static void copyStartElement (XMLStreamReader reader, 
                       XMLStreamWriter writer) throws XMLStreamException {

        // A null prefix or namespace is written as "", the writer's form for no prefix and no
        // namespace.
        String prefix = reader.getPrefix();

	if (prefix == null)
            prefix = "";

        String namespaceUri = reader.getNamespaceURI();

	if (namespaceUri == null) namespaceUri = "";

	writer.writeStartElement (prefix, reader.getLocalName(), 
	    namespaceUri);

        int n = reader.getAttributeCount ();

        for (int i = 0; i < n; i++) {
            
	    prefix = reader.getAttributePrefix (i) ;
            
	    if (prefix == null)
                prefix = "";

            namespaceUri = reader.getAttributeNamespace (i);

	    if (namespaceUri == null)
		namespaceUri = "";

	    writer.writeAttribute (prefix, namespaceUri,
			    reader.getAttributeLocalName (i),
			    reader.getAttributeValue (i));
        }

        // Namespace declarations are copied explicitly because the writer is not asked to add them
        // itself; they go on the same start tag as the attributes written above.
        n = reader.getNamespaceCount();

        for (int j = 0; j < n; j++) {
            
	    writer.writeNamespace (reader.getNamespacePrefix(j),
				 reader.getNamespaceURI (j));
        }
    }

    /**
     * Always returns <code>false</code>.
     * @param reader the stream reader
     * @return <code>false</code>
     */
    public static boolean checkEmptyElement(XMLStreamReader reader)
    {
        return false;
    }
}
