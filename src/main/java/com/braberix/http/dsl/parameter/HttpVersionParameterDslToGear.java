package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpVersionParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'HttpVersion' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * </ul>
 */
public class HttpVersionParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "httpVersion";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearHttpVersionParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearHttpVersionParameter.setType(HttpVersionParameter.class.getName());
        // Singleton scope, so one parameter instance is shared across all uses.
        gearHttpVersionParameter.setScope("singleton");

        return single(gearHttpVersionParameter);
    }
}
