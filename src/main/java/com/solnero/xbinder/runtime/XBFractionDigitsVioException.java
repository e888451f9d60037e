/*
 * Reports a decimal value with more fraction digits than its fractionDigits facet allows.
 */
package com.solnero.xbinder.runtime;

import java.math.BigDecimal;

public class XBFractionDigitsVioException extends XBConsVioException
 { 
  public XBFractionDigitsVioException (BigDecimal value)
   { 
    super ("value of " + value.toPlainString () + " violates fractionDigits constraint." );
   } 
 }
