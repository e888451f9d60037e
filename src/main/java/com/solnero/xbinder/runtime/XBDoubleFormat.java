package com.solnero.xbinder.runtime;

/**
 * Formats a double or float as decimal text in fixed or exponent notation, within digit limits set
 * in the constructor. Each format call fills its own DoubleFormatParts object with the sign,
 * mantissa, exponent, point location and digit budgets, then counts those budgets down, so the
 * formatter's own fields are only read while formatting.
 */
public class XBDoubleFormat {

    private static final int DEFAULT_FRACTION_DIGITS = 6;
    private static final int DEFAULT_INTEGER_DIGITS = 10;
    private static final int MAX_EXP_WIDTH = 11;
    /**
     * Significant-digit budget; -1 means 12 for a double and 7 for a float, chosen in format.
     */
    private int totalDigits;
    /**
     * Integer.MAX_VALUE means unlimited, which is what a constructor argument of -1 becomes;
     * renderDouble caps it at the total-digit budget.
     */
    private int fractionDigits;
    /**
     * Fraction digits that zero padding always keeps; an argument of zero or less leaves it at 0.
     */
    private int minFractionDigits;
    private int integerMaxDigits;
    /**
     * Always at least 1 after construction, so at least one integer digit (a leading 0 for values
     * below one) is written.
     */
    private int minIntegerDigits;
    private char expSymbol;
    /**
     * If minExponent or maxExponent is narrower than the full short range, renderDouble clamps the
     * exponent into that range instead of using expDigits to pick the layout.
     */
    private int minExponent;
    private int maxExponent;
    /**
     * -1, 0 or a positive value each select a different point-placement method in renderDouble; a
     * positive value is also the zero-padded width of the exponent.
     */
    private int expDigits;
    private boolean showPositiveSign;
    private boolean decimalPointAlwaysShown;
    private boolean expSymbolAlwaysShown;
    private boolean showExpPlusSign;

    public XBDoubleFormat(int totalDigits, int fractionDigits, int minFractionDigits, int integerMaxDigits, int minIntegerDigits, char expSymbol,
            int minExponent, int maxExponent, int expDigits, boolean showPositiveSign, boolean decimalPointAlwaysShown,
            boolean expSymbolAlwaysShown, boolean showExpPlusSign) {
        if (totalDigits != -1 && totalDigits < 1) {
            throw new IllegalArgumentException("totalDigits must be -1 or >= 1");
        }
        if (fractionDigits < 0 && fractionDigits != -1) {
            throw new IllegalArgumentException("fractionDigits must be -1 or >= 0");
        }
        if (integerMaxDigits < 0 && integerMaxDigits != -1) {
            throw new IllegalArgumentException("integerMaxDigits must -1 or >= 0");
        }
        if (expSymbol != 'E' && expSymbol != 'e' && expSymbol != '0') {
            throw new IllegalArgumentException("expSymbol must be one of 'E', 'e', '0'");
        }
        if (expDigits < -1) {
            throw new IllegalArgumentException("expDigits must be >= -1");
        }

        this.totalDigits = totalDigits;
        // The -1 sentinel becomes Integer.MAX_VALUE, so later min() comparisons against the digit
        // budget need no special case.
        if (fractionDigits == -1) {
            this.fractionDigits = Integer.MAX_VALUE;
        } else {
            this.fractionDigits = fractionDigits;
        }
        if (minFractionDigits > 0) {
            this.minFractionDigits = minFractionDigits;
        }
        if (integerMaxDigits == -1) {
            this.integerMaxDigits = Integer.MAX_VALUE;
        } else {
            this.integerMaxDigits = integerMaxDigits;
        }
        if (minIntegerDigits > 0) {
            this.minIntegerDigits = minIntegerDigits;
        } else {
            this.minIntegerDigits = 1;
        }
        this.expSymbol = expSymbol;
        this.minExponent = minExponent;
        this.maxExponent = maxExponent;
        this.expDigits = expDigits;
        this.showPositiveSign = showPositiveSign;
        this.decimalPointAlwaysShown = decimalPointAlwaysShown;
        this.expSymbolAlwaysShown = expSymbolAlwaysShown;
        this.showExpPlusSign = showExpPlusSign;
    }

