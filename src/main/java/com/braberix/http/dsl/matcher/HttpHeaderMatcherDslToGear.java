/*
 * Builds a singleton header-matcher gear from either of two entry shapes, checked in order. The
 * first is a short form with a non-blank "header" key. The second is a long form with "where"
 * equal to "header" plus a "named" key. Either way, the trimmed header name becomes the headerName
 * property, and populateMatchOp adds the match operation from the same entry. Entries of neither
 * shape yield null.
 */
package com.braberix.http.dsl.matcher;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.dom.match.HttpHeaderMatcher;

import java.util.List;
import java.util.Map;

/**
 * Deserializes a Http request 'header' matchers' DSL to gears.
 *
 */
public class HttpHeaderMatcherDslToGear extends UniStruct2Gear
{
    private static final Class<?> CLASS = HttpHeaderMatcherDslToGear.class;
    private static final String CLASS_NAME = CLASS.getName();

    private static final String GEAR_TYPE =
            HttpHeaderMatcher.class.getName();


    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> entry) {
        // Method signature text that prefixes the exception messages below, so the error shows
        // where a bad definition was rejected.
        final String method = CLASS_NAME +
                ".deserialize(int level, String name, Map<String, Object>)";

        // Short form, e.g.
        //    { header="X-Header" , matches:"hello.*" }
        final String header = (String) entry.get("header");
        // The short form is checked first, so an entry with both a non-blank header and
        // where="header" is taken as the short form and its named field is ignored. A blank header
        // such as "  " falls through to the long form.
        if ((header != null) && (header.trim().length() > 0)) {
            Gear gear = new Gear();
            gear.setType(GEAR_TYPE);
            gear.setScope("singleton");
            gear.addProp("headerName", header.trim());
            UniStruct2Gear.populateMatchOp(gear, entry);
            return single(gear);
        }

        // Form 1: { where="header", named="X-Header", matches="hello.*" }
        final String where = (String) entry.get("where");
        if ("header".equalsIgnoreCase(where)) {
            final String named = (String) entry.get("named");
            if (named == null) {
                // Field 'named:'must be present in this form.
                throw new IllegalArgumentException(method + ": " +
                        "missing '" + "named" + "' field in header matcher definition");
            }
            final String headerName = named.trim();
            // For example, named="  " trims to "" and is rejected here, while named=" X-Id " is
            // stored as "X-Id".
            if (headerName.length() <= 0) {
                // Field 'named:'must have a non-empty value in this form.
                throw new IllegalArgumentException(method + ": " +
                        "empty value for '" + "named" + "' field in header matcher definition");
            }
            Gear gear = new Gear();
            gear.setType(GEAR_TYPE);
            gear.setScope("singleton");
            gear.addProp("headerName", headerName);
            UniStruct2Gear.populateMatchOp(gear, entry);
            return single(gear);
        }

        return null;
    }
}
