/*
 * Pairs an element value with a flag that says whether the element was marked nil, so a nil
 * element can be told apart from one that carries a value.
 */
package com.solnero.xbinder.runtime;

/** Parameterized class that can be used to represent a nillable element. */
public class XBNillableElem<T> {
    public T elemValue;
    public boolean isNilled;
    
    public XBNillableElem () {
    }
    public XBNillableElem (T value, boolean nilled) {
	elemValue = value;
	isNilled = nilled;
    }
}
