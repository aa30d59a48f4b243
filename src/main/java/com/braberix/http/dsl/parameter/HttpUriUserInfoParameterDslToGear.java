/*
 * Turns a 'uriUserInfo' parameter definition into a singleton gear of type
 * HttpUriUserInfoParameter, ignoring every field of the struct.
 */
package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpUriUserInfoParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'UriUserInfo' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * </ul>
 */
public class HttpUriUserInfoParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        // Kind name this converter reports through the base-class hook.
        return "uriUserInfo";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearHttpUriUserInfoParameter, Map<String, Object> struct) {
        // Fill-in gear properties
        gearHttpUriUserInfoParameter.setType(HttpUriUserInfoParameter.class.getName());
        // Scope is set as a literal string, the same "singleton" value that every converter in
        // this package uses.
        gearHttpUriUserInfoParameter.setScope("singleton");

        // The passed-in gear is returned alone in a list built by single.
        return single(gearHttpUriUserInfoParameter);
    }
}
