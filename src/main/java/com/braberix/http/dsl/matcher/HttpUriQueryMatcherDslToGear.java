/*
 * Builds a singleton query-parameter matcher gear for entries whose "where" is "UriQueryParameter"
 * or "UriQueryStringParameter". The parameter name comes from the required "named" field, and
 * populateMatchOp supplies the match operation. Other entries yield null so the chain moves on.
 */
package com.braberix.http.dsl.matcher;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.dom.match.HttpUriQueryMatcher;

import java.util.List;
import java.util.Map;

/**
 * Deserializes HTTP query parameter matchers' DSL to gears.
 *
 */
public class HttpUriQueryMatcherDslToGear extends UniStruct2Gear
{
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {

        String where = (String) entry.get("where");
        // The two spellings are equivalent, and both ignore case.
        if ("UriQueryParameter".equalsIgnoreCase(where) ||
            "UriQueryStringParameter".equalsIgnoreCase(where)) {
            Gear gear = new Gear();
            gear.setType(HttpUriQueryMatcher.class.getName());
            gear.setScope("singleton");
            gear.addProp("queryParameterName", getRequiredString(entry, "named"));
            populateMatchOp(gear, entry);
            return single(gear);
        }
        else {
            return null;
        }
    }
}
