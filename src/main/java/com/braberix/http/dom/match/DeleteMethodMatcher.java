/*
 * Matches requests whose method is "DELETE" by handing that name to the method matcher parent,
 * which compares with equality.
 */
package com.braberix.http.dom.match;

/**
 * Matches HTTP requests with method = <code>DELETE</code>.
 *
 */
public class DeleteMethodMatcher extends HttpMethodMatcher {

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public DeleteMethodMatcher() {
        super("DELETE");
    }
}
