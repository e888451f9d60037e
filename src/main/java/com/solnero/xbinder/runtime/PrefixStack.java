/*
 * A last-in, first-out stack over an ArrayList whose tail is the "first" element, so pushes and
 * pops work at the end of the list without shifting.
 */
package com.solnero.xbinder.runtime;

import java.util.ArrayList;
import java.util.NoSuchElementException;

class PrefixStack
{
    private ArrayList items = new ArrayList();

    public PrefixStack() { }

    public void addFirst(Object item)
    {
        items.add(item);
    }

    public boolean isEmpty()
    {
        return items.isEmpty();
    }

    public Object peekFirst()
    {
        // Peeking an empty stack yields null, whereas removeFirst throws instead.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public Object removeFirst()
    {
        if (items.isEmpty())
            throw new NoSuchElementException("empty stack");

        return items.remove(items.size() - 1);
    }

    public int size()
    {
        return items.size();
    }
}
