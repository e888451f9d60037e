/*
 * Orders XBAttributeBase objects by namespace URI and then by name, using String.compareTo. For
 * example, ("urn:a","z") sorts before ("urn:b","a"). Objects of any other type fail the cast.
 */
package com.solnero.xbinder.runtime;

import java.util.Comparator;

class AttributeComparator implements Comparator
{
    private AttributeComparator() { }

    // order by namespace, then name
    public int compare(Object o1, Object o2)
    {
        XBAttributeBase attrib1 = (XBAttributeBase)o1;
        XBAttributeBase attrib2 = (XBAttributeBase)o2;

        int result;
        result = attrib1.getNsUri().compareTo(attrib2.getNsUri());
        if (result == 0)
            result = attrib1.getName().compareTo(attrib2.getName());

        return result;
    }

    AttributeComparator(ConstructorMarker marker)
    {
        this();
    }
}
