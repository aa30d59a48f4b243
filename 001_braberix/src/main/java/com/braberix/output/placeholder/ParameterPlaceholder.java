package com.braberix.output.placeholder;

import com.braberix.output.OutputContext;

import java.util.List;

/**
 * The value of a collected parameter: "" when it has none, the element of a one-element list.
 */
public class ParameterPlaceholder extends PlaceholderBase {
  private String mParameterName = null;

  public void setParameterName(String parameterName) {
    mParameterName = parameterName;
  }

  @Override
  public Object getValue(OutputContext ctx) {
    Object value = ctx.getVariables().get(mParameterName);
    if ((value instanceof List) && (((List<?>) value).size() == 1)) {
      value = ((List<?>) value).get(0);
    }
    return (value != null) ? value : "";
  }
}
