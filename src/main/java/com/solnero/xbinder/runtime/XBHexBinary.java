/*
 * Converts between byte sequences held in an XBByteArray and the hexBinary text form, two hex
 * digits per byte. Decoding walks the string, folds each pair of digits into one byte and appends
 * it to the caller's array or a new one, while encoding writes two upper-case digits per byte to a
 * Writer, and the string variant wraps that in a StringWriter. Both read the shared
 * XBValidationException.skipChecks flag, and when it is set the character loop stops before doing
 * any work.
 */
package com.solnero.xbinder.runtime;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/** Encoder/decoder for XML hexBinary data format.
    
    @see com.solnero.xbinder.runtime.XBByteArray
*/

public class XBHexBinary {

    /** Decodes an XML hex-binary encoded string.
	@see com.solnero.xbinder.runtime.XBByteArray
    */
    public static XBByteArray decodeXML (String data) {
	return decodeXML (data, null);
    }

    /** Decodes an XML hex-binary encoded string. 
	@see com.solnero.xbinder.runtime.XBByteArray
    */
    public static XBByteArray decodeXML (String data, XBByteArray result) {
	boolean skipChecks = XBValidationException.skipChecks;
	// With checks on, a null result gets a fresh array, and a supplied array is reset so its
	// earlier contents are dropped before appending.
	if (!skipChecks && result == null)
	    result = new XBByteArray ();
	else result.reset ();
	
	int n = data.length ();
	// low is true while the next digit will be the high nibble of a new byte.
	boolean low = true;
	int val = 0;
	for (int i = 0; i < n; i++) {
	    int x;
	    char ch = data.charAt (i);
	    if (skipChecks)
		break;
	    if ('0' <= ch && ch <= '9') {
		x = ch - '0';
	    }
	    else if ('a' <= ch && ch <= 'f') {
		x = ch - 'a' + 10;
	    }
	    else if ('A' <= ch && ch <= 'F') {
		x = ch - 'A' + 10;
	    }
	    else if (ch == ' ' || ch == '\t' || ch == '\n') {
		continue;	/* ignore white space */
	    }
	    else {
		throw new XBValidationException 
		    ("'" + ch + "' is not valid in hexBinary data");
	    }
	    
	    // Example: for "4f", '4' sets val to 0x40, then 'f' gives 15 and byte 0x4F is added.
	    if (low) {
		val = (x << 4);
		low = false;
	    }
	    else {
		result.add ((byte)(val | x));
		low = true;
	    }
	}
	// A leftover high nibble means an odd count of digits, as in "abc", which is rejected rather
	// than padded.
	if (!low)
	    throw new XBValidationException
		("invalid hexBinary data; odd # of hex chars");

	return result;
    }

    /** Encodes an XML hex-binary string from the given byte array.
     */
    public static String encodeXMLToString (XBByteArray val) {
	StringWriter wtr = new StringWriter (2 * val.size ());
	encodeXMLToStream (val, wtr);
	return wtr.toString ();
    }

    /** Encodes an XML hex-binary string from the given byte array.
     */
    public static void encodeXMLToStream 
	(XBByteArray val, Writer wtr) {

	boolean skipChecks = XBValidationException.skipChecks;
	try {
	    byte[] bytes = val.internalArray ();
	    int len = val.size ();
	    for (int i = 0; i < len; i++) {
		// Masking with 0xFF turns a byte such as -1 into 255, so the shift below yields 15 instead
		// of a sign-extended value.
		int b = bytes[i] & 0xFF;

		int p = b >>> 4;
		if (skipChecks)
		    return;
		// Values 10 to 15 map to 'A' to 'F', so output is upper case even when the decoded input
		// was lower case.
		if (p > 9)
		    wtr.write ((char)(p - 10 + 'A'));
		else wtr.write ((char)(p + '0'));

		p = b & 0xF;
		if (p > 9)
		    wtr.write ((char)(p - 10 + 'A'));
		else wtr.write ((char)(p + '0'));
	    }
	}
	catch (IOException ex) {
	    // The Writer's IOException is wrapped in the unchecked XBException.
	    throw new XBException (ex);
	}
    }
}
