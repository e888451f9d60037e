/*
 * Holds one ValidationError, which starts out null. The marker argument is ignored.
 */
package com.solnero.xbinder.runtime;

class ErrorContext
{
    ValidationError error = null;

    private ErrorContext() { }

    ErrorContext(ConstructorMarker marker)
    {
        this();
    }
}
