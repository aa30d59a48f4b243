/*
 * Maps an entry whose "where" is "Uri" to one singleton whole-URI matcher gear, with
 * populateMatchOp adding the match operation. Other entries return null.
 */
package com.braberix.http.dsl.matcher;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.dom.match.HttpUriMatcher;

import java.util.List;
import java.util.Map;

/**
 * Deserializes Http URI matchers' DSL to gears.
 *
 */
public class HttpUriMatcherDslToGear extends UniStruct2Gear
{
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {

        String where = (String) entry.get("where");
        // The comparison is against the exact word "Uri", ignoring case, so "UriPath" and the
        // other URI-part names are not claimed here.
        if ("Uri".equalsIgnoreCase(where)) {
            Gear gear = new Gear();
            gear.setType(HttpUriMatcher.class.getName());
            gear.setScope("singleton");
            populateMatchOp(gear, entry);
            return single(gear);
        }
        else {
            return null;
        }
    }
}
