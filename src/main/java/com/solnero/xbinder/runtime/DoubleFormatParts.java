/*
 * A group of public sign, exponent, mantissa and point-location fields plus three scratch digit
 * counts, tied to one XBDoubleFormat. The package constructor ignores its marker.
 */
package com.solnero.xbinder.runtime;

class DoubleFormatParts
{
    public int      sign;
    public int      exp;
    public double   mantissa;
    public int      pointLocation;

    public int tmp_totalDigits;
    public int tmp_integerMaxDigits;
    public int tmp_fractionDigits;

    final XBDoubleFormat format;

    private DoubleFormatParts(XBDoubleFormat format)
    {
        this.format = format;
    }

    DoubleFormatParts(XBDoubleFormat format, ConstructorMarker marker)
    {
        this(format);
    }
}
