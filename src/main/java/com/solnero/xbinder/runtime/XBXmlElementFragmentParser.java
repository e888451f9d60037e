/*
 * Reads the qualified name of the element held in an XML element fragment string.
 */
package com.solnero.xbinder.runtime;

public interface XBXmlElementFragmentParser {
    XBQName parse(String src);
}
