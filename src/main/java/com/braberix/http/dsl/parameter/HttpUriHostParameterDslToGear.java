package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpUriHostParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'UriHost' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * </ul>
 */
public class HttpUriHostParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "uriHost";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearHttpUriHostParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearHttpUriHostParameter.setType(HttpUriHostParameter.class.getName());
        // Singleton scope, so one parameter instance is shared across all uses.
        gearHttpUriHostParameter.setScope("singleton");

        return single(gearHttpUriHostParameter);
    }
}
