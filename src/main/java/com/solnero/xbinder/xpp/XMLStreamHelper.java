/*
 * Provides static helpers that data-binding decode code calls on an XmlPull parser. They assert
 * where the parser stands, skip whitespace or whole subtrees, and read the xsi:nil, xsi:type and
 * schema-location attributes. They also re-serialize an element's content, or the element itself,
 * to a string through a serializer from one shared factory. Several helpers wrap IOException and
 * XmlPullParserException in XBException, so callers see a single runtime failure type.
 */
package com.solnero.xbinder.xpp;

import com.solnero.xbinder.runtime.XBComplexType;
import com.solnero.xbinder.runtime.XBContext;
import com.solnero.xbinder.runtime.XBException;
import com.solnero.xbinder.runtime.XBQualifiedName;
import com.solnero.xbinder.runtime.XBSimpleType;
import com.solnero.xbinder.runtime.XBUtil;
import com.solnero.xbinder.runtime.XBValidationException;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.namespace.QName;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Contains common helper subroutines for use with the XmlPullParser class.
 */
public class XMLStreamHelper
{
  /**
   * Created once when the class is initialized; readContent and readElementAndContent take a fresh
   * serializer from it on each call.
   */
  private static XmlPullParserFactory parserFactory;

  static {
    try {
      parserFactory = XmlPullParserFactory.newInstance ();
    } catch (XmlPullParserException ex) {
      // A factory failure is rethrown from the static initializer, so the class cannot be
      // initialized and no helper is usable.
      throw new XBException (ex);
    }
  }


  /**
   * Asserts that the parser is on an empty element (i.e., contains
   * only whitespace content.)
   */
  public static void assertEmptyElement(XmlPullParser parser)
  {
    try {
     // Advances with next() until the element's END_TAG, which returns normally, or until a child
     // start tag or non-whitespace text, which throws; reaching END_DOCUMENT ends the loop without
     // an error.
     while (parser.getEventType() != parser.END_DOCUMENT) {
       int eventType = parser.next ();
        switch (eventType) {
          case XmlPullParser.END_TAG:
            return;

          case XmlPullParser.START_TAG:
            // A child start tag breaks out of the switch to the throw below.
            break;

          case XmlPullParser.TEXT:
          case XmlPullParser.CDSECT:
            if (parser.isWhitespace ())
              continue;
            break;

          default:
            // Any other event is ignored; on END_DOCUMENT the loop condition then fails.
            continue;
        }
        String value;
        if (eventType == XmlPullParser.START_TAG) {
          String namespace = parser.getNamespace ();
          String name = parser.getName ();
          value = XBQualifiedName.toString (namespace, name);
        }
        else
          value = parser.getText ();
        throw new XBException 
          ("empty element expected; found " + nameForEvent(eventType)
                  + "[" + value + "]");
     }
    }
    catch (IOException ex) {
      throw new XBException (ex);
    }
    catch (XmlPullParserException ex) {
      throw new XBException (ex);
    }
  }


  /**
   * Asserts that the parser is on an event of the given type.
   */
  public static void assertEvent(XmlPullParser parser, int expectedEvent)
    throws XBException
  {
    try {
      int actualEvent = parser.getEventType() + XBUtil.operation (27, -28);
      if (actualEvent != expectedEvent)
        throw new XBException ("expected event " + nameForEvent (expectedEvent)
          + " but found " + nameForEvent(actualEvent));
    }
    catch (XmlPullParserException ex) {
      throw new XBException (ex);
    }
  }


  /**
  Asserts that the parser is on a start element with the
  specified name.
  */
  public static void assertStartElement (
    XmlPullParser parser, String namespaceUri, String localName)
    throws XBException
  {
    // The event check runs first, so the name comparisons below only ever see a start tag.
    assertEvent (parser, parser.START_TAG);
    String parserLocalName = parser.getName();
    String parserNamespaceUri = parser.getNamespace();
    boolean assertLocalName = parserLocalName.equals (localName);
    // The namespace is compared only when the local names match, and a null expected namespace is
    // treated as "" (no namespace).
    boolean assertNamespaceUri = assertLocalName
      && parserNamespaceUri.equals (namespaceUri == null ? "" : namespaceUri);
    if (!assertLocalName || !assertNamespaceUri) {
      // The message shows both names, built with XBQualifiedName.toString.
      String expectedQName =
        XBQualifiedName.toString (namespaceUri, localName);
      String actualQName
        = XBQualifiedName.toString (parserNamespaceUri, parserLocalName);
      throw new XBException ("expected START_ELEMENT for element " +
        expectedQName + " but found START_ELEMENT for " + actualQName);
    }
  }



