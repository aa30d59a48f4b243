/*
 * Maps an entry whose "where" is "cookie", in any case, to one singleton cookie-matcher gear. The
 * cookie name comes from the required "named" field, and populateMatchOp adds the match operation.
 * Any other entry yields null, so the next deserializer in the chain is tried.
 */
package com.braberix.http.dsl.matcher;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.dom.match.HttpCookieMatcher;

import java.util.List;
import java.util.Map;

/**
 * Deserializes HTTP cookie matchers' DSL to gears.
 *
 */
public class HttpCookieMatcherDslToGear extends UniStruct2Gear
{
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {

        String where = (String) entry.get("where");
        if ("cookie".equalsIgnoreCase(where)) {
            Gear gear = new Gear();
            gear.setType(HttpCookieMatcher.class.getName());
            gear.setScope("singleton");
            gear.addProp("cookieName", getRequiredString(entry, "named"));
            populateMatchOp(gear, entry);
            return single(gear);
        }
        else {
            return null;
        }
    }
}
