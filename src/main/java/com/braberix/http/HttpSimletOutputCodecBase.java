/*
 * Base for codecs that take raw request bytes as input and produce output of type O. It carries
 * per-codec content-encoding and keep-alive settings. It accepts only an HTTP-specific config,
 * which it also keeps as a typed field so subclasses can read the HTTP settings without casting.
 */
package com.braberix.http;

import com.braberix.simlet.SimletOutputCodec;
import com.braberix.simlet.SimletOutputCodecBase;

import java.io.IOException;

public abstract class HttpSimletOutputCodecBase<O>
    extends SimletOutputCodecBase<byte[], O>
{
  private static final Class<?> CLASS = HttpSimletOutputCodecBase.class;
  private static final String CLASS_NAME = CLASS.getName();


  private String mAcceptableContentEncoding = null;
  private boolean mKeepAlive = false;
  
  /**
   * Null until setCodecConfig succeeds, so subclasses must not read it before then.
   */
  protected HttpSimletOutputCodecConfig mHttpCodecConfig = null;

  public String getAcceptableContentEncoding() {
    return mAcceptableContentEncoding;
  }

  public void setAcceptableContentEncoding(String contentEncoding) {
    mAcceptableContentEncoding = contentEncoding;
  }

  public boolean getKeepAlive() {
    return mKeepAlive;
  }

  public void setKeepAlive(boolean keepAlive) {
    mKeepAlive = keepAlive;
  }

  @Override
  public final void setCodecConfig(SimletOutputCodec.CodecConfig codecConfig) {
    // A null argument also fails instanceof, so it throws rather than clearing the config.
    if (codecConfig instanceof HttpSimletOutputCodecConfig) {
      // The typed reference is stored before the superclass call, so both hold the same object.
      mHttpCodecConfig = (HttpSimletOutputCodecConfig) codecConfig;
      super.setCodecConfig(codecConfig);
    } else {
      String message = CLASS_NAME + ".setCodecConfig(CodecConfig)";
      throw new IllegalArgumentException(message + ": " +
          "codecConfig argument must of type " +
           HttpSimletOutputCodecConfig.class);
    }
  }

  
  @Override
  public abstract void input(byte[] rawrequest) throws IOException;

}
