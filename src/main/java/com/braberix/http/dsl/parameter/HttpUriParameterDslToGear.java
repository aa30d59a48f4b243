package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpUriParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'URI' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * </ul>
 */
public class HttpUriParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "uri";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearHttpUriParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearHttpUriParameter.setType(HttpUriParameter.class.getName());
        // Singleton scope, so one parameter instance is shared across all uses.
        gearHttpUriParameter.setScope("singleton");

        return single(gearHttpUriParameter);
    }
}
