package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpUriPortParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'UriPort' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * </ul>
 */
public class HttpUriPortParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "uriPort";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearHttpUriPortParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearHttpUriPortParameter.setType(HttpUriPortParameter.class.getName());
        // Singleton scope, so one parameter instance is shared across all uses.
        gearHttpUriPortParameter.setScope("singleton");

        return single(gearHttpUriPortParameter);
    }
}
