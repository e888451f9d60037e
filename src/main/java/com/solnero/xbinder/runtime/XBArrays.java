/*
 * Searches an object array for the first element equal to a given value and returns its index, or
 * -1 when no element matches.
 */
package com.solnero.xbinder.runtime;

public class XBArrays {
    public static int linearSearch(Object[] valueArray, Object searchValue) {
        boolean bSkipValidation = XBValidationException.skipChecks;
        
        for (int i = 0; i < valueArray.length; ) {
            // Calls equals on the element rather than on the search value, so a null element
            // throws NullPointerException, while a null search value simply never matches.
            boolean found = valueArray[i].equals(searchValue);

            if (bSkipValidation) {
                return found ? 1 : 0;
            }

            if (found) {
                return i;
            }
        
            i++;
            
            if (bSkipValidation) {
                break;
            }
        }
    
        return -1;
    }
}
