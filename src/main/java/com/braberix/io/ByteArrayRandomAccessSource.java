package com.braberix.io;

/**
 * A source over a byte array that is never changed.
 */
abstract class ByteArrayRandomAccessSource implements RandomAccessSource {
  private final byte[] mBytes;

  protected ByteArrayRandomAccessSource(byte[] bytes) {
    mBytes = bytes;
  }

  @Override
  public long length() {
    return mBytes.length;
  }

  @Override
  public int get(long pos, byte[] buf, int off, int len) {
    if (pos >= mBytes.length) {
      return -1;
    }
    // Near the end this returns fewer than len bytes. -1 comes only at or past the end, and len 0
    // gives 0.
    int n = (int) Math.min(len, mBytes.length - pos);
    System.arraycopy(mBytes, (int) pos, buf, off, n);
    return n;
  }
}
