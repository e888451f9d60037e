/*
 * Keeps the prefix-to-namespace bindings of nested XML scopes. It stores them twice: a PrefixStack
 * per prefix, whose top entry is the current binding, and a per-URI list of the non-default
 * prefixes currently bound to that URI. pushPrefix and popPrefix change a stack and then call
 * updateUriPrefix, which moves the prefix between URI lists so that both maps agree. getPrefix and
 * pushUniquePrefix read the reverse lists and create a new "ns"/"nsN" binding when none exists.
 * Pushes and pops for a prefix must be paired, and the default prefix starts out bound to the
 * empty URI.
 */
package com.solnero.xbinder.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XBXmlNamespaceContextImpl
{
    // prefix -> stack of namespace URIs bound to that prefix
    private Map       prefixStacks      = new HashMap();
    // namespace URI -> list of prefixes currently bound to it
    private Map       namespacePrefixes = new HashMap();

    public XBXmlNamespaceContextImpl()
    {
        // Seeding the default stack means getNamespaceURI("") finds a stack from the start, and
        // this one entry is the one popPrefix refuses to remove.
        pushPrefix("", "");     // bind default namespace as none
    }

    private PrefixStack getStack(String prefix)
    {
        return (PrefixStack)prefixStacks.get(prefix);
    }

    /**
     * Removes the top binding of a prefix and restores the one beneath it. For example, after
     * push("urn:a","p"), push("urn:b","p") and pop("p"), "p" leaves the list for urn:b and rejoins
     * the list for urn:a.
     */
    public void popPrefix(String prefix)
    {
        PrefixStack stack = getStack(prefix);
        // the initial binding of the default prefix is never removed
        if (stack == null || (prefix.length() == 0 && stack.size() == 1) || stack.isEmpty())
            throw new XBException("prefix stack is empty");

        String uri = (String)stack.removeFirst();
        // If the stack is now empty, peekFirst yields null and the prefix is dropped from every
        // list. A restored URI gets the prefix appended at the end of its list, so the prefix may
        // no longer be that URI's first prefix.
        updateUriPrefix(uri, (String) stack.peekFirst(), prefix);
    }

    private void putStack(String prefix, PrefixStack stack)
    {
        prefixStacks.put(prefix, stack);
    }

    public void pushPrefix(String namespaceURI, String prefix)
    {
        if (prefix == null)
            throw new NullPointerException("prefix");
        if (namespaceURI == null)
            throw new NullPointerException("namespaceURI");

        // The default prefix may be pushed with "" to undeclare the default namespace; any other
        // prefix needs a real URI.
        if (!prefix.equals("") && namespaceURI.equals(""))
            throw new XBException("cannot map prefix to empty namespace");

        PrefixStack stack = getStack(prefix);
        // The previous top is captured before the push so that updateUriPrefix can take the prefix
        // off that URI's list.
        String oldUri = null;
        if (stack == null)
        {
            stack = new PrefixStack();
            // Stacks are never removed from the map, even once emptied, and hasPrefix counts them.
            putStack(prefix, stack);    // add to map
        }
        else
        {
            oldUri = (String)stack.peekFirst();
        }

        stack.addFirst(namespaceURI);
        updateUriPrefix(oldUri, namespaceURI, prefix);
    }

    private boolean hasPrefix(String prefix)
    {
        return prefixStacks.containsKey(prefix);
    }

    private boolean isPrefixBound(String prefix)
    {
        PrefixStack stack = getStack(prefix);

        // true if it is not empty, false otherwise;
        // either null, meaning never added, or zero length, meaning emptied by
        // removal, are considered unbound
        return stack != null && !stack.isEmpty();
    }

    // Pushes the prefix if it is not bound, else creates a new unique prefix
    // and pushes that one.
    public String pushUniquePrefix(String namespaceURI, String prefix)
    {
        // If the prefix is null or empty, "ns" is used.
        if (prefix == null || prefix.length() == 0)
          prefix = "ns";

        // If the prefix is not bound then push it and return.
        if (!isPrefixBound(prefix))
        {
            pushPrefix(namespaceURI, prefix);
            return prefix;
        }

        // Otherwise try "ns", "ns2", "ns3", ... until a prefix is found that
        // is not in the prefix map.
        StringBuffer buf = new StringBuffer("ns");
        for (int i = 1; i < Integer.MAX_VALUE; i++)
        {
            // delete all but "ns"
            buf.delete(2, Integer.MAX_VALUE);

            // The first time i == 1, so we don't use a suffix.  For the next
            // go round, i == 2, so we'll have ns2.
            if (i > 1)
                buf.append(i);

            // Check for the presence of the prefix in the prefix map.  If the
            // prefix is not found, then push the prefix.
            String candidatePrefix = buf.toString();
            // This checks hasPrefix rather than isPrefixBound, so a prefix that was ever pushed is
            // skipped even if it has since been popped to empty. If the caller asked for a bound
            // "ns", the loop first retries "ns", then tries "ns2"; with "ns" and "ns2" taken it
            // returns "ns3".
            if (!hasPrefix(candidatePrefix))
            {
                pushPrefix(namespaceURI, candidatePrefix);
                return candidatePrefix;
            }
        }

        // no unused prefix was found
        return null;
    }

    private List getPrefixList(String namespaceURI)
    {
        return (List)namespacePrefixes.get(namespaceURI);
    }

    private void putPrefixList(String namespaceURI, List prefixList)
    {
        namespacePrefixes.put(namespaceURI, prefixList);
    }

    /**
     * Keeps namespacePrefixes equal to the inverse of the top-of-stack bindings for non-default
     * prefixes. The early return on equal URIs avoids removing the prefix and appending it again,
     * which would move it to the end of its list.
     */
    private void updateUriPrefix(String oldUri, String newUri, String prefix)
    {
        // we don't care about the default namespace
        // Note: this special case allows us to eliminate it from list handling
        if (prefix.length() == 0)
            return;

        // if all we are doing is reassociating a prefix, don't bother
        if (oldUri != null && oldUri.equals(newUri))
            return;

        if (oldUri != null)
            getPrefixList(oldUri).remove(prefix);

        if (newUri != null)
        {
            List prefixList = getPrefixList(newUri);
            if (prefixList == null)
            {
                prefixList = new ArrayList();
                putPrefixList(newUri, prefixList);
            }

            addUnique(prefixList, prefix);
        }
    }

    public String getDefaultNamespaceURI()
    {
        return getNamespaceURI("");
    }

    // Returns namespace prefix based on uri, or null if none found
    public String getExistingPrefix(String namespaceURI)
    {
        // default namespace is excluded from this list, since calling this
        // method would always use it.
        List prefixList = getPrefixList(namespaceURI);
        // Returns the prefix that has been in the list the longest. The default prefix is never
        // listed, so a URI bound only as the default yields null.
        if (prefixList == null || prefixList.isEmpty())
            return null;

        return (String)prefixList.get(0);
    }

    public String getNamespaceURI(String prefix)
    {
        PrefixStack stack = getStack(prefix);
        // An unknown prefix and one whose stack was emptied both give the empty string, never
        // null.
        String resultUri = (stack == null) ? null : (String) stack.peekFirst();

        return resultUri != null ? resultUri : "";
    }

    /**
     * This method is a convenience method.  It finds the prefix 
     * associated with the namespace URI or generates a prefix for that
     * namespace of the form "ns#" where # increments.
     */
    public String getPrefix(String namespaceURI)
    {
        List prefixList = getPrefixList(namespaceURI);

        // An unbound URI gets a new binding, "ns" or the next unused "nsN". Later calls then find
        // that prefix in the list and return it. An empty URI makes that push throw XBException.
        return (prefixList == null || prefixList.isEmpty())
            ? pushUniquePrefix(namespaceURI, null) : (String)prefixList.get(0);
    }

    public boolean isDefaultNamespaceURI(String namespaceURI)
    {
        String ns = getNamespaceURI("");

        // A null argument gives false, since the stored URI is never null.
        return ns.equals(namespaceURI);
    }

    // adds the prefix unless the list already holds it
    private void addUnique(List prefixList, Object prefix)
    {
        if (!prefixList.contains(prefix))
            prefixList.add(prefix);
    }
}
