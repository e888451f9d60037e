package com.solnero.xbinder.runtime;

import java.util.Comparator;

/**
 * Orders XBAttributeBase objects by namespace URI, then by name. Any other element type fails with
 * ClassCastException.
 */
class AttributeOrderComparator implements Comparator
{
    //--------------------------------------------------------------------------
    //  constructor(s)
    //--------------------------------------------------------------------------

    /**
     * Constructs an AttributeOrderComparator object.
     */
    private AttributeOrderComparator()
    {
    }

    //--------------------------------------------------------------------------
    //  interface Comparator
    //--------------------------------------------------------------------------

    /**
     * Compares two attributes by namespace URI, then by name.
     * 
     * @param object1 first input
     * @param object2 second input
     * 
     * @return result of compare
     */
    public int compare(Object object1, Object object2)
    {
        XBAttributeBase t1 = (XBAttributeBase)object1,
                        t2 = (XBAttributeBase)object2;

        // A null URI or null name throws NullPointerException. Names are compared only when URIs
        // are equal.
        int result = t1.getNsUri().compareTo(t2.getNsUri());
        if ( result != 0 ) {
            return result;
        }
        return t1.getName().compareTo(t2.getName());
    }
}
