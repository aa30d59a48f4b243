package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpUriPathPatternParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'uriPathPattern' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>pattern = URI path pattern with parameters
 * </ul>
 */
public class HttpUriPathPatternParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "uriPathPattern";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearUriPathPatternParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearUriPathPatternParameter.setType(HttpUriPathPatternParameter.class.getName());
        // Singleton scope, so every use of this pattern parameter shares one instance.
        gearUriPathPatternParameter.setScope("singleton");
        // 'pattern' is read without a required check, so a missing pattern sets the property to
        // null. A non-String value fails the cast with ClassCastException.
        gearUriPathPatternParameter.addProp("uriParameterPattern", (String) struct.get("pattern"));

        return single(gearUriPathPatternParameter);
    }
}
