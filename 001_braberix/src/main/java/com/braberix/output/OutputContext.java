package com.braberix.output;

import com.braberix.context.Context;

import java.util.Map;

/**
 * The state of one rendering: the simulation context, the template variables (which scriptlets
 * may change) and, once known, the content length.
 */
public class OutputContext {
  private final Context mSimulationContext;
  private final Map<String, Object> mVariables;
  private long mContentLength = -1;

  public OutputContext(Context simulationContext, Map<String, Object> variables) {
    mSimulationContext = simulationContext;
    mVariables = variables;
  }

  public Context getSimulationContext() {
    return mSimulationContext;
  }

  public Map<String, Object> getVariables() {
    return mVariables;
  }

  /**
   * The byte length of the rendered body; -1 until the renderer sets it.
   */
  public long getContentLength() {
    return mContentLength;
  }

  public void setContentLength(long contentLength) {
    mContentLength = contentLength;
  }
}
