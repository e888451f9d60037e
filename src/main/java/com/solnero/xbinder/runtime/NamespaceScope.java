/*
 * Records a qName and the prefixes declared in one scope. The prefix set is created on the first
 * addDeclaredPrefix, so hasDeclaredPrefixes and isDeclared treat a missing set as empty and return
 * false.
 */
package com.solnero.xbinder.runtime;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class NamespaceScope
{
    public String qName;

    // created lazily
    private Set declaredPrefixes = null;

    private NamespaceScope() { }

    public boolean hasDeclaredPrefixes()
    {
        return declaredPrefixes != null && !declaredPrefixes.isEmpty();
    }

    private void ensureDeclaredSet()
    {
        if (declaredPrefixes != null)
            return;

        declaredPrefixes = new HashSet();
    }

    // true if added, false if already present
    public boolean addDeclaredPrefix(String prefix)
    {
        ensureDeclaredSet();

        return declaredPrefixes.add(prefix);
    }

    public boolean isDeclared(String prefix)
    {
        return declaredPrefixes != null && declaredPrefixes.contains(prefix);
    }

    public Iterator getDeclaredPrefixIter()
    {
        // Needs at least one earlier addDeclaredPrefix call, since until then the set is null.
        return declaredPrefixes.iterator();
    }

    NamespaceScope(ConstructorMarker marker)
    {
        this();
    }
}