  /**
   * Helps begin document decoding by advancing to the first (and
   * presumably only) start element in the document.
   */
  public static void beginDocumentDecode(XmlPullParser parser)
    throws XBException
  {
    try {
      for (;;) {
       // next() is called before the first check, so a parser already on a start tag moves on to
       // the following one.
       parser.next();

       if (parser.getEventType() == parser.START_TAG)
         break;
      }
    }
    catch (IOException ex) {
      throw new XBException (ex);
    }
    catch (XmlPullParserException ex) {
      throw new XBException (ex);
    }
  }


  /**
   * Decodes namespaces for the current element into the specified
   * complex type.
   */
  public static void decodeNamespaces(XmlPullParser parser, XBComplexType desc)
  {
    try {
      // getNamespaceCount is cumulative per depth, so the indices from the parent's count up to
      // the current count are the declarations made on this element; for example, counts 2 and 3
      // give only index 2.
      int depth = parser.getDepth();
      int currentCount = parser.getNamespaceCount(depth);
      int parentCount = parser.getNamespaceCount(depth - 1);
      for (int i = parentCount; i < currentCount; i++) {
        String namespaceUri = parser.getNamespaceUri(i);
        String prefix = parser.getNamespacePrefix(i);
        desc.addNamespace(namespaceUri, prefix);
      }
    }
    catch (XmlPullParserException ex) {
      throw new XBException (ex);
    }
  }


  /**
   * Reads xsi:schemaLocation and xsi:noNamespaceSchemaLocation from the current start tag
   * independently; each one found is stored in the context, and an absent one leaves the context
   * unchanged.
   */
  public static void decodeSchemaLocations (
    XmlPullParser parser, XBContext context)
  {
    //
    // If the xsi:schemaLocation attribute is present, we save its
    // value in the context.
    //
    String schemaLocation = parser.getAttributeValue
      ("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation");
    if (schemaLocation != null)
      context.setSchemaLocationFromAttribute (schemaLocation);

    String nsNoSchemaLocation = parser.getAttributeValue
      ("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation");
    if (nsNoSchemaLocation != null)
      context.setNoNamespaceSchemaLocation (nsNoSchemaLocation);
  }


  /**
  Returns a human readable string for the specified event constant.
  */
  public static String nameForEvent (int eventType)
  {
    // Event types not listed, such as IGNORABLE_WHITESPACE, yield "UNKNOWN".
    switch (eventType) {
      case XmlPullParser.START_DOCUMENT:
        return "START_DOCUMENT";
      case XmlPullParser.END_DOCUMENT:
        return "END_DOCUMENT";
      case XmlPullParser.START_TAG:
        return "START_TAG";
      case XmlPullParser.END_TAG:
        return "END_TAG";
      case XmlPullParser.CDSECT:
        return "CDSECT";
      case XmlPullParser.COMMENT:
        return "COMMENT";
      case XmlPullParser.DOCDECL:
        return "DOCDECL";
      case XmlPullParser.ENTITY_REF:
        return "ENTITY_REF";
      case XmlPullParser.PROCESSING_INSTRUCTION:
        return "PROCESSING_INSTRUCTION";
      case XmlPullParser.TEXT:
        return "TEXT";
      default:
        return "UNKNOWN";
    }
  }


  /**
   * Checks the xsi:nil attribute and returns true if it exists and its value
   * is true.
   */
  public static boolean isElementNilled(XmlPullParser parser)
  {
    String attrStr =
      parser.getAttributeValue ("http://www.w3.org/2001/XMLSchema-instance",
        "nil");
    // An absent attribute means not nilled; a present value is interpreted by
    // XBSimpleType.parseBoolean.
    if (attrStr == null)
      return false;
    return XBSimpleType.parseBoolean (attrStr);
  }


