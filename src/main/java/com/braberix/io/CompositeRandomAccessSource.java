package com.braberix.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The parts, one after the other, as a single source.
 */
public class CompositeRandomAccessSource implements RandomAccessSource {
  private final List<RandomAccessSource> mParts;
  private final long mLength;

  public CompositeRandomAccessSource(List<RandomAccessSource> parts) {
    mParts = new ArrayList<>(parts);
    long length = 0;
    for (RandomAccessSource part : mParts) {
      // The length is summed once here, so parts whose length changes later are not reflected.
      length += part.length();
    }
    mLength = length;
  }

  @Override
  public long length() {
    return mLength;
  }

  @Override
  public int get(long pos, byte[] buf, int off, int len) throws IOException {
    if (pos >= mLength) {
      return -1;
    }
    int count = 0;
    long partStart = 0;
    for (RandomAccessSource part : mParts) {
      long partLength = part.length();
      // Stops once len bytes are gathered, so parts after the range are never touched.
      if (count == len) {
        break;
      }
      if (pos < partStart + partLength) {
        // pos moves on by n, so the next part is read from its start. E.g. parts of 10 and 5, pos
        // 8 and len 4 read 2 bytes from each.
        int n = part.get(pos - partStart, buf, off + count, len - count);
        count += n;
        pos += n;
      }
      partStart += partLength;
    }
    return count;
  }
}
