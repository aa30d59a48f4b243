package com.braberix.output;

import java.nio.charset.Charset;

/**
 * A placeholder with the byte range [begin, end) it replaces in the raw output, and the charset
 * its value is encoded with.
 */
public final class PlacedPlaceholder {
  private final Placeholder mPlaceholder;
  /**
   * Byte offsets with the end exclusive: end minus begin bytes are replaced, and equal offsets
   * only insert the value.
   */
  private final long mBegin;
  private final long mEnd;
  private final Charset mCharset;

  public PlacedPlaceholder(Placeholder placeholder, long begin, long end, Charset charset) {
    mPlaceholder = placeholder;
    mBegin = begin;
    mEnd = end;
    mCharset = charset;
  }

  public Placeholder getPlaceholder() {
    return mPlaceholder;
  }

  public long getBegin() {
    return mBegin;
  }

  public long getEnd() {
    return mEnd;
  }

  public Charset getCharset() {
    return mCharset;
  }
}
