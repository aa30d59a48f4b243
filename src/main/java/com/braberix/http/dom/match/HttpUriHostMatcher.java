/*
 * Matches a text condition against the URI host, which is resolved through a new host parameter
 * that getParameter creates at each evaluation.
 */
package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpUriHostParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches HTTP request/response messages for special <code>${request.uri.host}</code> value.
 *
 */
public class HttpUriHostMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | ON-DEMAND VALUE RESOLUTION METHODS
    // +----------------------------------------------------------------------
    @Override
    protected Parameter getParameter(Context context) {
        return new HttpUriHostParameter();
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpUriHostMatcher() {}

    /**
     * Hands the operation and expected value to the parent. The no-argument constructor leaves
     * both to setMatchOp and setValue.
     */
    public HttpUriHostMatcher(TextMatchOp matchOp, String value) {
        super(matchOp, value);
    }
}
