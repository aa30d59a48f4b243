/*
 * Matches a text condition against the message's HTTP version, which is resolved through a new
 * version parameter in getParameter at each evaluation. setValue is overridden to refuse null or
 * blank versions before handing them on to the parent.
 */
package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpVersionParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches HTTP request/response messages based on the HTTP version.
 *
 */
public class HttpVersionMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | OVERRIDDEN METHODS
    // +----------------------------------------------------------------------
    @Override
    public void setValue(String httpVersion) {
        final String CLASS_METHOD_SIG = CLASS_NAME + ".setHttpVersion(String httpVersion)";
        // A value of "   " trims to length 0 and throws IllegalArgumentException. The message
        // quotes the raw value, so a null shows as 'null'.
        if (httpVersion == null || httpVersion.trim().length() <= 0) {
            throw new IllegalArgumentException(CLASS_METHOD_SIG + ": " +
                "null or blank HTTP version '" + httpVersion + "'");
        }
        // Only values that passed the check above reach the parent's stored value.
        super.setValue(httpVersion);
    }

    // +----------------------------------------------------------------------
    // | ON-DEMAND VALUE RESOLUTION METHODS
    // +----------------------------------------------------------------------
    @Override
    protected Parameter getParameter(Context context) {
        return new HttpVersionParameter();
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpVersionMatcher() {}

    /**
     * Fixes the operation to equality; the given version goes to the parent constructor together
     * with it.
     */
    public HttpVersionMatcher(String httpVersion) {
        super(TextMatchOp.EQUALS, httpVersion);
    }

    // +----------------------------------------------------------------------
    // | DATA MEMBERS
    // +----------------------------------------------------------------------
    private static final Class<?> CLASS = HttpVersionMatcher.class;
    private static final String CLASS_NAME = CLASS.getName();
}
