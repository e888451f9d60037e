/*
 * A validation exception for numeric format errors; its four constructors only forward the message
 * and cause to XBValidationException, so any handler for that type also catches this one.
 */
package com.solnero.xbinder.runtime;

public class XBNumberFormatException extends XBValidationException {

	private static final long serialVersionUID = -7149646139516647977L;

	public XBNumberFormatException (String msg) {
	super (msg);
    }

    public XBNumberFormatException (String msg, Throwable cause) {
	super (msg, cause);
    }

    public XBNumberFormatException (Throwable cause) {
	super (cause);
    }

    public XBNumberFormatException () {
	super ();
    }
}
