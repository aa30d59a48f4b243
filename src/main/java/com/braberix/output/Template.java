package com.braberix.output;

import com.braberix.io.RandomAccessSource;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * The raw bytes of a response and the placeholders to write over them, in document order.
 */
public class Template {
  private static final byte[] HEADERS_END = {'\r', '\n', '\r', '\n'};

  private final RandomAccessSource mRawOutput;
  private final List<PlacedPlaceholder> mPlaceholders;
  /**
   * -1 means not yet found. Racing first callers may each compute it.
   */
  private volatile long mBodyOffset = -1;

  public Template(RandomAccessSource rawOutput, List<PlacedPlaceholder> placeholders) {
    mRawOutput = rawOutput;
    mPlaceholders = placeholders;
  }

  public RandomAccessSource getRawOutput() {
    return mRawOutput;
  }

  public List<PlacedPlaceholder> getPlaceholders() {
    return mPlaceholders;
  }

  /**
   * The offset in the raw output just after the first CRLF CRLF outside the placeholders (a
   * placeholder-only header line then counts as empty), or the length when there is none.
   */
  public long getBodyOffset() throws IOException {
    if (mBodyOffset < 0) {
      mBodyOffset = findBodyOffset();
    }
    return mBodyOffset;
  }

  private long findBodyOffset() throws IOException {
    long length = mRawOutput.length();
    // Placeholders must be sorted by begin, as the scan walks them alongside pos.
    Iterator<PlacedPlaceholder> iter = mPlaceholders.iterator();
    PlacedPlaceholder next = iter.hasNext() ? iter.next() : null;
    byte[] buf = new byte[4096];
    int matched = 0;
    long pos = 0;
    while (pos < length) {
      if ((next != null) && (pos >= next.getBegin())) {
        // max keeps pos from moving back when ranges overlap.
        pos = Math.max(pos, next.getEnd());
        next = iter.hasNext() ? iter.next() : null;
        continue;
      }
      long limit = (next != null) ? next.getBegin() : length;
      // Reads stop at the next placeholder, so its bytes are never matched. A partial match
      // carries across it.
      int n = mRawOutput.get(pos, buf, 0, (int) Math.min(buf.length, limit - pos));
      if (n <= 0) {
        break;
      }
      for (int i = 0; i < n; i++) {
        if (buf[i] == HEADERS_END[matched]) {
          matched++;
        }
        else {
          // A \r restarts the match at 1, so "\r\n\r\r\n\r\n" still matches at its end.
          matched = (buf[i] == '\r') ? 1 : 0;
        }
        if (matched == HEADERS_END.length) {
          // Just after the final \n: "A\r\n\r\nB" gives 5.
          return pos + i + 1;
        }
      }
      pos += n;
    }
    return length;
  }
}
