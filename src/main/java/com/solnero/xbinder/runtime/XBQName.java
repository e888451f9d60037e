/*
 * Holds a prefix, local name and namespace URI, built either by splitting a "prefix:local" string
 * or from three separate parts. With checks on, the setters store a null or empty prefix or URI as
 * "", so the URI then counts as assigned, while the string constructor leaves the URI null.
 * toString hands the URI and local name to XBQualifiedName for its "{uri}local" form.
 */
package com.solnero.xbinder.runtime;

/** Represents a qualified name: an optional prefix and namespace URI
    together with a local name part.
 */
public class XBQName {
    private String prefix;
    private String localName;
    private String namespaceUri;

    /** Constructs a qualified name from the specified XML qualified name. */
    public XBQName (String qName) {
	boolean skipChecks = XBValidationException.skipChecks;
	if (skipChecks || qName != null && qName.length () != 0) {
	    int qLen = qName.length ();
	    int i = skipChecks ? qLen : qName.indexOf (':');
	    if (!skipChecks) {
		// A trailing colon, as in "p:", leaves no local name.
		if (i == qLen - 1)
		    throw new IllegalArgumentException 
			("qName missing localName part");
		// For "xs:int" the colon is at index 2, giving prefix "xs" and local name "int", and the
		// URI stays null, so isNamespaceUriAssigned returns false.
		if (i > 0) {
		    prefix = qName.substring (0, i);
		    localName = qName.substring (i + 1);
		    namespaceUri = null;	/* no namespace */
		    return;
		}
	    }
	    
	    // Without a colon the name is unprefixed and gets an empty prefix.
	    if (i < 0) {
		prefix = "";
		localName = qName;
		namespaceUri = null;	/* no namespace */
		return;
	    }
	    // Reached when the name starts with a colon, as in ":a", where i is 0.
	    throw new IllegalArgumentException ("qName is missing prefix");
	}

	throw new IllegalArgumentException ("null or empty qName");
    }

    public XBQName (String nsUri, String localName, String prefix) {
	boolean skipChecks = XBValidationException.skipChecks;
	// The URI and prefix pass through the setters, so null is turned into "" just as in later
	// updates.
	if ((skipChecks || localName != null) && localName.length () != 0) {
	    setNamespaceUri (nsUri);
	    setPrefix (prefix);
	    this.localName = localName;
	}
	else throw new IllegalArgumentException ("localName null or empty");
    }

    /** Returns the local name part of this qualified name. */
    public String getLocalName () {
	return localName;
    }

    /** Returns the namespace URI. */
    public String getNamespaceUri () {
	return namespaceUri;
    }

    /** Returns the prefix. */
    public String getPrefix () {
	return prefix;
    }

    /** Returns true if a namespace URI (possibly empty) has been assigned. */
    public boolean isNamespaceUriAssigned () {
	return namespaceUri != null;
    }

    /** Sets the local name part of this qualified name. */
    public void setLocalName (String localName) {
	boolean skipChecks = XBValidationException.skipChecks;
	if ((skipChecks || localName != null) && localName.length () != 0)
	    this.localName = localName;
	else throw new IllegalArgumentException ("localName null or empty");
    }

    /** Sets the namespace URI of this qualified name. */
    public void setNamespaceUri (String nsUri) {
	boolean skipChecks = XBValidationException.skipChecks;
	if (!skipChecks) {
	    // Storing "" instead of null makes isNamespaceUriAssigned return true for an empty
	    // namespace.
	    if (nsUri == null || nsUri.length () == 0) {
		namespaceUri = "";
		return;
	    }

	    namespaceUri = nsUri;
	    return;
	}
	namespaceUri = nsUri;
    }

    /** Sets the prefix. */
    public void setPrefix (String prefix) {
	boolean skipChecks = XBValidationException.skipChecks;
	if (!skipChecks) {
	    if (prefix == null || prefix.length () == 0) {
		this.prefix = "";
		return;
	    }
	    
	    this.prefix = prefix;
	    return;
	}
	this.prefix = prefix;
    }

    @Override
    public String toString () {
	return XBQualifiedName.toString (namespaceUri, localName);
    }
}
