/*
 * Turns a 'uriQueryParameters' definition into a singleton gear of type HttpUriQueryParameters;
 * unlike the single-query converter it reads no 'named' field, and the struct contents do not
 * affect the result.
 */
package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpUriQueryParameters;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'uriQueryParameters' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * </ul>
 */
public class HttpUriQueryParametersDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        // Differs from the single-query kind "uriQueryParameter" only by the trailing s.
        return "uriQueryParameters";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearHttpUriQueryParametersParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearHttpUriQueryParametersParameter.setType(HttpUriQueryParameters.class.getName());
        gearHttpUriQueryParametersParameter.setScope("singleton");

        // The passed-in gear is returned, wrapped in a list by single.
        return single(gearHttpUriQueryParametersParameter);
    }
}
