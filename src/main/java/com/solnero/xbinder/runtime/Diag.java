/*
 * Diagnostic output of the runtime: one line per call on the standard error stream.
 */
package com.solnero.xbinder.runtime;

class Diag {
  static void prtln (String msg) {
    System.err.println (msg);
  }
}
