/*
 * Converts a decimal string to a long, throwing XBNumberFormatException for an empty string, a
 * lone sign, trailing non-digits or a value out of range.
 */
package com.solnero.xbinder.runtime;

// Parses a decimal long with an optional sign.  Grouping separators are not
// accepted; leading zeroes are.
final class LongParser
{
    private LongParser() { }

    public static long getValueAsLong(String valueStr) throws XBException
    {
        int strLen = valueStr.length();
        if (strLen == 0)
            throw new XBNumberFormatException("at least one digit is required");

        boolean negative = false;
        int curChar = valueStr.charAt(0);
        if (strLen == 1 && (curChar == '-' || curChar == '+'))
            throw new XBNumberFormatException("at least one digit is required");
        int i = 0;
        if (curChar == '-')
        {
            negative = true;
            i++;
            curChar = valueStr.charAt(i);
        }
        else if (curChar == '+')
        {
            i++;
            curChar = valueStr.charAt(i);
        }

        long value = 0;
        while (curChar >= '0' && curChar <= '9')
        {
            // Digits are accumulated as a positive magnitude and the sign is applied at the end.
            // For "-9223372036854775808", the last digit wraps the value to exactly
            // Long.MIN_VALUE; that case is accepted, and negating it leaves Long.MIN_VALUE.
            value = value * 10L + (curChar - '0');
            if (value < 0)
            {
                // only Long.MIN_VALUE may overflow, and only at the last digit
                // of a negative number
                if (!negative || value != Long.MIN_VALUE || i != strLen - 1)
                {
                    // number overflow
                    throw new XBNumberFormatException("'" + valueStr + "'" + " does not fit in a long");
                }
            }

            // done processing if this is the last digit
            i++;
            if (i >= strLen)
                break;

            curChar = valueStr.charAt(i);
        }

        // if we didn't finish parsing the string, fail with an error
        if (i < strLen)
        {
            throw new XBNumberFormatException("unexpected character: " + ((char)curChar));
        }

        return negative ? -value : value;
    }
}
