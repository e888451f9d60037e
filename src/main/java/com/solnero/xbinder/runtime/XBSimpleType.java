/*
 * Converts between XML Schema simple-type text and Java values using static methods that share
 * only constants. The parsers check the text themselves (signs, exponents, special float names,
 * digit counts) before or instead of library parsing, and report failures as XBValidationException
 * or XBNumberFormatException. The formatters produce decimal text under digit and padding limits,
 * and base64 through the Base64 helper. List splitting and the whitespace replace and collapse
 * routines apply the XSD whitespace rules. The collapse routine is a small state machine that
 * returns the input unchanged when nothing needs to change.
 */
package com.solnero.xbinder.runtime;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Helper functions to parse and format xsd simple types
 */
public class XBSimpleType {

    private static final int maxIntDiv10 = Integer.MAX_VALUE / 10;

    private static final long maxLongDiv10 = Long.MAX_VALUE / 10;

    /**
     * Encodes only the first b.size() bytes of the internal array, not the whole array.
     */
    public static String formatBase64BinaryToString(XBByteArray b) {
        return Base64.encodeBytes(b.internalArray(), 0, b.size());
    }

    public static void formatBase64BinaryToStream(XBByteArray b, Writer w) {
        try {
            // Streams the bytes through a Base64 encoding stream wrapped around the writer, whose
            // close writes the last group; the checked IOException is rethrown as XBException.
            Base64.EncoderOutputStream out = new Base64.EncoderOutputStream(w);
            b.writeToStream(out);
            out.close();
        } catch (IOException e) {
            throw new XBException(e);
        }
    }

