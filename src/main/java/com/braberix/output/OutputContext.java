package com.braberix.output;

import java.util.Map;

/**
 * The state of one rendering: the template variables (which scriptlets may change, and which hold
 * the simulation context as "context") and, once known, the content length.
 */
public class OutputContext {
  /**
   * Kept as given, not copied, so a scriptlet's change is seen by placeholders evaluated after it.
   */
  private final Map<String, Object> mVariables;
  private long mContentLength = -1;

  public OutputContext(Map<String, Object> variables) {
    mVariables = variables;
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
