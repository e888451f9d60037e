/*
 * Writes namespace declarations and attributes on the start tag that the caller has just written
 * to its XMLStreamWriter; the caller writes the start and end tags itself. The namespace bindings
 * written through this encoder are kept in one XBXmlNamespaceContextImpl, which resolvePrefix
 * reads and extends. XMLStreamException is rethrown as XBException.
 */
package com.solnero.xbinder.runtime;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XBXmlEncoder {
    private final XMLStreamWriter writer;
    private final XBXmlNamespaceContextImpl namespaceContext = new XBXmlNamespaceContextImpl();

    public XBXmlEncoder(XMLStreamWriter writer) {
        this.writer = writer;
    }

    /**
     * Writes the declaration on the current start tag; an empty prefix declares the default
     * namespace.
     */
    public void encodeNamespace(XBXmlNamespace ns) {
        try {
            if (ns.getPrefix().length() == 0) {
                writer.writeDefaultNamespace(ns.getURI());
            } else {
                writer.writeNamespace(ns.getPrefix(), ns.getURI());
            }
        } catch (XMLStreamException e) {
            throw new XBException(e);
        }
        namespaceContext.pushPrefix(ns.getURI(), ns.getPrefix());
    }

    public void encodeAttr(String localName, String nsUri, String prefix, String value) {
        String pfx = resolvePrefix(this, nsUri, prefix, true);
        try {
            if (pfx.length() == 0) {
                writer.writeAttribute(localName, value);
            } else {
                writer.writeAttribute(pfx, nsUri, localName, value);
            }
        } catch (XMLStreamException e) {
            throw new XBException(e);
        }
    }

    /**
     * Assigns the attribute's prefixes through this encoder, then writes it.
     */
    public void encodeAttribute(XBAttributeBase attr) {
        attr.assignNamespacePrefixes(new EncoderPrefixResolver(this, null));
        encodeAttr(attr.getName(), attr.getNsUri(), attr.getPrefix(), attr.getValue());
    }

    /**
     * Returns "" for no namespace, or for the default namespace when the name is not an
     * attribute's, else the prefix bound to the namespace; an unbound namespace gets the proposed
     * prefix if free, or a unique one, and its declaration is written.
     */
    static String resolvePrefix(XBXmlEncoder encoder, String nsUri, String proposedPrefix,
            boolean isAttribute) {
        XBXmlNamespaceContextImpl context = encoder.namespaceContext;
        if (nsUri == null || nsUri.length() == 0) {
            return "";
        }
        if (!isAttribute && context.isDefaultNamespaceURI(nsUri)) {
            return "";
        }
        String prefix = context.getExistingPrefix(nsUri);
        if (prefix != null) {
            return prefix;
        }
        prefix = context.pushUniquePrefix(nsUri, proposedPrefix);
        try {
            encoder.writer.writeNamespace(prefix, nsUri);
        } catch (XMLStreamException e) {
            throw new XBException(e);
        }
        return prefix;
    }
}
