/*
 * Base type for validation errors that also holds the mutable static skipChecks flag, which the
 * other runtime classes read on every call to pick their code path, so setting it changes behavior
 * across the program.
 */
package com.solnero.xbinder.runtime;

/** XML validation exception */
public class XBValidationException extends XBException {
	private static final long serialVersionUID = 9075034458021281157L;
    public static boolean skipChecks = false;

    public XBValidationException (String msg) {
	super (msg);
    }

    public XBValidationException (String msg, Throwable cause) {
	super (msg, cause);
    }

    public XBValidationException (Throwable cause) {
	super (cause);
    }

    protected XBValidationException () {
	super ();
    }

}
