package com.braberix.dsl.placeholder;

import com.braberix.gear.Gear;
import com.braberix.output.placeholder.ParameterPlaceholder;

import java.util.Map;

/**
 * Maps a placeholder of kind 'parameter' (the value of the parameter given by 'named') to a
 * ParameterPlaceholder gear.
 */
public class ParameterPlaceholderDslToGear extends PlaceholderDslToGearBase {
  @Override
  protected String getPlaceholderKind() {
    return "parameter";
  }

  @Override
  protected void doDeserialize(int level,
                               Gear gear,
                               Map<String, Object> map) {
    gear.setType(ParameterPlaceholder.class.getName());
    gear.setScope("singleton");
    // 'named' is required: a missing or blank value throws IllegalArgumentException while the DSL
    // is read, before any bean exists.
    gear.addProp("parameterName", getRequiredString(map, "named"));
  }
}
