/*
 * Matches requests whose method is "GET" by handing that name to the method matcher parent, which
 * compares with equality.
 */
package com.braberix.http.dom.match;

/**
 * Matches HTTP requests with method = <code>GET</code>.
 *
 */
public class GetMethodMatcher extends HttpMethodMatcher {

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public GetMethodMatcher() {
        super("GET");
    }
}
