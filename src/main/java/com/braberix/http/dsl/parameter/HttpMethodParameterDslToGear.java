package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpMethodParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'httpMethod' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * </ul>
 */
public class HttpMethodParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "httpMethod";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearHttpMethodParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearHttpMethodParameter.setType(HttpMethodParameter.class.getName());
        // Every kind in this package registers its gear as a singleton, so one instance is shared
        // wherever this parameter is used.
        gearHttpMethodParameter.setScope("singleton");

        return single(gearHttpMethodParameter);
    }
}
