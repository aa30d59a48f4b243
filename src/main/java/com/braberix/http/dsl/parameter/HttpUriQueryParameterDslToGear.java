package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpUriQueryParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'uriQueryParameter' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>named (required) = name of a URI query parameter
 * </ul>
 */
public class HttpUriQueryParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "uriQueryParameter";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearUriQueryParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearUriQueryParameter.setType(HttpUriQueryParameter.class.getName());
        // Singleton scope, so each use of this named query parameter shares one instance.
        gearUriQueryParameter.setScope("singleton");
        // A required 'named' field becomes the 'queryParameterName' property. A definition without
        // it is rejected.
        gearUriQueryParameter.addProp("queryParameterName", getRequiredString(struct, "named"));

        return single(gearUriQueryParameter);
    }
}
