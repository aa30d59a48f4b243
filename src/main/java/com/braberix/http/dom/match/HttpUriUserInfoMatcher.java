/*
 * Matches a text condition against the URI user info, which is resolved through a new user-info
 * parameter that getParameter creates at each evaluation.
 */
package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpUriUserInfoParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches HTTP request/response messages for special <code>${request.uri.userInfo}</code> value.
 *
 */
public class HttpUriUserInfoMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | ON-DEMAND VALUE RESOLUTION METHODS
    // +----------------------------------------------------------------------
    @Override
    protected Parameter getParameter(Context context) {
        return new HttpUriUserInfoParameter();
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpUriUserInfoMatcher() {}

    /**
     * Hands the operation and expected value to the parent. The no-argument constructor leaves
     * both to setMatchOp and setValue.
     */
    public HttpUriUserInfoMatcher(TextMatchOp matchOp, String value) {
        super(matchOp, value);
    }
}
