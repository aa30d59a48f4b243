/*
 * Maps an entry whose "where" is "UriUserInfo" to one singleton user-info matcher gear, with the
 * match operation filled in by populateMatchOp. All other entries yield null for the next
 * deserializer.
 */
package com.braberix.http.dsl.matcher;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.dom.match.HttpUriUserInfoMatcher;

import java.util.List;
import java.util.Map;

/**
 * Deserializes Http URI user info matchers' DSL to gears.
 *
 */
public class HttpUriUserInfoMatcherDslToGear extends UniStruct2Gear
{
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {

        String where = (String) entry.get("where");
        // The comparison ignores case; entries without "where" reach the null return.
        if ("UriUserInfo".equalsIgnoreCase(where)) {
            Gear gear = new Gear();
            gear.setType(HttpUriUserInfoMatcher.class.getName());
            gear.setScope("singleton");
            populateMatchOp(gear, entry);
            return single(gear);
        }
        else {
            return null;
        }
    }
}
