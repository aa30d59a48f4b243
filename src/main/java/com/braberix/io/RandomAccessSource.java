package com.braberix.io;

import java.io.IOException;

/**
 * A fixed sequence of bytes read by position. Implementations are safe for concurrent reads.
 */
public interface RandomAccessSource {

  /**
   * Positions run from 0 to length() - 1; get returns -1 from length() on.
   */
  long length();

  /**
   * Copies up to len bytes starting at pos into buf at off; returns the count copied, or -1 when
   * pos is at or past the end.
   */
  int get(long pos, byte[] buf, int off, int len) throws IOException;
}
