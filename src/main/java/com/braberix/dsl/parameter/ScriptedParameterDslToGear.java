package com.braberix.dsl.parameter;

import com.braberix.gear.Gear;
import com.braberix.parms.ScriptedParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts 'script' parameter (the value a Groovy script returns) to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>script (required) = Groovy code; the other parameters and 'context' are bound
 * <li>lang (optional) = groovy
 * </ul>
 */
public class ScriptedParameterDslToGear extends ParameterDslToGearBase {
    private static final Class<?> CLASS = ScriptedParameterDslToGear.class;
    private static final String CLASS_NAME = CLASS.getName();

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "script";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gear, Map<String, Object> struct) {
        final String context = CLASS_NAME + ".doDeserialize(int level, Gear gear, Map<String, Object>)";

        String lang = getOptionalString(struct, "lang");
        // A missing 'lang' means groovy. Any other value throws rather than leaving the entry to
        // another deserializer.
        if (lang != null && !"groovy".equalsIgnoreCase(lang)) {
            throw new IllegalArgumentException(context + ": " + "'" + "lang" + "' is expected to be '" + "groovy" +
                    "' but got '" + lang + "'");
        }
        gear.setType(ScriptedParameter.class.getName());
        gear.setScope("singleton");
        // The script is required and kept as source text; this parameter reads no 'file' form.
        gear.addProp("script", getRequiredString(struct, "script"));

        return single(gear);
    }
}
