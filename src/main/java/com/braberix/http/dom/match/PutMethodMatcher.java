/*
 * Matches requests whose method is "PUT" by handing that name to the method matcher parent, which
 * compares with equality.
 */
package com.braberix.http.dom.match;

/**
 * Matches HTTP requests with method = <code>PUT</code>.
 *
 */
public class PutMethodMatcher extends HttpMethodMatcher {

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public PutMethodMatcher() {
        super("PUT");
    }
}
