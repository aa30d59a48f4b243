/*
 * Matches a text condition against the URI fragment, which is resolved through a new fragment
 * parameter that getParameter creates at each evaluation.
 */
package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpUriFragmentParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches HTTP request/response messages for special <code>${request.uri.fragment}</code> value.
 *
 */
public class HttpUriFragmentMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | ON-DEMAND VALUE RESOLUTION METHODS
    // +----------------------------------------------------------------------
    @Override
    protected Parameter getParameter(Context context) {
        return new HttpUriFragmentParameter();
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpUriFragmentMatcher() {}

    /**
     * Hands the operation and expected value to the parent. The no-argument constructor leaves
     * both to setMatchOp and setValue.
     */
    public HttpUriFragmentMatcher(TextMatchOp matchOp, String value) {
        super(matchOp, value);
    }
}
