package com.braberix.dsl.placeholder;

import com.braberix.gear.Gear;
import com.braberix.output.placeholder.TextConstantPlaceholder;

import java.util.Map;

/**
 * Maps a placeholder of kind 'constant' (the text in 'value') to a TextConstantPlaceholder gear.
 */
public class TextConstantPlaceholderDslToGear extends PlaceholderDslToGearBase {
  @Override
  protected String getPlaceholderKind() {
    return "constant";
  }

  @Override
  protected void doDeserialize(int level,
                               Gear gear,
                               Map<String, Object> map) {
    gear.setType(TextConstantPlaceholder.class.getName());
    gear.setScope("singleton");
    // 'value' must not be blank: whitespace-only text throws. Text with content is stored as
    // given, with its spaces kept.
    gear.addProp("value", getRequiredString(map, "value"));
  }
}
