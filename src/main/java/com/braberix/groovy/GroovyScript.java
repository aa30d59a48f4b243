package com.braberix.groovy;

import java.util.Map;

/**
 * A Groovy script run on a variables map (which sees its assignments). The source is compiled
 * when set.
 */
public class GroovyScript {
  private String mSource = null;

  public void setSource(String source) {
    // Compiling before the assignment keeps the old source when the new one fails.
    GroovyEvaluator.compile(source);
    mSource = source;
  }

  public void run(Map<String, Object> vars) {
    GroovyEvaluator.evaluate(mSource, vars);
  }
}
