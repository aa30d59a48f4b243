package com.braberix.http.dsl.parameter;

import com.braberix.dsl.parameter.ParameterDslToGearBase;
import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.parms.HttpCookieParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts pre-defined 'cookie' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>named (required) = name of a cookie
 * </ul>
 */
public class HttpCookieParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "cookie";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gearCookieParameter, Map<String, Object> struct) {
        // Taken as required, so a definition without 'named' fails here before the gear is
        // touched.
        String cookieName = UniStruct2Gear.getRequiredString(struct, "named");

        // Fill-in gear properties
        gearCookieParameter.setType(HttpCookieParameter.class.getName());
        gearCookieParameter.setScope("singleton");
        // The cookie name goes in as a constructor argument, while the header and query kinds set
        // it as a named property.
        gearCookieParameter.addArg(cookieName);

        return single(gearCookieParameter);
    }
}
