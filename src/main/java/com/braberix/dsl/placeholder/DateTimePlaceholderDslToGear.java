package com.braberix.dsl.placeholder;

import com.braberix.dsl.parameter.DateTimeParameterDslToGear;
import com.braberix.gear.Gear;
import com.braberix.output.placeholder.CurrentDateTimePlaceholder;

import java.util.Map;

/**
 * Maps a placeholder of kind 'dateTime' (the current date/time formatted by 'format', 'timezone'
 * and 'locale') to a CurrentDateTimePlaceholder gear.
 */
public class DateTimePlaceholderDslToGear extends PlaceholderDslToGearBase {
  @Override
  protected String getPlaceholderKind() {
    return "dateTime";
  }

  @Override
  protected void doDeserialize(int level,
                               Gear gear,
                               Map<String, Object> map) {
    gear.setType(CurrentDateTimePlaceholder.class.getName());
    gear.setScope("singleton");
    // The formatter gear comes from the date/time parameter helper on this same map, so 'format',
    // 'timezone' and 'locale' follow the parameter rules.
    gear.addProp("formatter", DateTimeParameterDslToGear.toFormatterGear(map));
  }
}
