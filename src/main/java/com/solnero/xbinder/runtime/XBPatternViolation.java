/*
 * Thrown when a value matches none of the pattern facets; its constructors forward the message and
 * cause unchanged to XBValidationException.
 */
package com.solnero.xbinder.runtime;

public class XBPatternViolation extends XBValidationException {

	private static final long serialVersionUID = -3493542016244092800L;

	public XBPatternViolation (String msg) {
	super (msg);
    }

    public XBPatternViolation (String msg, Throwable cause) {
	super (msg, cause);
    }

    public XBPatternViolation (Throwable cause) {
	super (cause);
    }

    public XBPatternViolation () {
	super ();
    }
}
