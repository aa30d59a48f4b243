package com.braberix.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An output stream that collects bytes in a buffer and hands them to {@link #doWrite(byte[])} when
 * the buffer is full, on flush() and on close(). doWrite always gets a new array holding exactly
 * the pending bytes, never an empty one.
 */
public abstract class BufferedOutputStreamAdapter extends OutputStream {
  private static final int DFLT_BUFFER_SIZE = 4096;

  private final byte[] mBuffer;
  private int mCount = 0;
  private boolean mClosed = false;

  /**
   * A size of zero or less uses 4096 bytes.
   */
  protected BufferedOutputStreamAdapter(int bufferSize) {
    mBuffer = new byte[(bufferSize > 0) ? bufferSize : DFLT_BUFFER_SIZE];
  }

  /**
   * Receives the buffered bytes; the array belongs to the callee.
   */
  protected abstract void doWrite(byte[] bytes) throws IOException;

  @Override
  public void write(int b) throws IOException {
    // Flushed only when another byte arrives, so a buffer that has just filled waits for the next
    // write, flush or close.
    if (mCount == mBuffer.length) {
      flushBuffer();
    }
    mBuffer[mCount++] = (byte) b;
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    while (len > 0) {
      if (mCount == mBuffer.length) {
        flushBuffer();
      }
      // Fills what room is left, e.g. buffer 4096 with 4000 pending and len 200 copies 96,
      // flushes, then copies 104.
      int n = Math.min(len, mBuffer.length - mCount);
      System.arraycopy(b, off, mBuffer, mCount, n);
      mCount += n;
      off += n;
      len -= n;
    }
  }

  @Override
  public void flush() throws IOException {
    flushBuffer();
  }

  /**
   * Flushes the pending bytes; later calls do nothing.
   */
  @Override
  public void close() throws IOException {
    if (!mClosed) {
      mClosed = true;
      flushBuffer();
    }
  }

  private void flushBuffer() throws IOException {
    if (mCount > 0) {
      byte[] bytes = Arrays.copyOf(mBuffer, mCount);
      // Reset before doWrite, so bytes handed to a doWrite that throws are not sent again.
      mCount = 0;
      doWrite(bytes);
    }
  }
}
