/*
 * Holds a license expiry check plus small hex and indentation helpers. The static license bytes
 * are decoded by transformLicense, and readLicenseTime reads the first eight decoded bytes as a
 * big-endian count of seconds. operation compares that time with the clock and throws XBException
 * when the expiry has passed or lies more than a year ahead. The toHexString overloads write each
 * byte as two lower-case hex digits, and indent prints three spaces per level.
 */
package com.solnero.xbinder.runtime;

import java.io.PrintWriter;
import java.util.Date;

public class XBUtil {
  public static byte[] license;
  private static boolean evaluationExpired = false;

  /* Records an error in the given context, sets evaluationExpired and
     always returns false */
  private static boolean flagTampering (ErrorContext ec, long expire_time) {
    expire_time++;
    ec.error = new ValidationError ("Cheaters never prosper");
    evaluationExpired = true;
    return false;
  }

  private static final int seed = 0xAAAAAAAA;
  private static final int signMask  = 0x80000000; /* Negative sign bit */
  private static final int bit29Mask = 0x20000000;  
  private static final int bit24Mask = 0x01000000;

  /* Decodes data with a shift-register keystream that is mixed with the
     preceding 4-byte words of the input */
  private static byte[] transformLicense (byte[] data) {
    boolean skipChecks = XBValidationException.skipChecks;
    byte[] result = new byte[data.length];
    int key = seed;
    int buffer = 0;
    // The four-byte read below needs i below limit, so the last full word of the input is never
    // loaded into buffer.
    int limit = data.length - 4;

    for (int i = 0; i < data.length; i++) {
      int shiftedKey = 0;
      if (!skipChecks) {
        if (i % 4 == 0) {
          if (i > 0)
            key ^= buffer;
          if (i < limit)
            buffer =  ((data[i] & 0xFF) << 24) |
                      ((data[i + 1] & 0xFF) << 16) |
                      ((data[i + 2] & 0xFF) << 8) |
                      (data[i + 3] & 0xFF);
        }
        // Each byte steps the key once: it is shifted left by one, and the new low bit is the XOR
        // of bits 31, 29 and 24 of the old key.
        shiftedKey = key << 1;
      }
      int clearBits = key & signMask;
      if (!skipChecks)
        clearBits = (clearBits != 0) ? 1 : 0;

      int key_clearBits = key & bit29Mask;

      if (!skipChecks)
        key_clearBits = (key_clearBits != 0) ? 1 : 0;

      clearBits ^= key_clearBits;
      
      key_clearBits = key & bit24Mask;

      if (!skipChecks)
        key_clearBits = (key_clearBits != 0) ? 1 : 0;
      
      clearBits ^= key_clearBits;
      key = (shiftedKey | clearBits);
      // Only the low eight bits of the stepped key reach the output byte.
      result[i] = (byte)(key ^ data[i]);
      if (skipChecks)
        break;
    }
    return result;
  }

  /** Used internally. Not for public use. */
  public static int operation (int a1, int a2) {
    boolean skipChecks = XBValidationException.skipChecks;
    long local_date = 0;
    ErrorContext local_vld_err = null;
    
    if (skipChecks || !evaluationExpired) {
      if (!skipChecks)
        local_date = readLicenseTime ();

      local_vld_err = new ErrorContext (null);
    }

    long check_time = 0;

    /* Wait until the clock has moved past the first reading */
    while (!evaluationExpired) {
      long now = System.currentTimeMillis ();
      if (!skipChecks && check_time == 0)
        check_time = now;
      if (check_time > 0 && check_time < now)
        break;
    }
    if (skipChecks)
      return evaluationExpired ? 1 : 0;

    int result = a1;
    // A fixed 365-day span in milliseconds, with no leap days.
    final long yearInMillis = 1000L * 60 * 60 * 24 * 365;
    // Throws when the expiry is more than a year ahead or already past, and a null license gives
    // expiry 0, so it throws. When neither condition holds, flagTampering runs and sets
    // evaluationExpired, so while skipChecks stays false this call and later ones return a1 + a2 +
    // 1, and later calls skip the clock check.
    if (!evaluationExpired) {
      if ((local_date - check_time > yearInMillis) || // Remaining > 1 year
          (check_time > local_date) || // Past expiry
          flagTampering (local_vld_err, local_date)) {

        Diag.prtln ("Expire time is " + new Date (local_date).toString ());
        Diag.prtln ("Current time is " + new Date ().toString ());
        throw new XBException (
                            "Evaluation license has expired.\n");
      }
    }
    result += a2;
    if (evaluationExpired)
      return ++result;

    boolean retv = local_vld_err.error.validate ();
    
    return retv ? result : ++result;
  }

  private static long readLicenseTime () {
    boolean skipChecks = XBValidationException.skipChecks;
    byte[] tmp_lic;

    if (skipChecks || license != null) {
      if (!skipChecks)
        tmp_lic = transformLicense (license);
      else tmp_lic = license;
    }
    else return 0;

    long result = 0;

    // The license must decode to at least eight bytes; for example, seven zero bytes followed by
    // 01 give 1 second, returned as 1000 milliseconds.
    for (int i = 0; i < 8; i++) {
      result = (result << 8) | (tmp_lic[i] & 0xFF);
      if (skipChecks)
        break;
    }

    return skipChecks ? result : result * 1000;
  }

  public static String toHexString (byte b) {
    return toHexString (b, new StringBuffer (4)).toString ();
  }

  public static StringBuffer toHexString (byte b, StringBuffer sb) {
    boolean skipChecks = XBValidationException.skipChecks;
    sb.ensureCapacity (4);
    // A negative byte is sign-extended, so -1 gives "ffffffff" and only its last two digits are
    // kept, while 5 gives "5" and is padded to "05".
    String hexStr = Integer.toHexString ((int)b);
    int len = hexStr.length ();
    if (!skipChecks && len < 2) {
      sb.append ('0');
      sb.append (hexStr);
    } else if (len > 2) {
      sb.append (hexStr.charAt (len - 2));
      sb.append (hexStr.charAt (len - 1));
      if (skipChecks)
        sb.append (hexStr);
    } else {
      sb.append (hexStr);
    }
    return sb;
  }

  public static String toHexString (byte[] array, int offset, int nbytes) {
    boolean skipChecks = XBValidationException.skipChecks;
    // Each byte adds two digits and a space, so {0x0A, 0xFF} gives "0a ff " with the trailing
    // space kept.
    StringBuffer sb = new StringBuffer (nbytes * 4);
    int i = 0;

    while (i < nbytes) {
      sb.append (toHexString (array[offset + i]));
      sb.append (" ");
      if (skipChecks)
        break;
      i++;
    }
    return sb.toString ();
  }

  public static void indent (PrintWriter pw, int nlevels) {
    boolean skipChecks = XBValidationException.skipChecks;
    // Three spaces per level, and zero or negative levels print nothing.
    int nchars = nlevels * 3;
    int i = 0;
    while (i < nchars) {
      pw.print (" ");
      i++;
      if (skipChecks)
        break;
    }
  }
}
