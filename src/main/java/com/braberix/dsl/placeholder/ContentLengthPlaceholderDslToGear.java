package com.braberix.dsl.placeholder;

import com.braberix.gear.Gear;
import com.braberix.output.placeholder.ContentLengthPlaceholder;

import java.util.Map;

/**
 * Maps a placeholder of kind 'contentLength' (the byte length of the rendered body) to a
 * ContentLengthPlaceholder gear; no other fields of the definition are read.
 */
public class ContentLengthPlaceholderDslToGear extends PlaceholderDslToGearBase {
  @Override
  protected String getPlaceholderKind() {
    return "contentLength";
  }

  @Override
  protected void doDeserialize(int level,
                               Gear gear,
                               Map<String, Object> map) {
    // The level and the definition map are never read; only the fixed class name and a shared
    // singleton scope are set.
    gear.setType(ContentLengthPlaceholder.class.getName());
    gear.setScope("singleton");
  }
}
