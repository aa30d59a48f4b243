package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpUriPathParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'UriPath' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * </ul>
 */
public class HttpUriPathParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "uriPath";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearHttpUriPathParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearHttpUriPathParameter.setType(HttpUriPathParameter.class.getName());
        // Singleton scope, so one parameter instance is shared across all uses.
        gearHttpUriPathParameter.setScope("singleton");

        return single(gearHttpUriPathParameter);
    }
}
