package com.braberix.simlet;

import java.io.IOException;

/**
 * Holds the codec output; init(), close(), done() and setCodecConfig() do nothing by default.
 */
public abstract class SimletOutputCodecBase<I, O> implements SimletOutputCodec<I, O> {
  private static final Class<?> CLASS = SimletOutputCodecBase.class;
  private static final String CLASS_NAME = CLASS.getName();

  private CodecOutput<O> mCodecOutput = null;

  public SimletOutputCodecBase() {
  }

  @Override
  public void init() {
  }

  @Override
  public abstract void input(I input) throws IOException;

  /**
   * Hands a result to the codec output.
   */
  protected void output(O output) throws IOException {
    // Fails at once instead of dropping results, so setCodecOutput() must be called before any
    // input produces output.
    if (mCodecOutput == null) {
      throw new IllegalStateException(CLASS_NAME + ".output(O)" + ": " + "codec output is not set");
    }
    mCodecOutput.output(output);
  }

  @Override
  public void close() throws IOException {
  }

  @Override
  public void done() {
  }

  @Override
  public CodecOutput<O> getCodecOutput() {
    return mCodecOutput;
  }

  @Override
  public void setCodecOutput(CodecOutput<O> codecOutput) {
    // May be replaced at any time; later output() calls go to the new one.
    mCodecOutput = codecOutput;
  }

  /**
   * Does nothing: a subclass that reads settings keeps them in its own typed field.
   */
  @Override
  public void setCodecConfig(SimletOutputCodec.CodecConfig codecConfig) {
  }
}
