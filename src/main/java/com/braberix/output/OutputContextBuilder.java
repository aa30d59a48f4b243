package com.braberix.output;

import com.braberix.context.Context;
import com.braberix.context.SimAttribute;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the output context of a request: the variables are a copy of the collected parameters
 * plus "context", the simulation context.
 */
public class OutputContextBuilder {

  @SuppressWarnings("unchecked")
  public OutputContext build(Context simulationContext) {
    Map<String, Object> variables = new LinkedHashMap<>();
    // Without parameters the variables hold only "context".
    Map<String, Object> parameters = simulationContext.get(SimAttribute.PARAMETERS, Map.class);
    if (parameters != null) {
      variables.putAll(parameters);
    }
    // Put last, so it overrides a parameter also named "context".
    variables.put("context", simulationContext);
    return new OutputContext(variables);
  }
}
