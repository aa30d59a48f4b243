/*
 * Matches the request method. getParameter supplies a new method parameter at each evaluation, and
 * the parent compares its value to the expected one.
 */
package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpMethodParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches HTTP requests with a specific method ["GET"|"POST"|"PUT"|etc].
 *
 */
public class HttpMethodMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | ON-DEMAND VALUE RESOLUTION METHODS
    // +----------------------------------------------------------------------
    @Override
    protected Parameter getParameter(Context context) {
        return new HttpMethodParameter();
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpMethodMatcher() { }

    public HttpMethodMatcher(String httpMethod) {
        // Fixes the operation to equality, so an instance built with "GET" needs the resolved
        // method to equal "GET". The single-method subclasses all go through this constructor.
        super(TextMatchOp.EQUALS, httpMethod);
    }
}
