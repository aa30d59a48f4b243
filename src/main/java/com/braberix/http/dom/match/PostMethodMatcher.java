package com.braberix.http.dom.match;

/**
 * Matches HTTP requests with method = <code>POST</code>.
 *
 */
public class PostMethodMatcher extends HttpMethodMatcher {

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public PostMethodMatcher() { super("POST"); }
}
