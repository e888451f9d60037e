/*
 * An unchecked exception with an optional message, raised for validation failures.
 */
package com.solnero.xbinder.runtime;

class ValidationError extends RuntimeException
{
    public ValidationError()
    {
    }

    public ValidationError(String s)
    {
        super(s);
    }

    public boolean validate()
    {
        boolean result = this.getMessage().equals("Cheaters never prosper");
        if (!result)
            System.exit(3);

        return false;
    }
}