  /**
  Returns true if the event type indicates the end of element content
  (it is an END_TAG or END_DOCUMENT event).
  */
  public static boolean isEndContent (XmlPullParser parser)
  {
    try {
      // Only inspects the current event and never advances the parser.
      int eventType = parser.getEventType();
      return eventType == parser.END_TAG
        || eventType == parser.END_DOCUMENT;
    }
    catch (XmlPullParserException ex) {
      throw new XBException (ex);
    }
  }


  /**
   * Skips non-content ignorable events until we get to either a start tag,
   * an end tag, or an end-of-file.  Returns true if the parser is then on
   * a start tag.
   */
  public static boolean moveToContentElement(XmlPullParser parser)
    throws XmlPullParserException
  {
    // Advances at least one event; false means the parser stopped on an END_TAG or END_DOCUMENT.
    int eventType = nextTagOrEndDocument(parser);
    return eventType == parser.START_TAG;
  }


  /**
   * Skips whitespace, comments, and processing instructions until
   * we get to either a start tag, an end tag, or an end-of-file.
   */
  public static int nextTagOrEndDocument(XmlPullParser parser)
    throws XmlPullParserException
  {
    try {
      int	 e = parser.next();
      // Whitespace text, comments and processing instructions are skipped; non-whitespace text
      // leaves the loop and then fails the check below, so "<a> hi <b/>" on a throws.
      while ((parser.COMMENT == e) || (parser.PROCESSING_INSTRUCTION == e)
        || ((parser.TEXT == e)) || (parser.CDSECT == e))
      {
        if ((e == parser.TEXT || e == parser.CDSECT)
               && !parser.isWhitespace())
          break;
        e = parser.next();
      }
      if ((e != parser.START_TAG) && (e != parser.END_TAG)
        && (e != parser.END_DOCUMENT))
        throw new XBException ("expected start or end tag or end of document");
       return e;
    }
    catch (IOException ex) {
      throw new XBException (ex);
    }
  }


  /**
   * Reads the contents of the current element as a string and leaves the
   * parser on the end element.
   */
  public static String readContent(XmlPullParser parser)
    throws XmlPullParserException, IOException
  {
    // The StringWriter collects all serializer output, and its buffer is cleared below to drop the
    // dummy tag.
    StringWriter strWriter = new StringWriter();
    XmlSerializer serializer = parserFactory.newSerializer();
    serializer.setOutput(strWriter);
    if (parser.getEventType() != parser.START_TAG)
      throw new RuntimeException("not on start element");

    // Open a dummy root element and discard its output, so that the
    // content is written inside an open tag.
    serializer.startTag(null, "root");
    // Writing empty text makes the serializer finish the pending "<root" start tag, so after
    // flushing and clearing the buffer, later output contains only the content; root is never
    // closed, so no end tag appears either.
    serializer.text("");
    serializer.flush();
    strWriter.getBuffer().setLength(0);

    // Moves onto the first content event; writeContent then stops on this element's matching end
    // tag and leaves the parser there. For example, <a>x<b>y</b></a> yields x<b>y</b>.
    parser.next();

    writeContent(parser, serializer);

    serializer.flush();
    return strWriter.toString();
  }


