package com.braberix.dsl.placeholder;

import com.braberix.gear.Gear;
import com.braberix.output.placeholder.UUIDPlaceholder;

import java.util.Map;

/**
 * Maps a placeholder of kind 'uuid' (a random UUID) to a UUIDPlaceholder gear; no other
 * fields of the definition are read.
 */
public class UUIDPlaceholderDslToGear extends PlaceholderDslToGearBase {
  @Override
  protected String getPlaceholderKind() {
    return "uuid";
  }

  @Override
  protected void doDeserialize(int level,
                               Gear gear,
                               Map<String, Object> map) {
    // As with the other fixed kinds, only the class name and singleton scope are set; the map is
    // never read.
    gear.setType(UUIDPlaceholder.class.getName());
    gear.setScope("singleton");
  }
}
