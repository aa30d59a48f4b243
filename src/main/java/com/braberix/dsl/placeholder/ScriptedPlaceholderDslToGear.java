/*
 * Validates a 'script' placeholder definition and completes the gear the base class made, giving
 * it a type, singleton scope and the script text. It runs only after the base has matched 'is' and
 * 'from' and set 'name'.
 */
package com.braberix.dsl.placeholder;

import com.braberix.gear.Gear;
import com.braberix.output.placeholder.ScriptedPlaceholder;

import java.util.Map;

/**
 * Maps a placeholder of kind 'script' (the value a Groovy script returns) to a ScriptedPlaceholder
 * gear; 'lang', when given, must be 'groovy'.
 */
public class ScriptedPlaceholderDslToGear extends PlaceholderDslToGearBase {
  private static final Class<?> CLASS = ScriptedPlaceholderDslToGear.class;
  private static final String CLASS_NAME = CLASS.getName();

  @Override
  protected String getPlaceholderKind() {
    return "script";
  }

  @Override
  protected void doDeserialize(int level,
                               Gear gear,
                               Map<String, Object> map) {
    String location = CLASS_NAME + ".doDeserialize(int level, Gear gear, Map<String, Object>)";

    String lang = getOptionalString(map, "lang");
    // An absent 'lang' passes, as does 'groovy' in any case (e.g. 'Groovy'); any other value, such
    // as 'js', throws.
    if ((lang != null) && !lang.equalsIgnoreCase("groovy")) {
      throw new IllegalArgumentException(location + ": " + "The value in the '" + "lang"
          + "' field is expected to be '" + "groovy" + "' but got '" + lang + "'");
    }
    // This is read after 'lang', so a wrong 'lang' is reported even when 'script' is also missing;
    // a blank script throws here.
    String script = getRequiredString(map, "script");
    gear.setType(ScriptedPlaceholder.class.getName());
    gear.setScope("singleton");
    gear.addProp("script", script);
  }
}
