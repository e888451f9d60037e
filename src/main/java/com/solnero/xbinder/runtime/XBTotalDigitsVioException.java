/*
 * Reports a decimal value with more significant digits than its totalDigits facet allows.
 */
package com.solnero.xbinder.runtime;

import java.math.BigDecimal;

public class XBTotalDigitsVioException extends XBConsVioException
 { 
  public XBTotalDigitsVioException (BigDecimal value)
   { 
    super ("value of " + value.toPlainString () + " violates totalDigits constraint." );
   } 
 }
