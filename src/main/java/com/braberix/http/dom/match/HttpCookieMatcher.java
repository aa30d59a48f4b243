/*
 * Matches a text condition against the value of one named cookie. At evaluation time getParameter
 * turns the stored cookie name into a cookie parameter, and the parameter-based parent compares
 * the resolved value using the configured operation and expected value. The name must be set,
 * through a constructor or setCookieName, before evaluation.
 */
package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpCookieParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches a named HTTP cookie in request/response messages.
 *
 */
public class HttpCookieMatcher extends ParameterBasedTextMatcher  {

    // +----------------------------------------------------------------------
    // | ACCESSIBLE CLASS MEMBERS
    // +----------------------------------------------------------------------
    // COMPONENT ATTRIBUTES
    /**
     * @return The name of the HTTP Cookie whose value is to be matched.
     */
    public String getCookieName() { return mCookieName; }
    public void setCookieName(String cookieName) { mCookieName = cookieName; }

    // ON-DEMAND VALUE RESOLUTION METHODS
    @Override
    protected Parameter getParameter(Context context) {
        final String CLASS_METHOD_SIG = CLASS_NAME + ".getParameter(Context)";
        String cookieName = getCookieName();
        // A matcher with no name set, such as one from the no-argument constructor alone, fails
        // here with IllegalStateException rather than resolving an unnamed cookie.
        if (cookieName == null) {
            throw new IllegalStateException(CLASS_METHOD_SIG + ": " +
                    "cookie name not set");
        }
        // A new parameter is built on each call, so a later setCookieName takes effect at the next
        // evaluation.
        return new HttpCookieParameter(cookieName);
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpCookieMatcher() {}

    public HttpCookieMatcher(String cookieName) {
        setCookieName(cookieName);
    }

    /**
     * The operation is given by name here. The parent constructor stores it and the value first,
     * then the cookie name is recorded.
     */
    public HttpCookieMatcher(String cookieName, String matchOpName, String cookieValueToMatch) {
        super(matchOpName, cookieValueToMatch);
        setCookieName(cookieName);
    }

    public HttpCookieMatcher(String cookieName, TextMatchOp matchOp, String value) {
        super(matchOp, value);
        setCookieName(cookieName);
    }

    // +----------------------------------------------------------------------
    // | DATA MEMBERS
    // +----------------------------------------------------------------------
    private String mCookieName = null;
    private static final Class<?> CLASS = HttpCookieMatcher.class;
    private static final String CLASS_NAME = CLASS.getName();
}
