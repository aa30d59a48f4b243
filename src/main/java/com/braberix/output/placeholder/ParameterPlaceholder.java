package com.braberix.output.placeholder;

import com.braberix.output.OutputContext;
import com.braberix.parms.ParameterDependentParameter;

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
    // A one-element list gives its element; an absent or null value renders as "", never as
    // "null".
    Object value = ParameterDependentParameter.scalarOf(ctx.getVariables().get(mParameterName));
    return (value != null) ? value : "";
  }
}
