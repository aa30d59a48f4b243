/*
 * Builds a singleton path-pattern matcher gear for entries whose "where" is "UriPathPattern". The
 * "matches" value is stored directly as its value property instead of going through
 * populateMatchOp. Other entries yield null so the next deserializer is tried.
 */
package com.braberix.http.dsl.matcher;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.dom.match.HttpUriPathPatternMatcher;

import java.util.List;
import java.util.Map;

/**
 * Deserializes Http path pattern URI matchers' DSL to gears.
 *
 */
public class HttpUriPathPatternMatcherDslToGear extends UniStruct2Gear
{
    private static final Class<?> CLASS = HttpUriPathPatternMatcherDslToGear.class;
    private static final String CLASS_NAME = CLASS.getName();

    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {

        final String method = CLASS_NAME +
                ".deserialize(int level, String name, Map<String, Object>)";

        String where = (String) entry.get("where");
        if ("UriPathPattern".equalsIgnoreCase(where)) {
            Gear gear = new Gear();
            gear.setType(HttpUriPathPatternMatcher.class.getName());
            gear.setScope("singleton");
            // Only the presence of the key is checked: matches=null passes and is stored as null,
            // while a missing key throws with the method-signature prefix built above.
            if (!entry.containsKey("matches")) {
                throw new IllegalArgumentException(method + ": " +
                        "missing '" + "matches"
                        + "' field in URI path pattern matcher definition");
            }
            gear.addProp("value", (String) entry.get("matches"));
            return single(gear);
        }
        else {
            return null;
        }
    }
}
