/*
 * Matches requests whose method is "HEAD" by handing that name to the method matcher parent, which
 * compares with equality.
 */
package com.braberix.http.dom.match;

/**
 * Matches HTTP requests with method = <code>HEAD</code>.
 *
 */
public class HeadMethodMatcher extends HttpMethodMatcher {

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HeadMethodMatcher() {
        super("HEAD");
    }
}
