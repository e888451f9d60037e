/*
 * Unchecked exception for the binding runtime, built from a message, a cause or both. Because it
 * extends RuntimeException it needs no throws clause, which lets the helper classes throw it from
 * their static initializers.
 */
package com.solnero.xbinder.runtime;

/**
 * Unchecked exception thrown by the runtime.
 */
public class XBException extends RuntimeException {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompilation as long as
     * the class stays compatible.
     */
    private static final long serialVersionUID = -3800799388566086153L;
    public static boolean enabled = false;
    
    /**
     * Reachable only from subclasses and this package, and creates an exception with neither
     * message nor cause.
     */
    protected XBException() {}
    
    /**
     * Creates a new <code>XBException</code> instance
     * @param message
     *          the detail message. The detail message is saved for
     *          later retrieval by the {@link #getMessage()} method.
     */
    public XBException(String message) {
        super(message);
    }
    
    /**
     * Creates a new <code>XBException</code> instance
     * @param message
     *          the detail message. The detail message is saved for
     *          later retrieval by the {@link #getMessage()} method.
     * @param cause
     *          the cause (which is saved for later retrieval by the
     *          {@link #getCause()} method). A <code>null</code> 
     *          value is permitted, and indicates that the cause 
     *          is nonexistent or unknown.
     */
    public XBException(String message, Throwable cause) {
        super(message, cause);
    }

    
    /**
     * Creates a new <code>XBException</code> instance     
     * @param cause
     *          the cause (which is saved for later retrieval by the
     *          {@link #getCause()} method). A <code>null</code> 
     *          value is permitted, and indicates that the cause 
     *          is nonexistent or unknown.
     */
    public XBException(Throwable cause) {
        super(cause);
    }
}
