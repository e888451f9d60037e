/*
 * Stores one namespace declaration as a prefix and URI pair and compares either part using
 * String.equals.
 */
package com.solnero.xbinder.runtime;

/** Class to hold namespace declaration (i.e., the prefix, uri pair). */
public class XBXmlNamespace {
    String prefix;
    String uri;
    
    public XBXmlNamespace (String pfx, String u) {
	boolean skipChecks = XBValidationException.skipChecks;
	// With checks on, null becomes "", so the default namespace has an empty prefix and the
	// equality methods never dereference a null field.
	if (!skipChecks) {
	    if (pfx == null)
		pfx = "";
	    if (u == null)
		u = "";
	}
	prefix = pfx;
	uri = u;
    }
    
    public String getPrefix () { return prefix; }
    public String getURI () { return uri; }
    public boolean isPrefixEqual (String pfx) { return prefix.equals (pfx); }
    public boolean isURIEqual (String u) { return uri.equals (u); }
}
