/*
 * Base type for values that violate a defined facet constraint.
 */
package com.solnero.xbinder.runtime;

public class XBConsVioException extends XBValidationException
 { 
  public XBConsVioException (String msg)
   { 
    super (msg);
   } 
 }
