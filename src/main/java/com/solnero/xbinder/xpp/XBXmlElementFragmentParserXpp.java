/*
 * Parses a string holding one XML element and returns that element's qualified name. The namespace
 * URI is taken from an xmlns declaration on the element's own start tag. The characters reach a
 * pull parser through FragmentReader, and the parser comes from a factory created once for the
 * class. The element's content is skipped with XMLStreamHelper.skipToEndElement, and only
 * whitespace may follow the element. Parser and I/O errors surface as XBException.
 */
package com.solnero.xbinder.xpp;

import com.solnero.xbinder.runtime.XBException;
import com.solnero.xbinder.runtime.XBQName;
import com.solnero.xbinder.runtime.XBXmlElementFragmentParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
An XmlPullParser-based parser for parsing XML element fragments from strings.
*/

public class XBXmlElementFragmentParserXpp implements XBXmlElementFragmentParser
{
  public XBXmlElementFragmentParserXpp ()
  {
  }


  public XBQName parse (String value)
  {
    try {
      char[] chars = value.toCharArray();
      FragmentReader reader = new FragmentReader (this, chars);
      XmlPullParser parser = parserFactory.newPullParser ();
      parser.setInput (reader);

      parser.next ();
      if (parser.getEventType() != parser.START_TAG)
        throw new XBException ("fragment does not begin with start tag");
      String name = parser.getName();
      XBQName qname = new XBQName (name);
      String namespaceUri = null;
      // An unprefixed name looks up the default declaration xmlns, while a prefixed one such as
      // p:item looks up the attribute xmlns:p; if neither is present the name keeps no namespace
      // URI.
      String prefix = qname.getPrefix();
      if (prefix.length() == 0)
        namespaceUri = parser.getAttributeValue (null, "xmlns");
      else
        namespaceUri = parser.getAttributeValue ("", "xmlns:" + prefix);
      if (namespaceUri != null)
        qname.setNamespaceUri (namespaceUri);
      // The parser moves past the start tag first, so skipToEndElement stops on this element's own
      // end tag; starting on the start tag would count it as nested.
      parser.next ();
      XMLStreamHelper.skipToEndElement (parser);
      if (parser.getEventType() == parser.END_DOCUMENT)
        return qname;
      parser.next ();

      int eventType = parser.getEventType ();

      // Only whitespace text may follow the fragment's element.
      while (true) {
        if (eventType == parser.TEXT) {
          if (parser.isWhitespace ()) {
            eventType = parser.next ();
            continue;
          }
        }
        break;
      }
      // For example, "<a/>  " returns a, while "<a/><b/>" fails here on the second start tag.
      if (eventType != parser.END_DOCUMENT) {
        throw new XBException ("fragment contains unexpected content"
          + " at " + parser.getLineNumber() + ":"
          + parser.getColumnNumber());
      }
      return qname;
    }
    catch (IOException ex) {
      throw new XBException (ex);
    }
    catch (XmlPullParserException ex) {
      throw new XBException (ex);
    }
  }


  private static XmlPullParserFactory parserFactory;

  static {
    try {
      parserFactory = XmlPullParserFactory.newInstance ();
    } catch (XmlPullParserException ex) {
      throw new XBException (ex);
    }
  }
}
