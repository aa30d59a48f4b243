/*
 * Returns the values of one named query-string parameter: the configured name is checked first,
 * then the request's full name-to-values map is read through HttpUriQueryParameters and that
 * name's list is taken from it.
 */
package com.braberix.http.parms;

import com.braberix.context.Context;
import com.braberix.parms.ParameterBase;

import java.util.List;
import java.util.Map;

/**
 * A simulation parameter represented by a named set of one or more values from a URI query string.
 *
 */
public class HttpUriQueryParameter extends ParameterBase {

    private static final Class<?> CLASS = HttpUriQueryParameter.class;
    private static final String CLASS_NAME = CLASS.getName();


    private String mQueryParameterName = null;

    public String getQueryParameterName() { return mQueryParameterName; }

    public void setQueryParameterName(String parameterName) {
        mQueryParameterName = parameterName;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<String> doGetValue(Context c) {
        String signature = CLASS_NAME + ".doGetValue(Context)";

        Map<String, List<String>> uriQueryParms;
        String queryParmName = getQueryParameterName();
        // A name made only of spaces counts as blank, so "  " fails here just as null does.
        if(queryParmName == null || queryParmName.trim().length() <= 0) {
            String msg = signature + ": null or blank query parameter name." +
                    " Call the setter with non-null and non-blank value";
            throw new IllegalStateException(msg);
        }

        uriQueryParms = (Map<String, List<String>>) new HttpUriQueryParameters().getValue(c);
        // A null map means no query parameters were found, so there is nothing to look up.
        if (uriQueryParms == null)
            return null;
        // The lookup uses the exact name, case included, and a name absent from the query gives
        // null.
        return uriQueryParms.get(queryParmName);
    }
}
