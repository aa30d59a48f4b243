/*
 * Turns an httpHeaderDate placeholder definition into a gear that builds an
 * HttpHeaderDatePlaceholder; no entries of the definition map are read.
 */
package com.braberix.http.dsl.placeholder;

import com.braberix.dsl.placeholder.PlaceholderDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.output.placeholder.HttpHeaderDatePlaceholder;

import java.util.Map;

public class HttpHeaderDatePlaceholderDslToGear extends PlaceholderDslToGearBase {
  @Override
  protected String getPlaceholderKind() {
    return "httpHeaderDate";
  }

  @Override
  protected void doDeserialize(int level,
                               Gear gear,
                               Map<String, Object> map) {
    gear.setType(HttpHeaderDatePlaceholder.class.getName());
    // Singleton scope, so one placeholder instance serves every use of this gear.
    gear.setScope("singleton");
  }
}
