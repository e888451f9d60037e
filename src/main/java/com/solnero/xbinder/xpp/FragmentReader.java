/*
 * Serves a character array to a reader consumer in order, handing out at most the requested number
 * of characters per call and reporting end of stream once the array is used up.
 */
package com.solnero.xbinder.xpp;

import java.io.Reader;

/**
A Reader subclass created by XBXmlElementFragmentParserXpp for internal
use with XmlPullParser.  It is a simple in-memory reader that retrieves
data from a character array.
*/

class FragmentReader extends Reader
{
  FragmentReader (XBXmlElementFragmentParserXpp parser, char[] buffer)
  {
    this.parser = parser;
    this.buffer = buffer;
  }


  @Override
  public int read (char[] cbuf, int off, int len)
  {
    // For example, with a buffer of 10 chars, position 8 and len 5, count becomes 2 and position
    // 10, and the next call returns -1.
    int available = buffer.length - position;
    if (available == 0)
      return -1;
    int count = len;
    if (available < count)
      count = available;
    System.arraycopy (buffer, position, cbuf, off, count);
    position += count;
    return count;
  }


  @Override
  public void close ()
  {
  }


  private final XBXmlElementFragmentParserXpp parser;
  private final char[] buffer;
  private int position = 0;
}
