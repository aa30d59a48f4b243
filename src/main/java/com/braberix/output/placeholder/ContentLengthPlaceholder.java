package com.braberix.output.placeholder;

import com.braberix.output.OutputContext;

/**
 * The byte length of the rendered body; the renderer evaluates it after every other placeholder.
 */
public class ContentLengthPlaceholder extends PlaceholderBase {

  /**
   * The length must already be in the context, which is why this is evaluated last.
   */
  @Override
  public Object getValue(OutputContext ctx) {
    return ctx.getContentLength();
  }
}
