package com.braberix.simlet;

import java.io.IOException;

/**
 * Turns the raw output of a simlet (I) into what the transport writes (O), handing each result to
 * its {@link CodecOutput}. A codec is initialized before its first input.
 */
public interface SimletOutputCodec<I, O> {

  /**
   * Receives the codec results.
   */
  interface CodecOutput<O> {
    void output(O output) throws IOException;

    void close() throws IOException;
  }

  /**
   * Marker for codec settings.
   */
  interface CodecConfig {
  }

  /**
   * Called once, before the first input() call.
   */
  void init();

  /**
   * May be called many times; results go out through the codec output.
   */
  void input(I input) throws IOException;

  /**
   * close() ends the output; done() follows it even when close() fails, to release the codec.
   */
  void close() throws IOException;

  void done();

  void setCodecOutput(CodecOutput<O> codecOutput);

  CodecOutput<O> getCodecOutput();

  void setCodecConfig(CodecConfig codecConfig);
}
