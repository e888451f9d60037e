/*
 * Tests how XBSimpleType parses and formats XML Schema lexical forms: boolean, decimal, double,
 * float, long, base64Binary and whitespace-normalised strings. It also tests the digit facets on
 * decimals. Calls that the runtime refuses are checked through assertLicenceRefused, which
 * NamespaceTest also uses.
 */
package com.solnero.xbinder.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class SimpleTypeTest {

    /**
     * Passes only if the call throws an XBException whose message starts with the licence text.
     * Any other exception type or message fails the test.
     */
    static void assertLicenceRefused(Runnable call) {
        XBException e = assertThrows(XBException.class, call::run);
        assertTrue(e.getMessage().startsWith("Evaluation license has expired."));
    }

    @Test
    void parsesBooleanDecimalDoubleFloatAndLong() {
        assertTrue(XBSimpleType.parseBoolean("1"));
        assertFalse(XBSimpleType.parseBoolean("false"));
        // Boolean parsing is case-sensitive, so "True" is rejected while "1" and "false" are
        // accepted.
        assertThrows(XBValidationException.class, () -> XBSimpleType.parseBoolean("True"));
        assertEquals(new BigDecimal("-12.50"), XBSimpleType.parseDecimal("-12.50"));
        // The decimal form has no exponent, and an empty string is rejected.
        assertThrows(XBValidationException.class, () -> XBSimpleType.parseDecimal("1.5E3"));
        assertThrows(XBValidationException.class, () -> XBSimpleType.parseDecimal(""));
        // Double and float accept an exponent, INF with or without a sign, NaN, and a fraction
        // with no leading zero such as ".5".
        assertEquals(150.0, XBSimpleType.parseDouble("1.5e2"));
        assertEquals(Double.NEGATIVE_INFINITY, XBSimpleType.parseDouble("-INF"));
        assertTrue(Double.isNaN(XBSimpleType.parseDouble("NaN")));
        assertEquals(Float.POSITIVE_INFINITY, XBSimpleType.parseFloat("+INF"));
        assertEquals(0.5f, XBSimpleType.parseFloat(".5"));
        // Long.MIN_VALUE parses even though its magnitude is one more than Long.MAX_VALUE, and a
        // leading plus sign is allowed.
        assertEquals(Long.MIN_VALUE, XBSimpleType.parseLong("-9223372036854775808"));
        assertEquals(12L, XBSimpleType.parseLong("+12"));
    }

    @Test
    void doubleRejectsFormsJavaAccepts() {
        // Both parsers reject each of these: the Java spellings, a signed NaN, d and f suffixes,
        // hex notation, surrounding spaces, and the malformed INFX and 1e.
        for (String s : new String[] {"Infinity", "-NaN", "1.0d", "2f", "0x1p3", " 1", "1 ", "INFX", "1e"}) {
            assertThrows(XBNumberFormatException.class, () -> XBSimpleType.parseDouble(s), s);
            assertThrows(XBNumberFormatException.class, () -> XBSimpleType.parseFloat(s), s);
        }
    }

    @Test
    void longRejectsOverflowSignsAndEmpty() {
        // One past each end of the long range overflows and is rejected.
        assertThrows(XBNumberFormatException.class, () -> XBSimpleType.parseLong("9223372036854775808"));
        assertThrows(XBNumberFormatException.class, () -> XBSimpleType.parseLong("-9223372036854775809"));
        assertThrows(XBNumberFormatException.class, () -> XBSimpleType.parseLong("1-2"));
        XBNumberFormatException e = assertThrows(XBNumberFormatException.class, () -> XBSimpleType.parseLong(""));
        assertEquals("Empty string.", e.getMessage());
        // A sign with no digits is rejected, whether it reaches LongParser through parseLong or
        // directly.
        assertThrows(XBNumberFormatException.class, () -> XBSimpleType.parseLong("-"));
        assertThrows(XBNumberFormatException.class, () -> LongParser.getValueAsLong("+"));
    }

    @Test
    void decimalDigitFacets() {
        // The arguments are totalDigits and then fractionDigits. 123.45 has exactly 5 digits with
        // 2 of them in the fraction, so it passes right at both limits.
        assertEquals(new BigDecimal("123.45"), XBSimpleType.parseDecimalAndValidate("123.45", 5, 2));
        // Leading zeros and trailing fraction zeros do not count: 7.25 has 3 digits, 2 of them in
        // the fraction. The returned value still keeps its scale of 4.
        assertEquals(new BigDecimal("7.2500"), XBSimpleType.parseDecimalAndValidate("+007.2500", 3, 2));
        assertThrows(XBFractionDigitsVioException.class, () -> XBSimpleType.parseDecimalAndValidate("123.456", 6, 2));
        assertThrows(XBTotalDigitsVioException.class, () -> XBSimpleType.parseDecimalAndValidate("123.45", 4, 2));
        // A totalDigits of 0 and a fractionDigits of -1 switch off both checks.
        assertEquals(new BigDecimal("123.456"), XBSimpleType.parseDecimalAndValidate("123.456", 0, -1));
        assertEquals(BigDecimal.ZERO, XBSimpleType.parseDecimalAndValidate("0", 1, 0));
    }

    @Test
    void formatsDecimals() {
        // The output is always plain, never exponent form, and trailing fraction zeros are
        // dropped: 1.2E+3 becomes 1200.
        assertEquals("12.5", XBSimpleType.formatDecimal(new BigDecimal("12.500")));
        assertEquals("3", XBSimpleType.formatDecimal(new BigDecimal("3.00")));
        assertEquals("1200", XBSimpleType.formatDecimal(new BigDecimal("1.2E+3")));
        BigDecimal v = new BigDecimal("666.110");
        assertEquals("666.11", XBSimpleType.formatDecimal(v, 5, 2, 0, 0, false, false, false));
        // Here 3 keeps the three fraction digits and the first true adds the plus sign.
        assertEquals("+666.110", XBSimpleType.formatDecimal(v, -1, -1, 3, 0, true, false, false));
        // A totalDigits of 4 rounds 666.110 to 666.1.
        assertEquals("666.1", XBSimpleType.formatDecimal(v, 4, -1, 0, 0, false, false, false));
    }

    @Test
    void decimalFormatPaddingRoundingAndLimits() {
        // With 0 integer digits no leading zero is written, which gives ".5". Requiring 3 integer
        // digits gives "000.5".
        assertEquals(".5", XBSimpleType.formatDecimal(new BigDecimal("0.5"), -1, -1, 0, 0, false, false, false));
        assertEquals("000.5", XBSimpleType.formatDecimal(new BigDecimal("0.5"), -1, -1, 0, 3, false, false, false));
        assertEquals("-.5", XBSimpleType.formatDecimal(new BigDecimal("-0.5"), -1, -1, 0, 0, false, false, false));
        // The fourth argument pads the fraction, so 5 becomes 5.00.
        assertEquals("5.00", XBSimpleType.formatDecimal(new BigDecimal("5"), -1, -1, 2, 1, false, false, false));
        // The second flag forces the decimal point even when there is no fraction.
        assertEquals("5.", XBSimpleType.formatDecimal(new BigDecimal("5"), -1, -1, 0, 1, false, true, false));
        // With one fraction digit, 9.96 rounds to 10.0, and the dropped zero leaves "10".
        assertEquals("10", XBSimpleType.formatDecimal(new BigDecimal("9.96"), -1, 1, 0, 1, false, false, false));
        // The five integer digits are more than totalDigits 3, but only the fraction is rounded
        // away, giving 12346. The last flag turns this case into a totalDigits violation instead.
        assertEquals("12346", XBSimpleType.formatDecimal(new BigDecimal("12345.6"), 3, -1, 0, 1, false, false, false));
        assertThrows(XBTotalDigitsVioException.class,
                () -> XBSimpleType.formatDecimal(new BigDecimal("12345.6"), 3, -1, 0, 1, false, false, true));
    }

    @Test
    void intShortAndByteAreBehindTheLicence() {
        // Parsing int, short and byte is refused.
        assertLicenceRefused(() -> XBSimpleType.parseInteger("5"));
        assertLicenceRefused(() -> XBSimpleType.parseShort("5"));
        assertLicenceRefused(() -> XBSimpleType.parseByte("5"));
    }

    @Test
    void base64BinaryRoundTrip() {
        XBByteArray hello = new XBByteArray("hello".getBytes());
        // Five bytes make one full group of three plus a remainder of two, so the result is 8
        // characters ending in a single pad.
        assertEquals("aGVsbG8=", XBSimpleType.formatBase64BinaryToString(hello));
        StringWriter w = new StringWriter();
        XBSimpleType.formatBase64BinaryToStream(hello, w);
        assertEquals("aGVsbG8=", w.toString());
        // A newline inside the data is skipped, while "$" is rejected.
        assertArrayEquals("hello".getBytes(), XBSimpleType.parseBase64Binary("aGVs\nbG8=").toArray());
        assertThrows(XBValidationException.class, () -> XBSimpleType.parseBase64Binary("aGV$"));
    }

    @Test
    void base64StreamMatchesStringForEverySize() {
        // Sizes 0 to 7 cover the empty case and every remainder modulo 3, so the streamed text is
        // compared with the one-shot text for full groups, both padded endings and the empty case.
        for (int n = 0; n <= 7; n++) {
            XBByteArray b = new XBByteArray(8);
            // The values run from -100 to 122, so both negative and positive bytes are encoded.
            for (int i = 0; i < n; i++) b.add((byte) (i * 37 - 100));
            StringWriter w = new StringWriter();
            XBSimpleType.formatBase64BinaryToStream(b, w);
            assertEquals(XBSimpleType.formatBase64BinaryToString(b), w.toString(), "size " + n);
            // into starts with nine bytes, more than any decoded result here. The test therefore
            // shows that decoding replaces the old contents and returns the same instance, with
            // the surrounding space, CR and tab skipped.
            XBByteArray into = new XBByteArray(new byte[] {9, 9, 9, 9, 9, 9, 9, 9, 9});
            assertSame(into, XBSimpleType.parseBase64Binary(" " + w + "\r\t", into));
            assertArrayEquals(b.toArray(), into.toArray());
        }
    }

    @Test
    void whitespaceAndLists() {
        // Each tab, CR and LF becomes one space with no merging, so CR LF becomes two spaces.
        assertEquals("a b  c", XBSimpleType.whitespaceReplace("a\tb\r\nc"));
        assertEquals("a b", XBSimpleType.whitespaceCollapse("  a \t b  "));
        // Only spaces separate items: the tab stays inside "b\tc", the trailing space adds no
        // empty item, and an all-space string gives none.
        assertArrayEquals(new String[] {"a", "b\tc"}, XBSimpleType.splitList("a  b\tc "));
        assertEquals(0, XBSimpleType.splitList("   ").length);
    }

    @Test
    void whitespaceCollapseStates() {
        String plain = "a b";
        // When nothing needs changing, the same String instance comes back.
        assertSame(plain, XBSimpleType.whitespaceCollapse(plain));
        String noTabs = "ab";
        assertSame(noTabs, XBSimpleType.whitespaceReplace(noTabs));
        assertEquals("a b", XBSimpleType.whitespaceCollapse("a b "));
        assertEquals("a b", XBSimpleType.whitespaceCollapse("a  b"));
        assertEquals("a b", XBSimpleType.whitespaceCollapse("a\tb"));
        assertEquals("a b", XBSimpleType.whitespaceCollapse("a b\t\n"));
        assertEquals("x", XBSimpleType.whitespaceCollapse("  x "));
        // Input that is all whitespace, or empty, collapses to "".
        assertEquals("", XBSimpleType.whitespaceCollapse("   "));
        assertEquals("", XBSimpleType.whitespaceCollapse(""));
    }
}
