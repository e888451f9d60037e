/*
 * Chooses the prefix under which a namespace URI is written, given the prefix the caller would
 * like; attributes may not take the default namespace.
 */
package com.solnero.xbinder.runtime;

public interface PrefixMapper {
    String getPrefix(String namespaceURI, String proposedPrefix, boolean isAttribute);
}
