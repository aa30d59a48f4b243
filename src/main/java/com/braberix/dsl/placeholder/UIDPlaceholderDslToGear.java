package com.braberix.dsl.placeholder;

import com.braberix.gear.Gear;
import com.braberix.output.placeholder.UIDPlaceholder;

import java.util.Map;

/**
 * Maps a placeholder of kind 'uid' (a process-unique identifier) to a UIDPlaceholder gear; no other
 * fields of the definition are read.
 */
public class UIDPlaceholderDslToGear extends PlaceholderDslToGearBase {
  @Override
  protected String getPlaceholderKind() {
    return "uid";
  }

  @Override
  protected void doDeserialize(int level,
                               Gear gear,
                               Map<String, Object> map) {
    // Only the class name and a singleton scope are set; other fields of the definition and the
    // level are ignored.
    gear.setType(UIDPlaceholder.class.getName());
    gear.setScope("singleton");
  }
}
