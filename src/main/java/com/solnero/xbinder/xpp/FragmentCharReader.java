/*
 * Serves a fixed char array as a Reader, handing out successive slices from a moving position
 * until the array is used up.
 */
package com.solnero.xbinder.xpp;

import java.io.Reader;

/**
 * Fragment XPP reader class.
 */
class FragmentCharReader
extends Reader
{
    // instance fields

    int position = 0;
    final char[] chars;
    final XBXmlElementFragmentParserXpp owner;

    FragmentCharReader(final XBXmlElementFragmentParserXpp owner,
                       final char[] chars) {
        super();
        this.owner = owner;
        this.chars = chars;
    }

    public int read(final char[] cbuf, int off, int len) {
        int remaining = chars.length - position;
        if (remaining == 0) return -1;
        // Clamps the copy to what is left, so with 10 chars left and len 64 this returns 10, then
        // -1 on the next call.
        if (remaining < len) len = remaining;
        System.arraycopy(chars, position, cbuf, off, len);
        position += len;
        return len;
    }

    /**
     * Does nothing.
     */
    public void close() {}
}