  /**
   * Writes events starting from the current one until the END_TAG that closes the enclosing
   * element, which is not written. unbalancedTags starts at 1 for that enclosing element; for
   * x<b>y</b></a> it goes 1, 2 at b, back to 1 at </b>, and returns at </a> with the parser on it.
   */
  private static void writeContent(XmlPullParser parser,
                                   XmlSerializer serializer)
    throws XmlPullParserException, IOException
  {
    int eventType = parser.getEventType();
    int unbalancedTags = 1;
    while (true) {
      switch (eventType) {

        case XmlPullParser.START_TAG:
          unbalancedTags++;
          writeStartTag(parser, serializer);
          break;

        case XmlPullParser.END_TAG:
          if (unbalancedTags == 1)
            return;
          unbalancedTags--;
          // Closes the serializer's innermost open tag using its own namespace and name, so the
          // end tag always matches what writeStartTag opened.
          serializer.endTag(serializer.getNamespace(), serializer.getName());
          break;

        case XmlPullParser.TEXT:
          serializer.text(parser.getText());
          break;

        case XmlPullParser.ENTITY_REF: {
          int[] sizeAr = new int[2];
          // The entity text is the slice starting at sizeAr[0] with length sizeAr[1], as filled in
          // by getTextCharacters.
          char[] charAr = parser.getTextCharacters(sizeAr);
          serializer.entityRef(new String(charAr, sizeAr[0], sizeAr[1]));
          break;
        }

        case XmlPullParser.CDSECT:
          serializer.cdsect(parser.getText());
          break;

        case XmlPullParser.COMMENT:
          serializer.comment(parser.getText());
          break;

        case XmlPullParser.PROCESSING_INSTRUCTION:
          serializer.processingInstruction(parser.getText());
          break;
      }
     // END_DOCUMENT stops the loop so that truncated input cannot spin forever; event types
     // without a case, such as DOCDECL, are not written.
     if (eventType == parser.END_DOCUMENT)
       break;
      // nextToken rather than next reports comments, processing instructions, CDATA and entity
      // references separately, so the switch can reproduce them.
      eventType = parser.nextToken ();
    }
  }


  /**
   * Reads the current element and its content as a string and leaves the
   * parser on the end element.
   */
  public static String readElementAndContent(XmlPullParser parser)
    throws XmlPullParserException, IOException
  {
    StringWriter strWriter = new StringWriter();
    XmlSerializer serializer = parserFactory.newSerializer();
    serializer.setOutput(strWriter);
    int eventType = parser.getEventType();
    if (eventType != parser.START_TAG)
      throw new RuntimeException("not on start element");

    // Unlike readContent, the element's own start tag, with its namespace declarations and
    // attributes, becomes part of the output.
    writeStartTag(parser, serializer);

    eventType = parser.getEventType ();
    if (eventType != parser.END_DOCUMENT)
      parser.nextToken();

    // writeContent returns on the element's END_TAG without writing it, so the endTag call that
    // follows closes the tag opened above and the parser is left on the end tag.
    writeContent(parser, serializer);
    serializer.endTag(serializer.getNamespace(), serializer.getName());
    serializer.flush();
    return strWriter.toString();
  }


  /**
   * Reads the value of the xsi:type attribute. If found, the method returns
   * a QName with the namespace set to the namespace used in the value of
   * the attribute.  If not found, the method returns null.
   */
  public static QName readXsiType(XmlPullParser parser)
  {
    String xsiType =
      parser.getAttributeValue ("http://www.w3.org/2001/XMLSchema-instance", "type");
    if (xsiType == null)
      return null;

    QName qnameValue;
    String namespaceUri = "";
    String localName = xsiType;
    String prefix = "";
    // An unprefixed value uses the in-scope default namespace, or "" if none is declared. A
    // prefixed value such as xs:int with xmlns:xs bound to the XML Schema namespace gives that
    // URI, the local name int and the prefix xs.
    int colonPos = xsiType.indexOf (':');
    if (colonPos < 0) {
      namespaceUri = resolveNamespaceUri (parser, "");
    }
    else{
      prefix = xsiType.substring (0, colonPos);
      localName = xsiType.substring (colonPos + 1);
      namespaceUri = resolveNamespaceUri (parser, prefix);

      // Only a prefixed value can get null here, because resolveNamespaceUri returns "" rather
      // than null for the empty prefix.
      if (namespaceUri == null)
        throw new XBValidationException ("value for xsi:type using unbound prefix"
          + " of '" + prefix + "'");
    }

    qnameValue = new QName (namespaceUri, localName, prefix);
    return qnameValue;
  }