    /**
     * Gives plain text without an exponent, drops trailing fraction zeros, and drops the point
     * when no fraction is left: 12.500 gives "12.5", 3.00 gives "3", and a scale of zero or below
     * returns toPlainString as is, so 1.2E+3 gives "1200".
     */
    public static String formatDecimal(BigDecimal b) {
        String s = b.toPlainString();
        int decs = b.scale();
        if (decs <= 0) return s;
        int l = s.length();
        int lastNonZero = l - 1;
        char last = s.charAt(lastNonZero);
        // A positive scale means the plain text contains a '.', so this backward scan stops at the
        // point at the latest.
        while (last == '0') {
            last = s.charAt(--lastNonZero);
        }
        if (last == '.') lastNonZero--;
        return s.substring(0, lastNonZero + 1);
    }
    
    
    /**
     * Formats a BigDecimal according to the given digit restrictions.
     * @param v BigDecimal value to format.
     * @param dvTotalDigits Count of total digits allowed. A value less than 1 means "unspecified".
     * @param dvFractionDigits Count of fraction digits allowed. A negative value means "unspecified".
     * @param minFractionDigits Minimum count of fraction digits; missing ones are padded with
     * zeros.
     * @param minIntegerDigits Minimum count of integer digits; missing ones are padded with zeros.
     * @param showPositiveSign Whether a non-negative value gets a leading '+'.
     * @param decimalPointAlwaysShown Whether the decimal point is written even without fraction
     * digits.
     * @param rejectIntegerOverflow Whether a value with too many integer digits is rejected.
     * @return The formatted string.
     */
    public static String formatDecimal(BigDecimal v, int dvTotalDigits, int dvFractionDigits, 
    		int minFractionDigits, int minIntegerDigits, boolean showPositiveSign,
    		boolean decimalPointAlwaysShown, boolean rejectIntegerOverflow)
    		throws XBTotalDigitsVioException {
    	
		// A negative minimum is treated as zero, meaning no padding on that side.
		if (minFractionDigits < 0) {
			minFractionDigits = 0;
		}
		if (minIntegerDigits < 0) {
			minIntegerDigits = 0;
		}
		
		// Digit counts come from precision and scale. For 666.110 the precision is 6 and the scale
		// 3, so intDigits is 3. For 0.05 the precision is 1 and the scale 2, so intDigits is 0.
		int totalDigits = v.precision();
		int fracDigits = v.scale();
		
		int intDigits = fracDigits >= totalDigits ? 0 : totalDigits - fracDigits;
		// Room left for fraction digits once the integer digits are counted, e.g. dvTotalDigits 5
		// with 666.110 gives 2; negative when the integer part alone exceeds the total.
		int allowedFracDigits = dvTotalDigits - intDigits;
		
		// truncate fraction digits to fit into both fraction digits and integer digits restrictions (if any)
		if (dvTotalDigits > 0) {
			// When the integer digits fill or exceed the total, no fraction digits remain;
			// otherwise the tighter of the two limits wins, and an unspecified fraction limit
			// takes the room that is left.
			if (allowedFracDigits <= 0) {
				dvFractionDigits = 0;
			}
			else if (dvFractionDigits < 0 || dvFractionDigits > allowedFracDigits) {
				dvFractionDigits = allowedFracDigits;
			}
		}

		// Rounds only when there are more fraction digits than allowed, e.g. 666.110 limited to 2
		// becomes 666.11 with HALF_UP. With rejectIntegerOverflow and an integer part over the
		// total, rounding is skipped so the check below sees the unrounded value.
		if (fracDigits > 0 && dvFractionDigits >= 0 && fracDigits > dvFractionDigits
				&& !(rejectIntegerOverflow && allowedFracDigits < 0)) {
			v = v.setScale(dvFractionDigits, RoundingMode.HALF_UP);
			fracDigits = dvFractionDigits;
			// Rounding can carry into a new integer digit (9.96 to one place is 10.0), so
			// precision and intDigits are recomputed.
			totalDigits = v.precision();
			intDigits = fracDigits >= totalDigits ? 0 : totalDigits - fracDigits;
		}

		// Only rejectIntegerOverflow rejects a value whose integer part exceeds the total;
		// otherwise the result is still formatted.
		if (rejectIntegerOverflow && dvTotalDigits > 0 && intDigits > dvTotalDigits) {
			throw new XBTotalDigitsVioException(v);
		}

		int leadingZeros = 0;
		int trailingZeros = 0;
		int fracLen = 0;
		// first character of the plain text to copy
		int mi = 0;

		// fracLen counts the fraction characters in the plain text; a zero or negative scale has
		// none.
		if (fracDigits > 0) {
			fracLen = fracDigits;
		}

		// Below 1 in magnitude the plain text starts with "0", which counts as one required
		// integer digit: for 0.5, minIntegerDigits 0 skips it and gives ".5", and minIntegerDigits
		// 3 prepends two zeros and gives "000.5".
		if (intDigits == 0) {
			if (minIntegerDigits == 0) {
				// skip the "0" in front of the decimal point
				mi++;
			}
			else {
				leadingZeros = minIntegerDigits - 1;
			}
		}
		else if (minIntegerDigits > intDigits) {
			// e.g. minIntegerDigits 5 with intDigits 3 prepends two zeros.
			leadingZeros = minIntegerDigits - intDigits;
		}
		if (minFractionDigits > fracLen) {
			trailingZeros = minFractionDigits - fracLen;
		}

		// The extra 2 leaves room for a sign and a decimal point.
		StringBuilder sb = new StringBuilder(leadingZeros + trailingZeros + intDigits + fracLen + 2);

		int signum = v.signum();
		// mi moves past the '-' of the plain text because the sign is written here, before any
		// leading zeros; with the "0" skipped as well, -0.5 gives "-.5".
		if (signum < 0) {
			sb.append('-');
			// the sign of the plain text is already written
			mi++;
		}
		else if (showPositiveSign) {
			sb.append('+');
		}

		while (leadingZeros > 0) {
			sb.append('0');
			leadingZeros--;
		}

		// the value as plain text, e.g. 666.110
		char[] vPlainTxt = v.toPlainString().toCharArray();
		// ma is the index of the last plain-text character to copy.
		int ma = vPlainTxt.length - 1;
		// strip trailing zeros down to the minimum fraction digits
		while (fracLen > minFractionDigits && vPlainTxt[ma] == '0') {
			// Only zeros beyond minFractionDigits are stripped: 666.110 with minFractionDigits 0
			// gives "666.11", and 5.00 loses both zeros and then the point, giving "5".
			fracLen--;
			ma--;
			if (fracLen == 0) {
				// drop the decimal point as well
				ma--;
			}
		}
		// Copies the plain text from mi through ma inclusive.
		sb.append(vPlainTxt, mi, ma + 1 - mi);
		// A point is written only when none is left in the copied text and either
		// decimalPointAlwaysShown is set or padding zeros follow: 5 with minFractionDigits 2 gives
		// "5." then "00", i.e. "5.00", while 5.1 with minFractionDigits 3 gives "5.100".
		if (fracLen == 0 && (decimalPointAlwaysShown || trailingZeros > 0)) {
			sb.append('.');
		}
		while (trailingZeros > 0) {
			sb.append('0');
			trailingZeros--;
		}

		return sb.toString();
	}

    
	public static XBByteArray parseBase64Binary(String s) {
        return parseBase64Binary(s, null);
    }

