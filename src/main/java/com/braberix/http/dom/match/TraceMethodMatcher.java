/*
 * Matches requests whose method is "TRACE" by handing that name to the method matcher parent,
 * which compares with equality.
 */
package com.braberix.http.dom.match;

/**
 * Matches HTTP requests with method = <code>TRACE</code>.
 *
 */
public class TraceMethodMatcher extends HttpMethodMatcher {

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public TraceMethodMatcher() {
        super("TRACE");
    }
}
