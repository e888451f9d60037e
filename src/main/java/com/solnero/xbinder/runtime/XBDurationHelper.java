/*
 * Parses xs:duration text and compares two javax.xml.datatype.Duration values with six relational
 * tests. One DatatypeFactory is created when the class loads; a failure to obtain one is rethrown
 * as XBException, so the class fails to initialize. Each compare method maps the four possible
 * results of Duration.compare onto a boolean.
 */
package com.solnero.xbinder.runtime;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

public class XBDurationHelper {
    private static DatatypeFactory factory;
    
    static 
    {
        try {
            factory = DatatypeFactory.newInstance();
        }
        catch (DatatypeConfigurationException e) {
            throw new XBException(e);
        }
    }
    
    public static boolean compareEQ(Duration dur1, Duration dur2) 
    {
        // Duration.compare returns LESSER, EQUAL, GREATER or INDETERMINATE. INDETERMINATE arises
        // for pairs such as P1M and P30D, whose order depends on the start date, and then all six
        // methods here return false, compareNEQ included.
        int cmpRc = dur1.compare(dur2);
        
        if (!XBValidationException.skipChecks) {
            // Reduces the result to 1 or 0 so the bit test below yields the boolean.
            cmpRc = (cmpRc == DatatypeConstants.EQUAL) ? 1 : 0;
        }
        
        return (cmpRc & 1) != 0;
    }
    
    public static boolean compareGT(Duration dur1, Duration dur2) 
    {
        int cmpRc = dur1.compare(dur2);
        
        if (!XBValidationException.skipChecks) {
            cmpRc = (cmpRc == DatatypeConstants.GREATER) ? 1 : 0;
        }
        
        return (cmpRc & 1) != 0;
    }

    public static boolean compareGTE(Duration dur1, Duration dur2) 
    {
        boolean bSkipValidation = XBValidationException.skipChecks;
        int cmpRc = dur1.compare(dur2);
        
        if (!bSkipValidation) {
            // Both EQUAL and GREATER count, so comparing P1D with P1D or with PT23H gives true.
            return (cmpRc == DatatypeConstants.EQUAL || cmpRc == DatatypeConstants.GREATER);
        }
        
        return (cmpRc & 1) != 0;
    }

    public static boolean compareLT(Duration dur1, Duration dur2) 
    {
        int cmpRc = dur1.compare(dur2);
        
        if (!XBValidationException.skipChecks) {
            cmpRc = (cmpRc == DatatypeConstants.LESSER) ? 1 : 0;
        }
        
        return (cmpRc & 1) != 0;    
    }

    public static boolean compareLTE(Duration dur1, Duration dur2) 
    {
        boolean bSkipValidation = XBValidationException.skipChecks;
        int cmpRc = dur1.compare(dur2);
        
        if (!bSkipValidation) {
            return (cmpRc == DatatypeConstants.EQUAL || cmpRc == DatatypeConstants.LESSER);
        }
        
        return (cmpRc & 1) != 0;    
    } 

    public static boolean compareNEQ(Duration dur1, Duration dur2) 
    {
        boolean bSkipValidation = XBValidationException.skipChecks;
        int cmpRc = dur1.compare(dur2);
        
        if (!bSkipValidation) {
            // Only a definite order counts as not equal, which is why INDETERMINATE gives false
            // here too.
            return (cmpRc == DatatypeConstants.GREATER || cmpRc == DatatypeConstants.LESSER);
        }
        
        return (cmpRc & 1) != 0;
    }

    /**
     * Text that is not a valid duration, such as "1D" without the leading P, makes the factory
     * throw IllegalArgumentException, which is rethrown as XBValidationException.
     */
    public static Duration parseXML(String xmlString) {
        try {
            return factory.newDuration(xmlString);
        }
        catch (IllegalArgumentException e) {
            throw new XBValidationException(e);
        }
    }
}