    /**
     * Decodes into the supplied array, or into a new one when b is null, and returns that same
     * array.
     */
    public static XBByteArray parseBase64Binary(String s, XBByteArray b) {
        if (b == null) b = new XBByteArray();
        Base64.decode(s, b);
        return b;
    }

    /**
     * Only these four exact forms are accepted: case matters and no whitespace is trimmed, so
     * "True" or " 1" fails.
     */
    public static boolean parseBoolean(String s) {
        if (s.equals("true") || s.equals("1")) {
            return true;
        }
        if (s.equals("false") || s.equals("0")) {
            return false;
        }
        throw new XBValidationException("'" + s + "' is not a valid value for xsd:boolean");
    }

    public static BigDecimal parseDecimal(String s) {
        // an exponent is not allowed after the decimal point or in an integer value
        for (int i = s.length() - 1; i >= 0; i--) {
            // The scan runs backward and stops at the last '.', so an 'E' in front of a point is
            // left to the BigDecimal constructor.
            char c = s.charAt(i);
            if (c == 'E' || c == 'e') {
                throw new XBValidationException("'" + s + "' is not a valid value for xsd:decimal");
            }
            if (c == '.') {
                break;
            }
        }
        try {
            // Malformed text, including the empty string, makes BigDecimal throw
            // NumberFormatException, which is wrapped as XBValidationException.
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new XBValidationException(e);
        }
    }

    /**
     * Parsing first makes malformed text fail before any digits are counted; the counting then
     * works on the original text, not the BigDecimal.
     */
    public static BigDecimal parseDecimalAndValidate(String s, int totalDigits, int fracDigits) {
        BigDecimal d = parseDecimal(s);
        checkDecimalDigits(s, totalDigits, fracDigits, d);
        return d;
    }

    /**
     * Counts significant digits from the text. For "+007.2500" the skip consumes "+00", the
     * integer part counts "7", and the fraction "2500" counts 2 once its trailing zeros are
     * ignored, so the total is 3. The fraction limit is checked first; a negative fracDigits or a
     * totalDigits below 1 switches that check off.
     */
    private static void checkDecimalDigits(String s, int totalDigits, int fracDigits, BigDecimal d) {
        int intPart = 0;
        int fracPart = 0;
        int endPos = s.length() - 1;
        int startPos = 0;
        char c = s.charAt(startPos);

        // skip signs and leading zeros
        while (c == '0' || c == '+' || c == '-') {
            startPos++;
            if (startPos > endPos) break;
            c = s.charAt(startPos);
        }

        // The loop leaves c on the first non-digit, or on the last digit when the text ends, so
        // the point test below fails for text without a fraction.
        while (startPos <= endPos && c >= '0' && c <= '9') {
            intPart++;
            startPos++;
            if (startPos > endPos) break;
            c = s.charAt(startPos);
        }

        if (c == '.') {
            int zeroCheckStartPos = startPos + 1;
            int i = endPos;
            // trailing zeros of the fraction do not count
            while (s.charAt(i) == '0') {
                i--;
            }
            if (i >= zeroCheckStartPos) fracPart = i - zeroCheckStartPos + 1;
        }
        int realDigitsNumber = intPart + fracPart;
        if (fracDigits >= 0 && fracPart > fracDigits)
            throw new XBFractionDigitsVioException(d);
        if (totalDigits < 1)
            return;
        if (realDigitsNumber > totalDigits)
            throw new XBTotalDigitsVioException(d);
    }

