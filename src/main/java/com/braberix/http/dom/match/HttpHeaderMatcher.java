/*
 * Matches a text condition against the value of one named header. The name is validated when set
 * and turned into a header parameter at each evaluation in getParameter, and the parameter-based
 * parent compares the resolved value with the configured operation and value. Subclasses that fix
 * the name override setHeaderName, and since both argument constructors call it, those overrides
 * run during construction.
 */
package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpHeaderParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches HTTP request/response messages with a header that matches a condition.
 *
 */
public class HttpHeaderMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | ACCESSIBLE CLASS MEMBERS
    // +----------------------------------------------------------------------
    // COMPONENT ATTRIBUTES
    /**
     * @return HTTP header name whose value is to be matched.
     */
    public final String getHeaderName() { return mHttpHeaderName; }
    public void setHeaderName(String headerName) {
        final String CLASS_METHOD_SIG = CLASS_NAME + ".setHeaderName(String headerName)";
        // Rejects null and whitespace-only names. For example, "  " trims to length 0 and throws
        // IllegalArgumentException, leaving any previously stored name in place.
        if (headerName == null || headerName.trim().length() <= 0)  {
            throw new IllegalArgumentException(CLASS_METHOD_SIG + ": " +
                "null or blank HTTP Header name");
        }
        mHttpHeaderName = headerName;
    }

    // ON-DEMAND VALUE RESOLUTION METHODS
    @Override
    protected Parameter getParameter(Context context) {
        final String CLASS_METHOD_SIG = CLASS_NAME + ".getParameter(Context)";
        String headerName = getHeaderName();
        // Reached when no name was ever stored, as with the no-argument constructor alone, since
        // the setter here refuses null.
        if (headerName == null) {
            throw new IllegalStateException(CLASS_METHOD_SIG + ": " +
                    "header name not set");
        }
        return new HttpHeaderParameter(headerName);
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpHeaderMatcher() {}

    /**
     * The parent constructor receives the operation and value first. The name check then runs, so
     * a blank name still fails construction.
     */
    public HttpHeaderMatcher(String headerName, String matchOpName, String partialValue) {
        super(matchOpName, partialValue);
        setHeaderName(headerName);
    }

    public HttpHeaderMatcher(String headerName, TextMatchOp matchOp, String value) {
        super(matchOp, value);
        setHeaderName(headerName);
    }

    // +----------------------------------------------------------------------
    // | DATA MEMBERS
    // +----------------------------------------------------------------------
    private String mHttpHeaderName = null;
    private static final Class<?> CLASS = HttpHeaderMatcher.class;
    private static final String CLASS_NAME = CLASS.getName();
}
