/*
 * Turns a 'uriFragment' parameter definition into a singleton gear of type
 * HttpUriFragmentParameter; no field of the struct is read, so its contents do not affect the
 * result.
 */
package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpUriFragmentParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'UriFragment' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * </ul>
 */
public class HttpUriFragmentParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        // Kind name reported through the base-class hook; each converter in this package returns a
        // different one.
        return "uriFragment";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearHttpUriFragmentParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearHttpUriFragmentParameter.setType(HttpUriFragmentParameter.class.getName());
        gearHttpUriFragmentParameter.setScope("singleton");

        // Returns the passed-in gear itself, wrapped in a list by single.
        return single(gearHttpUriFragmentParameter);
    }
}
