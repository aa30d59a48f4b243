/*
 * Builds a singleton method-matcher gear in one of two ways. A non-blank "method" value is passed
 * as a constructor argument. Otherwise, an entry whose "where" is "httpMethod" or "method" gets
 * its match operation from populateMatchOp. Anything else returns null.
 */
package com.braberix.http.dsl.matcher;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.dom.match.HttpMethodMatcher;

import java.util.List;
import java.util.Map;

/**
 * Deserializes Http method matchers' DSL to gears.
 *
 */
public class HttpMethodMatcherDslToGear extends UniStruct2Gear
{
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {

        // Short form, e.g.
        //    { method="POST" }
        final String method = (String) entry.get("method");
        // The short form is checked before "where", and the untrimmed value, for example " POST",
        // is passed unchanged. A blank method falls through to the where form.
        if ((method != null) && (method.trim().length() > 0)) {
            Gear gear = new Gear();
            gear.setType(HttpMethodMatcher.class.getName());
            gear.setScope("singleton");
            gear.addArg(method);
            return single(gear);
        }

        // Form 1: { where="httpMethod", matches="POST|PUT" }
        final String where = (String) entry.get("where");
        if (("httpMethod".equalsIgnoreCase(where)) ||
            ("method".equalsIgnoreCase(where))) {
            Gear gear = new Gear();
            gear.setType(HttpMethodMatcher.class.getName());
            gear.setScope("singleton");
            populateMatchOp(gear, entry);
            return single(gear);
        }

        return null;
    }
}
