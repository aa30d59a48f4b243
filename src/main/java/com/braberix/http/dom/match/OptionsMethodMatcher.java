/*
 * Matches requests whose method is "OPTIONS" by handing that name to the method matcher parent,
 * which compares with equality.
 */
package com.braberix.http.dom.match;

/**
 * Matches HTTP requests with method = <code>OPTIONS</code>.
 *
 */
public class OptionsMethodMatcher extends HttpMethodMatcher {

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public OptionsMethodMatcher() {
        super("OPTIONS");
    }
}
