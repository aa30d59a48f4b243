package com.braberix.dsl.placeholder;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;

import java.util.List;
import java.util.Map;

/**
 * Base of the placeholder deserializers: claims a definition whose 'is' is "placeholder" and whose
 * 'from' is {@link #getPlaceholderKind()}. The gear stays unnamed (an inner bean of
 * 'placeholders'); the placeholder name is its 'name' property.
 */
public abstract class PlaceholderDslToGearBase extends UniStruct2Gear {

  /**
   * The value of 'from' this deserializer accepts (compared ignoring case).
   */
  protected abstract String getPlaceholderKind();

  /**
   * Sets type, scope and properties on the pre-filled gear.
   */
  protected abstract void doDeserialize(int level,
                                        Gear gear,
                                        Map<String, Object> map);

  @Override
  public List<Gear> deserialize(int level,
                                String name,
                                Map<String, Object> map) {
    // Both checks ignore case. A missing 'is' or 'from' reads as null and never matches, so the
    // definition is left to the next deserializer.
    if (!"placeholder".equalsIgnoreCase(getOptionalString(map, "is"))
        || !getPlaceholderKind().equalsIgnoreCase(getOptionalString(map, "from"))) {
      return null;
    }

    Gear gear = new Gear();
    // 'name' is set before doDeserialize, so a subclass can still replace it with addProp.
    gear.addProp("name", name);
    doDeserialize(level, gear, map);
    return single(gear);
  }
}
