/*
 * Matches requests whose method is "CONNECT" by passing that name to the method matcher parent,
 * which compares with equality.
 */
package com.braberix.http.dom.match;

/**
 * Matches HTTP requests with method = <code>CONNECT</code>.
 *
 */
public class ConnectMethodMatcher extends HttpMethodMatcher {

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public ConnectMethodMatcher() {
        super("CONNECT");
    }
}
