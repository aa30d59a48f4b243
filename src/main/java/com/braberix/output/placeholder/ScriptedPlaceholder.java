package com.braberix.output.placeholder;

import com.braberix.groovy.GroovyEvaluator;
import com.braberix.output.OutputContext;

/**
 * The value of a Groovy script run with the template variables bound. The script is compiled when
 * set, so a syntax error fails at load.
 */
public class ScriptedPlaceholder extends PlaceholderBase {
  private String mScript = null;

  public void setScript(String script) {
    // Compiled first, so a rejected script leaves the previous one in place.
    GroovyEvaluator.compile(script);
    mScript = script;
  }

  @Override
  public Object getValue(OutputContext ctx) {
    // Evaluated on each use with the template variables.
    return GroovyEvaluator.evaluate(mScript, ctx.getVariables());
  }
}
