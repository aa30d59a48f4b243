/*
 * Maps an entry whose "where" is "UriPath" to one singleton path-matcher gear, with
 * populateMatchOp supplying the match operation. All other entries yield null, so the chain keeps
 * looking.
 */
package com.braberix.http.dsl.matcher;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.dom.match.HttpUriPathMatcher;

import java.util.List;
import java.util.Map;

/**
 * Deserializes Http URI path matchers' DSL to gears.
 *
 */
public class HttpUriPathMatcherDslToGear extends UniStruct2Gear
{
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {

        String where = (String) entry.get("where");
        // "UriPathPattern" does not equal "UriPath", so pattern entries pass to their own
        // deserializer.
        if ("UriPath".equalsIgnoreCase(where)) {
            Gear gear = new Gear();
            gear.setType(HttpUriPathMatcher.class.getName());
            gear.setScope("singleton");
            populateMatchOp(gear, entry);
            return single(gear);
        }
        else {
            return null;
        }
    }
}
