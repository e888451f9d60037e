/*
 * Reports a value that breaks a defined constraint, building the message "value of X violates
 * defined constraint." from a boolean, int, long, float, double or any object.
 */
package com.solnero.xbinder.runtime;

public class XBValueVioException extends XBConsVioException
 { 
  public XBValueVioException (boolean bvalue)
   { 
    super ("value of " + bvalue + " violates defined constraint." );
   } 
  public XBValueVioException (int ivalue)
   { 
    super ("value of " + ivalue + " violates defined constraint." );
   } 
  public XBValueVioException (long lvalue)
   { 
    super ("value of " + lvalue + " violates defined constraint." );
   } 
  public XBValueVioException (float fvalue)
   { 
    super ("value of " + fvalue + " violates defined constraint." );
   } 
  public XBValueVioException (double dvalue)
   { 
    super ("value of " + dvalue + " violates defined constraint." );
   } 
  public XBValueVioException (Object value)
   { 
    // The Object form calls toString, so a null value throws NullPointerException before this
    // exception is built.
    super ("value of " + value.toString () + " violates defined constraint." );
   } 
 }
