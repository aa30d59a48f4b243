package com.braberix.groovy;

import com.braberix.output.OutputContext;
import com.braberix.output.placeholder.PlaceholderBase;

/**
 * A template "<% ... %>": Groovy code whose printed output is its value. The code is compiled at
 * construction.
 */
public class GroovyScriptletPlaceholder extends PlaceholderBase {
  private final String mCode;

  public GroovyScriptletPlaceholder(String code) {
    GroovyEvaluator.compile(code);
    mCode = code;
    setName(code.trim());
  }

  @Override
  public Object getValue(OutputContext ctx) {
    // Only the printed text is the value; the code's return value is dropped, while its
    // assignments still change the context variables.
    return GroovyEvaluator.evaluateOutput(mCode, ctx.getVariables());
  }
}
