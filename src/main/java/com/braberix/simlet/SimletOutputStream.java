package com.braberix.simlet;

import com.braberix.io.BufferedOutputStreamAdapter;

import java.io.IOException;

/**
 * Buffers the simlet output and feeds it to the output codec. The codec is initialized just before
 * its first input, so its config can be set after the stream is created; close() then closes the
 * codec and releases it with done().
 */
public class SimletOutputStream extends BufferedOutputStreamAdapter {

  private SimletOutputCodec<byte[], ?> mOutputCodec = null;
  private boolean mCodecInitialized = false;

  public SimletOutputStream(int bufferSizeBytes) {
    super(bufferSizeBytes);
  }

  public SimletOutputCodec<byte[], ?> getOutputCodec() {
    return mOutputCodec;
  }

  public void setOutputCodec(SimletOutputCodec<byte[], ?> outputCodec) {
    mOutputCodec = outputCodec;
  }

  @Override
  protected void doWrite(byte[] bytes) throws IOException {
    if (!mCodecInitialized) {
      // A codec must be set before the first write reaches this point.
      mOutputCodec.init();
      mCodecInitialized = true;
    }
    mOutputCodec.input(bytes);
  }

  @Override
  public void close() throws IOException {
    super.close();
    // A stream that never wrote never initialized its codec, so neither close() nor done() is
    // called for it.
    if (mCodecInitialized) {
      // Cleared before closing, so a second close() does nothing even if the first one threw.
      mCodecInitialized = false;
      try {
        mOutputCodec.close();
      }
      finally {
        mOutputCodec.done();
      }
    }
  }
}
