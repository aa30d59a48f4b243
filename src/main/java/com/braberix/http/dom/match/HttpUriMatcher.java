/*
 * Matches a text condition against the request URI, which is resolved at each evaluation through a
 * new URI parameter from getParameter. validateValue is overridden so that a null or blank
 * expected value is refused.
 */
package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpUriParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches in HTTP requests on the URI.
 *
 */
public class HttpUriMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | PROTECTED/PRIVATE METHODS
    // +----------------------------------------------------------------------
    // OVERRIDDEN METHODS
    @Override
    protected void validateValue(String value) throws IllegalArgumentException {
        final String CLASS_METHOD_SIG = CLASS_NAME + ".validateValue(String value)";
        // Whitespace-only input counts as empty: " \t" trims to length 0 and throws
        // IllegalArgumentException naming this method.
        if (value == null || value.trim().length() <= 0) {
            throw new IllegalArgumentException(CLASS_METHOD_SIG + ": " +
                    "null or empty URI value to match");
        }
    }

    // ON-DEMAND VALUE RESOLUTION METHODS
    @Override
    protected Parameter getParameter(Context context) {
        // Returns a fresh parameter for every evaluation. Unlike the path matcher, no instance is
        // shared between calls.
        return new HttpUriParameter();
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpUriMatcher() {}

    /**
     * Passes the operation and expected value straight to the parent constructor.
     */
    public HttpUriMatcher(TextMatchOp matchOp, String value) {
        super(matchOp, value);
    }

    // +----------------------------------------------------------------------
    // | DATA MEMBERS
    // +----------------------------------------------------------------------
    private static final Class<?> CLASS = HttpUriMatcher.class;
    private static final String CLASS_NAME = CLASS.getName();
}
