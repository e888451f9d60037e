/*
 * Orders XBXmlNamespace declarations by their prefix field using String.compareTo, which compares
 * by character, so "ns10" sorts before "ns2".
 */
package com.solnero.xbinder.runtime;

import java.util.Comparator;

class NamespaceComparator implements Comparator
{
    private NamespaceComparator() { }

    // order by namespace prefix lexically
    public int compare(Object o1, Object o2)
    {
        XBXmlNamespace nsdcl1 = (XBXmlNamespace)o1;
        XBXmlNamespace nsdcl2 = (XBXmlNamespace)o2;

        return nsdcl1.prefix.compareTo(nsdcl2.prefix);
    }

    NamespaceComparator(ConstructorMarker marker)
    {
        this();
    }
}
