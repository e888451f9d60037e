package com.solnero.xbinder.runtime;

import java.util.ArrayList;

/**
 * Last-in-first-out stack backed by a list. The end of the list is the top, so push and pop never
 * shift the other elements.
 */
class ArrayStack
{
    /**
     * Items on the stack.
     */
    private ArrayList items;

    //--------------------------------------------------------------------------
    //  constructor(s)
    //--------------------------------------------------------------------------

    /**
     * Constructs an empty stack.
     */
    public ArrayStack()
    {
        this.items = new ArrayList();
    }

    //--------------------------------------------------------------------------
    //  public methods
    //--------------------------------------------------------------------------

    /**
     * Adds the given object as the first item to this stack.
     * 
     * @param e object to add to stack
     */
    public void addFirst(Object e)
    {
        items.add(e);
    }

    /**
     * Tests to see if this stack is empty.
     * 
     * @return true if stack is empty
     */
    public boolean isEmpty()
    {
        return items.isEmpty();
    }

    /**
     * Examines and returns the first item on the stack.
     * 
     * @return  The first item on the stack, or null if the stack is empty.
     */
    public Object peekFirst()
    {
        // Returns null when empty instead of throwing, unlike removeFirst. A pushed null cannot be
        // told apart from an empty stack here.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /**
     * Removes and returns the first item on the stack.
     * 
     * @return first object on stack
     * @throws java.lang.RuntimeException if stack is empty
     */
    public Object removeFirst()
    {
        if ( items.isEmpty() ) {
            throw new RuntimeException("empty stack");
        }
        // Taking the last index is the pop, matching addFirst appending at the end.
        return items.remove(items.size() - 1);
    }

    /**
     * Returns the number of items on this stack.
     * 
     * @return size of stack
     */
    public int size()
    {
        return items.size();
    }
}