    /**
     * Handles the XSD names INF, +INF, -INF and unsigned NaN itself. Then it rejects forms that
     * Double.parseDouble would accept, such as "Infinity", the suffix in "1.0d", trailing
     * whitespace and hex notation. An empty string or a lone sign fails in charAt with
     * StringIndexOutOfBoundsException.
     */
    public static double parseDouble(String s) {
        boolean negative = false;
        int startPos = 0;
        char c = s.charAt(startPos);
        if (c == '+' || c == '-') {
            negative = c == '-';
            c = s.charAt(++startPos);
        }

        // A signed NaN does not enter this branch; it is rejected later because its last character
        // is not a digit.
        if (c == 'I' || (c == 'N' && startPos == 0)) {
            if (s.length() - startPos == 3) {
                if (c == 'I' && s.startsWith("NF", startPos + 1)) {
                    return negative ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
                }
                if (c == 'N' && s.startsWith("aN", 1)) {
                    return Double.NaN;
                }
            }
            throw new XBNumberFormatException(s);
        }

        // without a sign the value must start with a digit or a decimal point
        if (startPos != 1 && (c < '0' || c > '9') && c != '.')
            throw new XBNumberFormatException(s);

        // Requiring a digit or '.' at the end rules out Java type suffixes like "2f" and trailing
        // whitespace.
        char lastC = s.charAt(s.length() - 1);
        if ((lastC < '0' || lastC > '9') && lastC != '.')
            throw new XBNumberFormatException(s);

        // hexadecimal floating point notation is not allowed
        if (s.indexOf('P') >= 0 || s.indexOf('p') >= 0)
            throw new XBNumberFormatException(s);

        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new XBNumberFormatException(s);
        }
    }

    /**
     * Uses the same lexical rules as parseDouble, with float results and Float special values.
     */
    public static float parseFloat(String s) {
        boolean negative = false;
        int startPos = 0;
        char c = s.charAt(startPos);
        if (c == '+' || c == '-') {
            negative = c == '-';
            c = s.charAt(++startPos);
        }

        if (c == 'I' || (c == 'N' && startPos == 0)) {
            if (s.length() - startPos == 3) {
                if (c == 'I' && s.startsWith("NF", startPos + 1)) {
                    return negative ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
                }
                if (c == 'N' && s.startsWith("aN", 1)) {
                    return Float.NaN;
                }
            }
            throw new XBNumberFormatException(s);
        }

        // without a sign the value must start with a digit or a decimal point
        if (startPos != 1 && (c < '0' || c > '9') && c != '.')
            throw new XBNumberFormatException(s);

        char lastC = s.charAt(s.length() - 1);
        if ((lastC < '0' || lastC > '9') && lastC != '.')
            throw new XBNumberFormatException(s);

        // hexadecimal floating point notation is not allowed
        if (s.indexOf('P') >= 0 || s.indexOf('p') >= 0)
            throw new XBNumberFormatException(s);

        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            throw new XBNumberFormatException(s);
        }
    }

    /**
     * Parses the full int first, so "300" is reported as out of range instead of wrapping to a
     * byte.
     */
    public static byte parseByte(String s) {
        int intValue = parseInteger(s);
        if (intValue < Byte.MIN_VALUE || intValue > Byte.MAX_VALUE) {
            throw new XBNumberFormatException("Value out of range. Value: \"" + s + "\"");
        }
        return (byte)intValue;
    }

    public static int parseInteger(String s) {

        int len = s.length() + XBUtil.operation(14, -15);

        if (len == 0) {
            throw new XBNumberFormatException("Empty string.");
        }

        boolean negativeNumber = false;
        int digStart;

        char first = s.charAt(0);
        if (first == '-') {
            negativeNumber = true;
            digStart = 1;
        }
        else if (first >= '0' && first <= '9') {
            digStart = 0;
        }
        else if (first == '+') {
            digStart = 1;
        }
        else {
            throw new XBNumberFormatException("Illegal character. Value:\"" + s + "\"");
        }

        if (digStart == len) {
            throw new XBNumberFormatException("No digits. Value:\"" + s + "\"");
        }

        int value = 0;

        for (int i = digStart; i < len; i++) {

            char c = s.charAt(i);

            if (c < '0' || c > '9') {
                throw new XBNumberFormatException("Illegal character. Value:\"" + s + "\"");
            }

            // Testing before the multiply keeps value*10 within range: any value above 214748364
            // would pass Integer.MAX_VALUE when multiplied.
            if (value > maxIntDiv10) {
                throw new XBNumberFormatException("Value out of range. Value: \"" + s + "\"");
            }

            value = (value * 10) + (c - '0');

            // At 214748364 a last digit of 8 wraps to exactly Integer.MIN_VALUE, which is accepted
            // only as the final digit of a negative number ("-2147483648"); a 9 wraps to
            // -2147483647 and is rejected.
            if (value < 0) {
                // only the minimum value may overflow, as the last digit of a negative number
                if (negativeNumber && i == len - 1 && value == Integer.MIN_VALUE) {
                    return Integer.MIN_VALUE;
                }
                throw new XBNumberFormatException("Value out of range. Value: \"" + s + "\"");
            }
        }

        // value is non-negative here, so the negation cannot overflow.
        if (negativeNumber) {
            return -value;
        }

        return value;
    }

    /**
     * Works like parseInteger with long limits; the whole string length is used, so only an empty
     * string gets the "Empty string." error.
     */
    public static long parseLong(String s) {

        int len = s.length();

        if (len == 0) {
            throw new XBNumberFormatException("Empty string.");
        }

        boolean negativeNumber = false;
        int digStart;

        char first = s.charAt(0);
        if (first == '-') {
            negativeNumber = true;
            digStart = 1;
        }
        else if (first >= '0' && first <= '9') {
            digStart = 0;
        }
        else if (first == '+') {
            digStart = 1;
        }
        else {
            throw new XBNumberFormatException("Illegal character. Value:\"" + s + "\"");
        }

        if (digStart == len) {
            throw new XBNumberFormatException("No digits. Value:\"" + s + "\"");
        }

        long value = 0L;

        for (int i = digStart; i < len; i++) {

            char c = s.charAt(i);

            if (c < '0' || c > '9') {
                throw new XBNumberFormatException("Illegal character. Value:\"" + s + "\"");
            }

            if (value > maxLongDiv10) {
                throw new XBNumberFormatException("Value out of range. Value: \"" + s + "\"");
            }

            value = (value * 10L) + (c - '0');

            // At 922337203685477580 a last digit of 8 wraps to Long.MIN_VALUE, which is valid only
            // for "-9223372036854775808".
            if (value < 0L) {
                // only the minimum value may overflow, as the last digit of a negative number
                if (negativeNumber && i == len - 1 && value == Long.MIN_VALUE) {
                    return Long.MIN_VALUE;
                }
                throw new XBNumberFormatException("Value out of range. Value: \"" + s + "\"");
            }
        }

        if (negativeNumber) {
            return -value;
        }

        return value;
    }

    public static short parseShort(String s) {
        // Range-checked after a full int parse, like parseByte, with the limits -32768 to 32767.
        int intValue = parseInteger(s);
        if (intValue < Short.MIN_VALUE || intValue > Short.MAX_VALUE) {
            throw new XBNumberFormatException("Value out of range. Value: \"" + s + "\"");
        }
        return (short) intValue;
    }

    /**
     * Splits on the ' ' character only, so tabs and newlines stay inside tokens. Runs of spaces
     * produce no empty items: "a  b " gives ["a", "b"], and "" or "   " gives an empty array.
     */
    public static String[] splitList(String list) {

        ArrayList<String> arrayList = new ArrayList<>();

        int len = list.length();

        if (len != 0) {

            int from = 0;
            int i = 0;

            char c = list.charAt(i);

            while (true) {

                if (c == ' ') {

                    if (from < i) {
                        // There is a token item to add
                        arrayList.add(list.substring(from, i));
                    }

                    i++;

                    // The loop ends only after a space step; because the end of the string is read
                    // as a space, the last token is always added first.
                    if (i >= len) {
                        break;
                    }

                    from = i;
                    c = list.charAt(i);

                } else {

                    i++;

                    // the end of the string ends the last item like a space
                    c = i < len ? list.charAt(i) : ' ';
                }
            }

            String[] result = new String[arrayList.size()];

            arrayList.toArray(result);

            return result;
        }

        return new String[0];
    }

    /**
     * Maps each tab, LF and CR to one space while keeping the length, e.g. "a\tb" gives "a b". The
     * builder is created at the first such character with the prefix copied, so input without them
     * is returned as the same String.
     */
    public static String whitespaceReplace(String s) {

        int len = s.length();

        StringBuilder sb = null;
        char[] cArray = s.toCharArray();

        for (int i = 0; i < len; i++) {

            char c = cArray[i];

            if (c == '\t' || c == '\n' || c == '\r') {
                if (sb == null) {
                    sb = new StringBuilder(len);
                    sb.append(cArray, 0, i);
                }

                sb.append(' ');
            } else if (sb != null) {
                sb.append(c);
            }
        }

        return sb != null ? sb.toString() : s;
    }

    /**
     * States of whitespaceCollapse: the two ORIGINAL states need no builder, the others write into
     * one.
     */
    private static final byte SW_START = 0;
    private static final byte SW_RETURN_ORIGINAL = 1;
    private static final byte SW_RETURN_ORIGINAL_WO_LAST_CHAR = 2;
    private static final byte SW_IN_WHITESPACE = 3;
    private static final byte SW_IN_NORMAL = 4;
    private static final byte SW_IN_LEADING_WHITESPACE = 5;

    /**
     * Trims leading and trailing whitespace and turns each inner run into one space. As long as
     * only single spaces appear between other characters, no builder is made: "a b" is returned as
     * is, and "a b " loses only its last char. "a  b" copies "a" and then appends " b", while "  x
     * " and "   " give "x" and "".
     */
    public static String whitespaceCollapse(String s) {

        // Get the length of the input string
        int len = s.length();

        // Return an empty string (no characters)
        if (len == 0) {
            // Empty input is returned as the same instance.
            return s;
        }

        byte state = SW_START;
        StringBuilder sb = null;
        char[] cArray = s.toCharArray();

        for (int i = 0; i < len; i++) {

            char c = cArray[i];
            boolean whitespace = c == ' ' || c == '\t' || c == '\n' || c == '\r';

            switch (state) {

                // The first character decides whether leading whitespace has to be dropped, which
                // needs the builder from the start.
                case SW_START:
                    if (whitespace) {
                        // Leading whitespace is dropped
                        state = SW_IN_LEADING_WHITESPACE;
                        sb = new StringBuilder(len);
                    } else {
                        state = SW_RETURN_ORIGINAL;
                    }
                    break;

                case SW_RETURN_ORIGINAL:
                    // Nothing to collapse so far
                    if (c == ' ') {
                        // A single space is kept for now; whether it stays depends on the next
                        // character.
                        state = SW_RETURN_ORIGINAL_WO_LAST_CHAR;
                    } else if (whitespace) {
                        state = SW_IN_WHITESPACE;
                        sb = new StringBuilder(len);
                        sb.append(cArray, 0, i);
                    }
                    break;

                case SW_RETURN_ORIGINAL_WO_LAST_CHAR:
                    // The previous char was a single space
                    if (whitespace) {
                        state = SW_IN_WHITESPACE;
                        sb = new StringBuilder(len);
                        // Copies up to before the previous space, because the run is written again
                        // as one space once a non-whitespace character arrives.
                        sb.append(cArray, 0, i - 1);
                    } else {
                        state = SW_RETURN_ORIGINAL;
                    }
                    break;

                // A space is written only when a non-whitespace character follows, so trailing
                // whitespace is never appended.
                case SW_IN_WHITESPACE:
                    // Swallow whitespace
                    if (!whitespace) {
                        // Buffer the normalized whitespace and the non white-space char
                        sb.append(' ');
                        sb.append(c);
                        state = SW_IN_NORMAL;
                    }
                    break;

                case SW_IN_NORMAL:
                    if (whitespace) {
                        state = SW_IN_WHITESPACE;
                    } else {
                        // Buffer the char
                        sb.append(c);
                    }
                    break;

                case SW_IN_LEADING_WHITESPACE:
                    if (!whitespace) {
                        sb.append(c);
                        state = SW_IN_NORMAL;
                    }
                    break;

                default:
                    break;
            }
        }

        if (state == SW_RETURN_ORIGINAL) {
            // Return the original string
            return s;
        }

        // The text ended in exactly one space after a non-whitespace character.
        if (state == SW_RETURN_ORIGINAL_WO_LAST_CHAR) {
            // Remove the trailing space
            return s.substring(0, len - 1);
        }

        // Every other state owns a builder; SW_START cannot remain, because the input is not
        // empty.
        return sb.toString();

    }

}
