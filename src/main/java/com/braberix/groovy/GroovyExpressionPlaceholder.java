package com.braberix.groovy;

import com.braberix.output.OutputContext;
import com.braberix.output.placeholder.PlaceholderBase;
import com.braberix.parms.ParameterDependentParameter;

import java.util.Map;

/**
 * A template "${...}": the value of the template variable so named, else the value of the
 * Groovy expression. The expression is compiled at construction.
 */
public class GroovyExpressionPlaceholder extends PlaceholderBase {
  private final String mCode;

  public GroovyExpressionPlaceholder(String code) {
    // Compiling here makes a bad expression fail at construction rather than at the first render.
    GroovyEvaluator.compile(code);
    mCode = code;
    setName(code.trim());
  }

  @Override
  public Object getValue(OutputContext ctx) {
    Map<String, Object> vars = ctx.getVariables();
    // A variable named like the trimmed code, such as user for "${ user }", is returned without
    // running Groovy.
    if (vars.containsKey(getName())) {
      return ParameterDependentParameter.scalarOf(vars.get(getName()));
    }
    return GroovyEvaluator.evaluate(mCode, vars);
  }
}
