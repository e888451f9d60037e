/*
 * Reads a string holding one XML element fragment and returns its tag name with the namespace URI
 * found among that tag's own namespace declarations. A single shared StAX input factory, set up
 * once with namespace awareness, external entities and DTD support turned off, produces a reader
 * for each call. parse checks that the first event is a start tag and builds an XBQName from the
 * raw tag name. It then looks the prefix up in that tag's xmlns attributes, skips the element body
 * with XMLStreamHelper.skipToEndElement, and accepts only white space, comments or processing
 * instructions after it.
 */
package com.solnero.xbinder.stax;

import com.solnero.xbinder.runtime.XBException;
import com.solnero.xbinder.runtime.XBQName;
import com.solnero.xbinder.runtime.XBXmlElementFragmentParser;

import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/* class for parsing element QNames from messages,
   using the StAX API */

public class XBXmlElementFragmentParserStax implements XBXmlElementFragmentParser 
{

    /**
     * One factory serves every call; its properties are set once in the static block below, before
     * any parse.
     */
    private static XMLInputFactory inputFactory = XMLInputFactory.newInstance();

    static {
            // With namespace awareness off, getLocalName returns the whole prefixed tag name and
            // xmlns declarations appear as ordinary attributes, which the lookups below depend on.
            inputFactory.setProperty
                       (XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
            inputFactory.setProperty
                       (XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            inputFactory.setProperty
                       (XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        }   

    /** 
     * Parse a string containing an XML element fragment.
     * Returns an instance of {@link com.solnero.xbinder.runtime.XBQName}
     * containing the namespace and local qualified name of the element tag.
     * @param src String containing XML element fragment.
     * @return element name as an instance of XBQName
     */
    public XBQName parse (String src)
    {
	try {
	    StringReader strReader = new StringReader (src);
	    XMLStreamReader reader = 
		inputFactory.createXMLStreamReader (strReader);
	    // Only the first event after the document start is checked, so a leading comment or
	    // processing instruction makes the fragment fail the start-tag test.
	    reader.next();
	    
	    // check for start tag
	    if (reader.getEventType() != XMLStreamReader.START_ELEMENT) {
		throw new XBException ("fragment does not begin with start tag");
	    }

	    String fullyQName = reader.getLocalName();
	    
	    XBQName result = new XBQName (fullyQName);
	    
	    // now get the default or matching namespace
	    
	    String prefix = result.getPrefix();
	    String nsUri = null;
			
	    if (prefix.length() == 0) {		    
		// A null namespace argument means the attribute's namespace is not compared, so any
		// attribute named xmlns matches.
		nsUri = reader.getAttributeValue (null, "xmlns");
	    }
	    else {
		
		nsUri = reader.getAttributeValue 
		    ("http://www.w3.org/2000/xmlns/", prefix);

		// Fallback for readers that report the whole "xmlns:p" text as an unqualified attribute
		// name, as happens with namespace awareness off.
		if (nsUri == null) nsUri = 
		    reader.getAttributeValue ("", "xmlns:" + prefix);
	    }
			
	    if (nsUri != null) result.setNamespaceUri (nsUri);

	    // skip to end of element
	    reader.next();		    

	    // Starting just inside the element, this stops on its closing tag; for an empty tag such
	    // as <a/> the reader is already there.
	    XMLStreamHelper.skipToEndElement(reader);

	    if (!reader.hasNext())
		return result;

	    // white space, processing instructions and comments are allowed
	    // at the end of the fragment
	    int evt = reader.next();
	    while ((reader.isWhiteSpace()) || 
		   ((evt == XMLStreamReader.PROCESSING_INSTRUCTION) || (evt == XMLStreamReader.COMMENT)))
		evt = reader.next();
	    if (evt != XMLStreamReader.END_DOCUMENT) {
		throw new XBException 
		    ("fragment contains unexpected content at " +
		     reader.getLocation());
	    }
	    
	    return result;
	}
	catch (XMLStreamException se) {
	    throw new XBException (se);
	}	    		    	
   }
}
