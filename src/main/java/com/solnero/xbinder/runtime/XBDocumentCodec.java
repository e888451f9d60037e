/*
 * Common type of the document codecs that generated code supplies for each XML API.
 */
package com.solnero.xbinder.runtime;

public interface XBDocumentCodec {
}
