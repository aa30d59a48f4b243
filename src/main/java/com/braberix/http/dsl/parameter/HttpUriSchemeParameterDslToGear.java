package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpUriSchemeParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'UriScheme' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * </ul>
 */
public class HttpUriSchemeParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "uriScheme";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearHttpUriSchemeParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearHttpUriSchemeParameter.setType(HttpUriSchemeParameter.class.getName());
        // Singleton scope, so one parameter instance is shared across all uses.
        gearHttpUriSchemeParameter.setScope("singleton");

        return single(gearHttpUriSchemeParameter);
    }
}
