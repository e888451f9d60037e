/*
 * Tests the value helpers of the runtime. These are hexBinary coding and the XBUtil hex dumps,
 * XBByteArray growth and ordering, and XBDoubleFormat output. The rest check the ordering of
 * durations and date-times, qualified-name parsing and lookup, chained pattern facets and linear
 * search.
 */
package com.solnero.xbinder.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import org.junit.jupiter.api.Test;

class ValuesTest {

    @Test
    void hexBinaryByteBuffersAndHexStrings() {
        // Decoding skips whitespace between digit pairs and accepts lower-case digits, while
        // encoding writes upper case.
        XBByteArray b = XBHexBinary.decodeXML("0a FF\n");
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, b.toArray());
        assertEquals("0AFF", XBHexBinary.encodeXMLToString(b));
        StringWriter w = new StringWriter();
        XBHexBinary.encodeXMLToStream(b, w);
        assertEquals("0AFF", w.toString());
        XBByteArray into = new XBByteArray(new byte[] {1, 2, 3});
        // The two-argument decode replaces all three old bytes and returns the array it was given.
        assertSame(into, XBHexBinary.decodeXML("7f", into));
        assertArrayEquals(new byte[] {0x7f}, into.toArray());
        // An odd number of digits and a non-hex character are both rejected.
        assertThrows(XBValidationException.class, () -> XBHexBinary.decodeXML("abc"));
        assertThrows(XBValidationException.class, () -> XBHexBinary.decodeXML("0g"));
        // Byte -1 prints as ff, not sign-extended, and 5 is padded to 05. The range dump puts a
        // space after every byte, the last one included.
        assertEquals("ff", XBUtil.toHexString((byte) -1));
        assertEquals("05", XBUtil.toHexString((byte) 5));
        assertEquals("0a ff ", XBUtil.toHexString(new byte[] {0x0a, (byte) 0xff}, 0, 2));
    }

    @Test
    void byteArrayGrowsAndCompares() {
        // The initial capacity of 1 has to grow when the second byte is added.
        XBByteArray a = new XBByteArray(1);
        a.add((byte) 1);
        a.add((byte) 2);
        assertEquals(2, a.size());
        assertEquals(2, a.get(1));
        // Reading at index size throws, whatever spare capacity the array has.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> a.get(2));
        XBByteArray abc = new XBByteArray(new byte[] {1, 2, 3});
        XBByteArray ab5 = new XBByteArray(new byte[] {1, 5});
        // The sign orders by the first byte that differs, and a shorter prefix sorts first. The
        // assertions also pin the exact magnitudes.
        assertEquals(-3, a.compareTo(abc));
        assertEquals(3, abc.compareTo(a));
        assertEquals(-2, abc.compareTo(ab5));
        assertEquals(2, ab5.compareTo(abc));
        assertEquals(0, a.compareTo(a.clone()));
        // initialize sets the size to n filled with zeros and discards earlier contents, including
        // the 7 added in between.
        a.initialize(2);
        assertArrayEquals(new byte[] {0, 0}, a.toArray());
        a.add((byte) 7);
        a.initialize(5);
        assertArrayEquals(new byte[5], a.toArray());
        a.ensureCapacity(100, 0);
        assertEquals(0, a.size());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> a.ensureCapacity(10, 3));
    }

    @Test
    void formatsDoublesAndFloats() {
        XBDoubleFormat f = new XBDoubleFormat();
        // The default format writes 1234.5 plainly, 0.001 as 1E-3, and whole numbers with no ".0".
        // The float 1.1f prints as 1.1 rather than the digits of its widened double value.
        assertEquals("1234.5", f.format(1234.5));
        assertEquals("1E-3", f.format(0.001));
        assertEquals("-2", f.format(-2.0));
        assertEquals("1.1", f.format(1.1f));
        // With this configuration, 3.14159 rounds to +3.14, 2.0 is padded to +2.00, and -0.5 keeps
        // its zero as -0.50.
        XBDoubleFormat fixed = new XBDoubleFormat(-1, 2, 2, -1, 1, 'E', -32768, 32767, 0, true, true, false, false);
        assertEquals("+3.14", fixed.format(3.14159));
        assertEquals("+2.00", fixed.format(2.0));
        assertEquals("-0.50", fixed.format(-0.5));
        // With this configuration there are four significant digits in exponent form, so 1234.5678
        // rounds to 1.235E+03. The exponent always has a sign and two digits, as 5E+00 shows.
        XBDoubleFormat exp = new XBDoubleFormat(4, -1, 0, -1, 1, 'E', -32768, 32767, 2, false, false, true, true);
        assertEquals("1.235E+03", exp.format(1234.5678));
        assertEquals("5E+00", exp.format(5.0));
        // This configuration, with 0 as its first argument, is rejected at construction.
        assertThrows(IllegalArgumentException.class,
                () -> new XBDoubleFormat(0, -1, 0, -1, 1, 'E', -32768, 32767, 0, false, false, false, false));
    }

    @Test
    void durationsCompare() {
        Duration day = XBDurationHelper.parseXML("P1D");
        Duration hours = XBDurationHelper.parseXML("PT23H");
        assertTrue(XBDurationHelper.compareGT(day, hours));
        assertTrue(XBDurationHelper.compareGTE(day, hours));
        assertTrue(XBDurationHelper.compareLT(hours, day));
        // P1D and PT24H are equal, so LTE holds.
        assertTrue(XBDurationHelper.compareLTE(day, XBDurationHelper.parseXML("PT24H")));
        assertTrue(XBDurationHelper.compareEQ(day, XBDurationHelper.parseXML("P1D")));
        assertTrue(XBDurationHelper.compareNEQ(day, hours));
        // A month is 28 to 31 days, so P1M and P30D have no fixed order, and EQ, NEQ and LTE all
        // return false.
        Duration month = XBDurationHelper.parseXML("P1M");
        Duration days = XBDurationHelper.parseXML("P30D");
        assertFalse(XBDurationHelper.compareNEQ(month, days));
        assertFalse(XBDurationHelper.compareEQ(month, days));
        assertFalse(XBDurationHelper.compareLTE(month, days));
        // A duration without the leading P is rejected.
        assertThrows(XBValidationException.class, () -> XBDurationHelper.parseXML("1D"));
    }

    @Test
    void datesCompare() {
        XMLGregorianCalendar noon = XBGCalHelper.parseXML("2000-01-01T12:00:00Z");
        XMLGregorianCalendar later = XBGCalHelper.parseXML("2000-01-02");
        assertTrue(XBGCalHelper.compareLT(XBGCalHelper.parseXML("2000-01-01Z"), XBGCalHelper.parseXML("2000-01-02Z")));
        assertTrue(XBGCalHelper.compareGT(noon, XBGCalHelper.parseXML("2000-01-01T11:00:00Z")));
        // Once the offsets are normalised, 13:00+01:00 is the same instant as 12:00Z.
        assertTrue(XBGCalHelper.compareEQ(noon, XBGCalHelper.parseXML("2000-01-01T13:00:00+01:00")));
        assertTrue(XBGCalHelper.compareGTE(noon, noon));
        assertTrue(XBGCalHelper.compareLTE(noon, noon));
        // A time with no timezone has no fixed order against noon Z, so EQ and NEQ are both false.
        XMLGregorianCalendar local = XBGCalHelper.parseXML("2000-01-01T12:00:00");
        assertFalse(XBGCalHelper.compareEQ(noon, local));
        assertFalse(XBGCalHelper.compareNEQ(noon, local));
        assertNotNull(later);
        assertThrows(XBValidationException.class, () -> XBGCalHelper.parseXML("not a date"));
    }

    @Test
    void qualifiedNames() {
        // The name is split at the colon. toString leaves out the prefix and shows only the local
        // name until a namespace URI is set, and after that it shows {uri}local.
        XBQName q = new XBQName("xs:int");
        assertEquals("xs", q.getPrefix());
        assertEquals("int", q.getLocalName());
        assertFalse(q.isNamespaceUriAssigned());
        assertEquals("int", q.toString());
        q.setNamespaceUri("urn:x");
        assertEquals("{urn:x}int", q.toString());
        assertEquals("", new XBQName("plain").getPrefix());
        // An empty prefix, an empty local part or an empty string is rejected.
        assertThrows(IllegalArgumentException.class, () -> new XBQName("p:"));
        assertThrows(IllegalArgumentException.class, () -> new XBQName(":a"));
        assertThrows(IllegalArgumentException.class, () -> new XBQName(""));
        // Built with three arguments, the name counts as having a namespace assigned even when the
        // URI is null.
        assertTrue(new XBQName(null, "a", null).isNamespaceUriAssigned());
        QName[] names = {new QName("urn:x", "a"), new QName("b"), new QName("urn:x", "b")};
        // A null namespace matches a name that has no namespace.
        assertTrue(XBQualifiedName.namesMatch(names[1], null, "b"));
        assertFalse(XBQualifiedName.namesMatch(names[0], "urn:y", "a"));
        // searchArray returns the index of the matching entry. "" matches QName("b"), which has no
        // namespace, and a missing name gives -1.
        assertEquals(2, XBQualifiedName.searchArray(names, "urn:x", "b"));
        assertEquals(1, XBQualifiedName.searchArray(names, "", "b"));
        assertEquals(-1, XBQualifiedName.searchArray(names, "urn:x", "c"));
        assertEquals("a", XBQualifiedName.toString("", "a"));
    }

    @Test
    void chainedPatternFacets() {
        // A value has to match at least one pattern of first and also pass the validator it is
        // chained to. So "abcd" fits [a-z]+ but fails .{1,3}, while "ab1" fits neither pattern of
        // first. A validator with no patterns rejects everything.
        XBPatternValidator last = new XBPatternValidator();
        last.addPattern(".{1,3}");
        XBPatternValidator first = new XBPatternValidator(last);
        first.addPattern("[0-9]+");
        first.addPattern("[a-z]+");
        first.validate("abc");
        first.validate("12");
        assertThrows(XBPatternViolation.class, () -> first.validate("abcd"));
        XBPatternViolation e = assertThrows(XBPatternViolation.class, () -> first.validate("ab1"));
        assertEquals("'ab1' does not match any of the pattern facets", e.getMessage());
        assertThrows(XBPatternViolation.class, () -> new XBPatternValidator().validate("x"));
    }

    @Test
    void linearSearch() {
        Object[] values = {"a", "b", "b"};
        // The first match is returned, so the result is 1 and not 2. Searching for null gives -1
        // instead of throwing.
        assertEquals(1, XBArrays.linearSearch(values, "b"));
        assertEquals(-1, XBArrays.linearSearch(values, "c"));
        assertEquals(-1, XBArrays.linearSearch(values, null));
    }
}
