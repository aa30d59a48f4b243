/*
 * Matches a text condition against the request URI path. Every instance resolves the path through
 * one static parameter object returned by getParameter, and validateValue rejects null or blank
 * expected values.
 */
package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpUriPathParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches in HTTP requests on the URI path.  The URI path is the URI without the scheme,
 * user info, host, port or query string.
 *
 */
public class HttpUriPathMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | PROTECTED/PRIVATE METHODS
    // +----------------------------------------------------------------------
    // OVERRIDDEN METHODS
    @Override
    protected void validateValue(String path) throws IllegalArgumentException {
        final String CLASS_METHOD_SIG = CLASS_NAME + ".validateValue(String value)";
        // Blank means empty after trimming, so "/" passes while " " throws
        // IllegalArgumentException.
        if (path == null || path.trim().length() <= 0) {
            throw new IllegalArgumentException(CLASS_METHOD_SIG + ": " +
                    "null or empty URI path value to match");
        }
    }

    // ON-DEMAND VALUE RESOLUTION METHODS
    @Override
    protected Parameter getParameter(Context context) {
        // Returns the shared instance rather than a new one, so the same parameter object serves
        // every matcher of this class and every evaluation.
        return PARAMETER;
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpUriPathMatcher() {}
    public HttpUriPathMatcher(TextMatchOp matchOp, String value) {
        super(matchOp, value);
    }

    // +----------------------------------------------------------------------
    // | DATA MEMBERS
    // +----------------------------------------------------------------------
    private static final Class<?> CLASS = HttpUriPathMatcher.class;
    private static final String CLASS_NAME = CLASS.getName();

    /**
     * Created once when the class is initialised and never replaced. It carries no per-matcher
     * settings, which is what lets all instances share it.
     */
    private static final HttpUriPathParameter PARAMETER = new HttpUriPathParameter();
}