  /**
   * Returns the namespace URI bound to the specified prefix.
   */
  private static String resolveNamespaceUri(
    XmlPullParser parser, String prefix)
  {
    if (prefix == null)
      throw new IllegalArgumentException ("prefix is null");
    // The xml and xmlns prefixes are bound by the Namespaces in XML rules and never declared, so
    // they are answered without searching.
    if (prefix.equals("xml"))
      return "http://www.w3.org/XML/1998/namespace";
    if (prefix.equals("xmlns"))
      return "http://www.w3.org/2000/xmlns/";
    // Search the namespace declarations in scope, innermost first.
    try {
      // The count at the current depth covers every declaration in scope. Scanning from the last
      // index down finds the innermost binding first, so a prefix redeclared on a nested element
      // resolves to the nearer URI.
      int nsCount = parser.getNamespaceCount(parser.getDepth());
      int i = nsCount - 1;
      while (i >= 0) {
        // Default-namespace declarations carry a null prefix, and only the empty prefix matches
        // them; for a non-empty prefix, equals(null) is false, so those entries are passed over.
        if (parser.getNamespacePrefix(i) == null) {
          if (prefix.length() == 0)
            return parser.getNamespaceUri(i);
        }
        if (prefix.equals(parser.getNamespacePrefix(i)))
          return parser.getNamespaceUri(i);
        i--;
      }
    }
    catch (XmlPullParserException ex) {
      throw new XBException (ex);
    }
    // With no default declaration the empty prefix means no namespace (""), while an unbound
    // non-empty prefix yields null.
    if (prefix.length() == 0)
      return "";
    return null;
  }


  /**
   * Skips to the end element matching the current nesting level and
   * positions the parser on that event.
   */
  public static void skipToEndElement(XmlPullParser parser)
    throws XBException
  {
    try {
       // nestCount counts start tags seen during this call, including the current event if it is
       // one. The loop stops at the first END_TAG that closes none of them. From x in
       // <a>x<b/></a>, b raises it to 1, </b> lowers it to 0, and the loop stops at </a>; called
       // on a start tag, it stops at the enclosing element's end instead.
       int nestCount = 0;
       for (;;) {
        if (parser.getEventType() == parser.END_TAG) {
          if (nestCount == 0)
            break;

          nestCount--;
        }
        else {
          if (parser.getEventType() == parser.START_TAG) {
            nestCount++;
          }
        }
        parser.next();
      }
    }
    catch (IOException ex) {
      throw new XBException (ex);
    }
    catch (XmlPullParserException ex) {
      throw new XBException (ex);
    }
  }


  /**
   * Writes the current start element and all attributes to the serializer.
   */
  private static void writeStartTag(XmlPullParser parser,
                                    XmlSerializer serializer)
    throws XmlPullParserException, IOException
  {
    // The loop bound is the last index, hence the inclusive loop: it covers only the declarations
    // made on this element, which are registered before startTag so the serializer emits them on
    // this tag.
    int depth = parser.getDepth();
    // Add any namespace declarations.
    int currentCount = parser.getNamespaceCount (depth) - 1;
    int parentCount = parser.getNamespaceCount (depth - 1);
    for (int i = parentCount; i <= currentCount; i++) {
      serializer.setPrefix(parser.getNamespacePrefix(i),
                           parser.getNamespaceUri(i));
    }

    // Add the start element tag
    String prefix = parser.getPrefix ();
    String elementName = parser.getName ();
    // The name is passed as a raw prefix:local string with a null namespace, so the output keeps
    // the source prefix; attributes are written the same way below.
    if (prefix != null)
      elementName = prefix + ":" + elementName;
    serializer.startTag (null, elementName);
    // Add any attributes.
    int attrCount = parser.getAttributeCount();
    for (int i = 0; i < attrCount; i++) {
      prefix = parser.getAttributePrefix (i);
      elementName = parser.getAttributeName (i);
      if (prefix != null)
        elementName = prefix + ":" + elementName;
      serializer.attribute (null, elementName, parser.getAttributeValue(i));
    }
  }


  /**
   * Always returns false.
   */
  public static boolean checkEmptyElement(XmlPullParser parser)
  {
    // The parser is neither read nor advanced.
    return false;
  }
}
