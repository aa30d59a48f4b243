/*
 * Maps an entry whose "where" is "UriScheme" to one singleton scheme-matcher gear, with
 * populateMatchOp adding the match operation. Other entries return null, so the next deserializer
 * can claim them.
 */
package com.braberix.http.dsl.matcher;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.dom.match.HttpUriSchemeMatcher;

import java.util.List;
import java.util.Map;

/**
 * Deserializes Http URI scheme matchers' DSL to gears.
 *
 */
public class HttpUriSchemeMatcherDslToGear extends UniStruct2Gear
{
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {

        String where = (String) entry.get("where");
        // The comparison ignores case, so "urischeme" matches; a null "where" is declined.
        if ("UriScheme".equalsIgnoreCase(where)) {
            Gear gear = new Gear();
            gear.setType(HttpUriSchemeMatcher.class.getName());
            gear.setScope("singleton");
            populateMatchOp(gear, entry);
            return single(gear);
        }
        else {
            return null;
        }
    }
}