    public XBDoubleFormat() {
        // The full short exponent range and expDigits of -1 send every value through
        // adjustPointLocation; Integer.MAX_VALUE for the two digit limits passes validation and
        // means unlimited.
        this(-1, Integer.MAX_VALUE, 0, Integer.MAX_VALUE, 1, 'E', Short.MIN_VALUE, Short.MAX_VALUE, -1, false, false, false, false);
    }

    public String format(double value) {
        DoubleFormatParts parts = new DoubleFormatParts(this, null);
        if (this.totalDigits == -1) {
            parts.tmp_totalDigits = 12;
        } else {
            parts.tmp_totalDigits = this.totalDigits;
        }
        return renderDouble(value, parts);
    }

    public String format(float value) {
        DoubleFormatParts parts = new DoubleFormatParts(this, null);
        if (this.totalDigits == -1) {
            parts.tmp_totalDigits = 7;
        } else {
            parts.tmp_totalDigits = this.totalDigits;
        }
        return renderDouble(value, parts);
    }

    private String renderDouble(double value, DoubleFormatParts parts) {
        // Both limits are clamped to the per-call total; for example, 12 total digits with
        // unlimited fraction digits gives tmp_fractionDigits 12.
        if (this.integerMaxDigits < parts.tmp_totalDigits) {
            parts.tmp_integerMaxDigits = this.integerMaxDigits;
        } else {
            parts.tmp_integerMaxDigits = parts.tmp_totalDigits;
        }
        if (this.fractionDigits >= parts.tmp_totalDigits) {
            parts.tmp_fractionDigits = parts.tmp_totalDigits;
        } else {
            parts.tmp_fractionDigits = this.fractionDigits;
        }
        StringBuilder stringBuilder = new StringBuilder(512);
        // start of the trailing zeros in the fraction part, 0 when there are none
        int trailingZeroStart = 0;
        int exponentWidth = this.expDigits;

        // Infinities and NaN return fixed text before decompose, so showPositiveSign and the
        // exponent settings do not apply to them.
        if (value == Double.POSITIVE_INFINITY) {
            return "INF";
        }
        if (value == Double.NEGATIVE_INFINITY) {
            return "-INF";
        }
        if (Double.isNaN(value)) {
            return "NaN";
        }
        decompose(value, parts);
        // Exactly one adjust method runs; each sets pointLocation (digits before the point) and
        // exp, then rounds the mantissa to the digits that will be printed.
        if (this.minExponent > Short.MIN_VALUE || this.maxExponent < Short.MAX_VALUE) {
            adjustForExpRange(parts);
        } else if (exponentWidth >= 1) {
            adjustIntegerDigits(parts);
        } else if (exponentWidth == 0) {
            adjustExponent(parts);
        } else {
            adjustPointLocation(parts);
        }

        // Negative zero also has sign -1 here and prints as "-0".
        if (parts.sign < 0 || this.showPositiveSign) {
            stringBuilder.append(parts.sign < 0 ? '-' : '+');
        }

        // A point location of zero or less means there are no integer digits; the fraction branch
        // below adds any leading zeros.
        int pointLoc = parts.pointLocation < 1 ? 0 : parts.pointLocation;

        int minIntegers = this.minIntegerDigits;
        if (pointLoc == 0 && parts.tmp_fractionDigits == 0) {
            if (minIntegers == 0 && this.minFractionDigits == 0) {
                minIntegers = 1;
            }
        }

        // Pads the integer part with zeros; for example, pointLocation -2 with minIntegerDigits 1
        // writes "0", then ".00" below, giving "0.00123".
        if (pointLoc < minIntegers) {
            int zerosNeeded = minIntegers - pointLoc;
            while (zerosNeeded > 0) {
                stringBuilder.append('0');
                --zerosNeeded;
            }
        }

        // digit position relative to the decimal point: negative in the integer part, positive in the fraction
        int position;
        if (parts.pointLocation < 1) {
            position = 0;
            int leadingZeros = -parts.pointLocation;
            stringBuilder.append('.');
            trailingZeroStart = stringBuilder.length();
            // Leading fraction zeros use up both the fraction and total budgets, so a tiny value
            // can print only zeros.
            while (leadingZeros > 0 && position < parts.tmp_fractionDigits && parts.tmp_totalDigits > 0) {
                stringBuilder.append('0');
                ++position;
                --parts.tmp_totalDigits;
                --leadingZeros;
            }
        } else {
            position = -parts.pointLocation;
        }

        // Each pass takes the integer part of the mantissa as the next digit. position counts up
        // from -pointLocation, reaches 0 as the point is written and is positive for fraction
        // digits, where trailingZeroStart marks a zero run that any nonzero digit clears.
        if (position < parts.tmp_fractionDigits && parts.tmp_totalDigits > 0) {
            while (true) {
                int digit = (int) parts.mantissa;
                stringBuilder.append(digit);
                if (++position > 0) {
                    if (digit != 0) {
                        trailingZeroStart = 0;
                    } else if (trailingZeroStart == 0) {
                        trailingZeroStart = stringBuilder.length() - 1;
                    }
                } else {
                    --parts.tmp_integerMaxDigits;
                    if (position == 0) {
                        stringBuilder.append('.');
                    }
                }
                --parts.tmp_totalDigits;
                // The loop stops when the total budget is used, when the fraction limit is
                // reached, or when the integer-digit cap is hit.
                if (parts.tmp_totalDigits == 0) {
                    break;
                }
                if (position == parts.tmp_fractionDigits) {
                    break;
                }
                if (position < 0 && parts.tmp_integerMaxDigits == 0) {
                    break;
                }
                // Removing the digit and multiplying by ten moves the next digit into the units
                // place; the rounding already added stops truncation errors from showing.
                parts.mantissa -= digit;
                parts.mantissa *= 10.0;
            }
        }

        // Fills integer places the loop could not print; for example, 12345 with 3 total digits
        // prints "123", then "00.", which becomes "12300".
        while (position < 0) {
            stringBuilder.append('0');
            if (++position == 0) {
                stringBuilder.append('.');
            }
        }
        // Trims trailing fraction zeros but keeps minFractionDigits of them; "1.2500" with a
        // minimum of 3 has position 4 and 2 zeros, so the cut falls at 3 - 4 + 6 = 5, giving
        // "1.250".
        if (trailingZeroStart != 0 && position > this.minFractionDigits) {
            int length = stringBuilder.length();
            int trailingZeros = length - trailingZeroStart;
            if (this.minFractionDigits > position - trailingZeros) {
                trailingZeroStart = this.minFractionDigits - position + length;
                position = this.minFractionDigits;
            } else {
                position -= trailingZeros;
            }

            stringBuilder.setLength(trailingZeroStart);
        }
        while (position < this.minFractionDigits) {
            stringBuilder.append('0');
            ++position;
        }
        // At position 0 the last character is always the point, so dropping one character removes
        // it.
        if (position == 0 && !this.decimalPointAlwaysShown) {
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        // An exponent of zero is left out unless expSymbolAlwaysShown is set.
        if (parts.exp == 0 && !this.expSymbolAlwaysShown) {
            return stringBuilder.toString();
        }

        stringBuilder.append(this.expSymbol);
        if (parts.exp < 0) {
            stringBuilder.append('-');
            parts.exp = -parts.exp;
        } else if (this.showExpPlusSign) {
            stringBuilder.append('+');
        }

        int expDigitCount;
        int divisor;

        // Counts the exponent's digits and picks the matching power of ten, used as the starting
        // divisor below.
        if (parts.exp >= 1000) {
            expDigitCount = 4;
            divisor = 10000;
        } else if (parts.exp >= 100) {
            expDigitCount = 3;
            divisor = 1000;
        } else if (parts.exp >= 10) {
            expDigitCount = 2;
            divisor = 100;
        } else {
            expDigitCount = 1;
            divisor = 10;
        }

        // Zero-pads the exponent to expDigits; for example, width 3 and exponent 5 give "005".
        if (exponentWidth > 0) {
            while (exponentWidth > expDigitCount) {
                stringBuilder.append('0');
                --exponentWidth;
            }
        }

        // Writes the digits from most to least significant; for exponent 42, 42 % 100 / 10 is 4
        // and 42 % 10 / 1 is 2, and adding '0' turns each into its digit character.
        while (divisor > 1) {
            int nextDivisor = divisor / 10;
            stringBuilder.append((char) ((parts.exp % divisor / nextDivisor) + '0'));
            divisor /= 10;
        }
        return stringBuilder.toString();
    }

    /**
     * Adds half a unit at the last digit to be printed, counting from the first digit of a
     * mantissa in [1,10); scaleFactor is 1 minus that digit's index, so keeping 3 digits of 1.2345
     * adds 0.005.
     */
    private void roundMantissa(DoubleFormatParts parts) {
        int scaleFactor;
        // With more integer places than the cap, only the capped count of digits is printed before
        // the point; the renderer's zero padding fills the rest.
        if (parts.pointLocation > parts.tmp_integerMaxDigits) {
            scaleFactor = 1 - parts.tmp_integerMaxDigits;
        } else if (parts.pointLocation >= 1) {
            int lastDigit = parts.pointLocation + parts.tmp_fractionDigits;
            if (parts.tmp_totalDigits < lastDigit) {
                lastDigit = parts.tmp_totalDigits;
            }
            scaleFactor = 1 - lastDigit;
        } else {
            // When the point sits before the first digit, the leading zeros use up fraction
            // places, so fewer significant digits remain.
            scaleFactor = 1 - (parts.tmp_fractionDigits + parts.pointLocation);
        }
        if (scaleFactor < 1) {
            parts.mantissa += 0.5 * Math.pow(10.0, scaleFactor);
            return;
        }
        // A scaleFactor of 1 means no digit is kept, so the value rounds up to the next power of
        // ten (10.0) or down to zero; above 1 it is always zero.
        if (scaleFactor != 1) {
            parts.mantissa = 0.0;
            return;
        }

        parts.mantissa = parts.mantissa >= 5.0 ? 10.0 : 0.0;
    }

    /**
     * With expDigits 0 the number prints in fixed notation unless its integer part exceeds the
     * integer cap and expSymbol allows an exponent; exp 5 with a cap of 3 gives pointLocation 3
     * and exp 3.
     */
    private void adjustExponent(DoubleFormatParts parts) {
        if (parts.exp + 1 > parts.tmp_integerMaxDigits && this.expSymbol != '0') {
            parts.pointLocation = parts.tmp_integerMaxDigits;
            parts.exp -= parts.pointLocation - 1;
        } else {
            parts.pointLocation = parts.exp + 1;
            parts.exp = 0;
        }

        if (parts.mantissa == 0.0) {
            return;
        }
        this.roundMantissa(parts);
        // If rounding wiped the value out, the exponent is cleared so nothing but zeros is
        // printed.
        if (parts.mantissa == 0.0) {
            parts.exp = 0;
            return;
        }

        // A rounded mantissa of 10 or more, such as 9.9999 rounding up, is scaled back to 1.0, and
        // either the exponent or the point location grows by one.
        if (parts.mantissa < 10.0) {
            return;
        }
        parts.mantissa /= 10.0;
        if (parts.exp != 0) {
            ++parts.exp;
            return;
        }
        // With expSymbol '0' and the point already at the integer cap, the extra digit goes to the
        // exponent instead.
        if (this.expSymbol == '0' && parts.pointLocation >= parts.tmp_integerMaxDigits) {
            parts.exp = 1;
            return;
        }

        ++parts.pointLocation;
    }

    /**
     * With a positive expDigits the value always has an exponent, and this chooses how many digits
     * go before the point.
     */
    private void adjustIntegerDigits(DoubleFormatParts parts) {
        if (parts.tmp_integerMaxDigits == 1 || this.integerMaxDigits == Integer.MAX_VALUE) {
            parts.pointLocation = 1;
        } else if (parts.tmp_integerMaxDigits == 0) {
            parts.pointLocation = 0;
            ++parts.exp;
        } else {
            parts.pointLocation = 1;
            // Integer places left after the fraction digits are reserved; with 12 total and 2
            // fraction digits, up to 10 are left, so a cap of 5 gives pointLocation 5.
            int integerDigitsLeft = parts.tmp_totalDigits - parts.tmp_fractionDigits;
            if (integerDigitsLeft >= parts.tmp_integerMaxDigits) {
                parts.pointLocation = parts.tmp_integerMaxDigits;
            } else {
                if (parts.pointLocation < integerDigitsLeft) {
                    parts.pointLocation = integerDigitsLeft;
                }
                // Raises the point to minIntegerDigits when the exponent can pay for it, or to exp
                // + 1 when that lies between the current point and the minimum.
                if (parts.pointLocation < this.minIntegerDigits && this.minIntegerDigits <= parts.exp + 1) {
                    parts.pointLocation = this.minIntegerDigits;
                } else if (parts.pointLocation < parts.exp + 1 && parts.exp + 1 < this.minIntegerDigits) {
                    parts.pointLocation = parts.exp + 1;
                }

                if (parts.pointLocation > parts.tmp_integerMaxDigits) {
                    parts.pointLocation = parts.tmp_integerMaxDigits;
                }
            }
            // Moving the point right by pointLocation - 1 places lowers the exponent by as many;
            // 1.2345678 with exp 7 and pointLocation 5 becomes 12345.678 with exp 3.
            parts.exp -= parts.pointLocation - 1;
        }

        if (parts.mantissa == 0.0) {
            return;
        }
        this.roundMantissa(parts);

        if (parts.mantissa < 10.0) {
            return;
        }
        parts.mantissa /= 10.0;
        ++parts.exp;
    }

    /**
     * Values with exponent 1 to 9 print in plain notation with up to ten integer digits; others
     * keep one digit before the point and an exponent.
     */
    private void adjustPointLocation(DoubleFormatParts parts) {
        if (parts.exp > 0 && parts.exp < 10) {
            parts.pointLocation = parts.exp + 1;
            parts.exp = 0;
        } else {
            parts.pointLocation = 1;
        }
        if (parts.mantissa == 0.0) {
            return;
        }
        this.roundMantissa(parts);
        if (parts.mantissa < 10.0) {
            return;
        }
        parts.mantissa /= 10.0;
        if (parts.exp != 0) {
            ++parts.exp;
            return;
        }
        // A carry that would make an eleventh integer digit switches to exponent form, so
        // 9999999999.9 rounds to 1E10.
        if (parts.pointLocation == 10) {
            parts.exp = parts.pointLocation;
            parts.pointLocation = 1;
            return;
        }

        ++parts.pointLocation;
    }

    /**
     * Clamps exp into the configured range and moves the point by the overflow; exp -3 with
     * minExponent 0 gives pointLocation -2, and exp 5 with maxExponent 2 gives pointLocation 4.
     */
    private void adjustForExpRange(DoubleFormatParts parts) {
        // The integer cap is lifted here so that shifted points are limited only by the total
        // budget.
        parts.tmp_integerMaxDigits = parts.tmp_totalDigits;
        if (parts.exp < this.minExponent) {
            parts.pointLocation = 1 - (this.minExponent - parts.exp);
            parts.exp = this.minExponent;
        } else {
            if (parts.exp <= this.maxExponent) {
                parts.pointLocation = 1;
            } else {
                parts.pointLocation = 1 + (parts.exp - this.maxExponent);
                parts.exp = this.maxExponent;
            }
        }
        if (parts.mantissa == 0.0) {
            return;
        }
        this.roundMantissa(parts);
        if (parts.mantissa < 10.0) {
            return;
        }
        parts.mantissa /= 10.0;
        // Once exp equals maxExponent, a rounding carry must move the point instead.
        if (parts.exp != this.maxExponent) {
            ++parts.exp;
            return;
        }

        ++parts.pointLocation;
    }

    private void decompose(double value, DoubleFormatParts parts) {
        if (value < 0.0) {
            parts.sign = -1;
            value = -value;
        } else {
            parts.sign = 1;
        }

        if (value == 0.0) {
            parts.mantissa = 0.0;
            parts.exp = 0;
            // negative zero keeps its sign
            long bitsLong = Double.doubleToLongBits(value);
            // -0.0 is not less than 0.0, so the first branch gave it sign 1; only its bit pattern
            // tells it apart.
            if (bitsLong == Long.MIN_VALUE) {
                parts.sign = -1;
            } else {
                parts.sign = 1;
            }
            return;
        }
        if (value < 1.0) {
            parts.exp = NumericMath.intLog10(value);
            parts.mantissa = value / Math.pow(10.0, parts.exp);
            return;
        }
        // Values in [1,10) are already normalized, so no logarithm or division is needed.
        if (value < 10.0) {
            parts.mantissa = value;
            parts.exp = 0;
            return;
        }
        // Other magnitudes are divided by ten to the power of NumericMath.intLog10(value) to
        // normalize the mantissa.
        parts.exp = NumericMath.intLog10(value);
        parts.mantissa = value / Math.pow(10.0, parts.exp);
    }
}
