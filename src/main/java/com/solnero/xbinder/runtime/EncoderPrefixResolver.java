/*
 * Adapts one XBXmlEncoder to PrefixMapper. Each getPrefix call is forwarded, with the stored
 * encoder, to the static XBXmlEncoder.resolvePrefix.
 */
package com.solnero.xbinder.runtime;

class EncoderPrefixResolver implements PrefixMapper
{
    final XBXmlEncoder encoder;

    private EncoderPrefixResolver(XBXmlEncoder xbXmlEncoder)
    {
        encoder = xbXmlEncoder;
    }

    public String getPrefix(String namespaceURI, String proposedPrefix, boolean isAttribute)
    {
        return XBXmlEncoder.resolvePrefix(encoder, namespaceURI, proposedPrefix, isAttribute);
    }

    EncoderPrefixResolver(XBXmlEncoder xbXmlEncoder, ConstructorMarker marker)
    {
        this(xbXmlEncoder);
    }
}
