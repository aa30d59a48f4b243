package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.http.parms.HttpHeaderParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'header' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>named (required) = name of an HTTP header
 * </ul>
 */
public class HttpHeaderParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "header";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearHttpHeader, Map<String, Object> struct) {
        // Fill-in gear properties
        gearHttpHeader.setType(HttpHeaderParameter.class.getName());
        gearHttpHeader.setScope("singleton");
        // The value of 'named' becomes the 'headerName' property. If 'named' is missing, the
        // required lookup rejects the definition.
        gearHttpHeader.addProp("headerName", getRequiredString(struct, "named"));

        return single(gearHttpHeader);
    }
}
