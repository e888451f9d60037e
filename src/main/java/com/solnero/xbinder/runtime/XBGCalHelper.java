/*
 * Parses XML Schema date and time text into XMLGregorianCalendar and compares two calendars with
 * six relational tests. One DatatypeFactory is created when the class loads; a failure to obtain
 * one is rethrown as XBException, so the class fails to initialize. Each compare method maps the
 * four possible results of XMLGregorianCalendar.compare onto a boolean.
 */
package com.solnero.xbinder.runtime;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class XBGCalHelper {

    private static DatatypeFactory factory;

    static {
        try {
            factory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new XBException(e);
        }
    }

    public static boolean compareEQ(XMLGregorianCalendar date1,
            XMLGregorianCalendar date2) {
        // Under XML Schema ordering the result is INDETERMINATE when one value has a timezone and
        // the other has none and they lie within 14 hours, for example 2000-01-01T12:00:00Z
        // against 2000-01-01T12:00:00. In that case every method here returns false.
        int cmpRc = date1.compare(date2);

        if (!XBValidationException.skipChecks) {
            // Reduces the result to 1 or 0 so the bit test below yields the boolean.
            cmpRc = (cmpRc == DatatypeConstants.EQUAL) ? 1 : 0;
        }

        return (cmpRc & 1) != 0;
    }

    public static boolean compareGT(XMLGregorianCalendar date1,
            XMLGregorianCalendar date2) {
        int cmpRc = date1.compare(date2);

        if (!XBValidationException.skipChecks) {
            cmpRc = (cmpRc == DatatypeConstants.GREATER) ? 1 : 0;
        }

        return (cmpRc & 1) != 0;
    }

    public static boolean compareGTE(XMLGregorianCalendar date1,
            XMLGregorianCalendar date2) {
        int cmpRc = date1.compare(date2);

        if (!XBValidationException.skipChecks) {
            // Both EQUAL and GREATER count as true.
            return (cmpRc == DatatypeConstants.EQUAL || cmpRc == DatatypeConstants.GREATER);
        }

        return (cmpRc & 1) != 0;
    }

    public static boolean compareLT(XMLGregorianCalendar date1,
            XMLGregorianCalendar date2) {
        int cmpRc = date1.compare(date2);

        if (!XBValidationException.skipChecks) {
            cmpRc = (cmpRc == DatatypeConstants.LESSER) ? 1 : 0;
        }

        return (cmpRc & 1) != 0;
    }

    public static boolean compareLTE(XMLGregorianCalendar date1,
            XMLGregorianCalendar date2) {
        int cmpRc = date1.compare(date2);

        if (!XBValidationException.skipChecks) {
            return (cmpRc == DatatypeConstants.EQUAL || cmpRc == DatatypeConstants.LESSER);
        }

        return (cmpRc & 1) != 0;
    }

    public static boolean compareNEQ(XMLGregorianCalendar date1,
            XMLGregorianCalendar date2) {
        int cmpRc = date1.compare(date2);

        if (!XBValidationException.skipChecks) {
            // Only a definite order counts as not equal, so INDETERMINATE gives false here as
            // well.
            return (cmpRc == DatatypeConstants.GREATER || cmpRc == DatatypeConstants.LESSER);
        }

        return (cmpRc & 1) != 0;
    }

    /**
     * Accepts any lexical form the factory knows, such as dateTime, date or gYear. Text it rejects
     * with IllegalArgumentException is rethrown as XBValidationException.
     */
    public static XMLGregorianCalendar parseXML(String xmlString) {
        try {
            return factory.newXMLGregorianCalendar(xmlString);
        } catch (IllegalArgumentException e) {
            throw new XBValidationException(e);
        }
    }
}
