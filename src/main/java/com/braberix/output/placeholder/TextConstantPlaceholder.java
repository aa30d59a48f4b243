/*
 * Gives the configured text unchanged on every rendering; while it is unset the value is null,
 * which renders as no bytes.
 */
package com.braberix.output.placeholder;

import com.braberix.output.OutputContext;

/**
 * A fixed text.
 */
public class TextConstantPlaceholder extends PlaceholderBase {
  private String mValue = null;

  public void setValue(String value) {
    mValue = value;
  }

  @Override
  public Object getValue(OutputContext ctx) {
    return mValue;
  }
}
