/*
 * Matches a text condition against the URI scheme, which is resolved through a new scheme
 * parameter that getParameter creates at each evaluation.
 */
package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpUriSchemeParameter;
import com.braberix.match.TextMatchOp;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches HTTP request/response messages for special <code>${request.uri.scheme}</code> value.
 *
 */
public class HttpUriSchemeMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | ON-DEMAND VALUE RESOLUTION METHODS
    // +----------------------------------------------------------------------
    @Override
    protected Parameter getParameter(Context context) {
        return new HttpUriSchemeParameter();
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpUriSchemeMatcher() {}

    /**
     * Hands the operation and expected value to the parent. The no-argument constructor leaves
     * both to setMatchOp and setValue.
     */
    public HttpUriSchemeMatcher(TextMatchOp matchOp, String value) {
        super(matchOp, value);
    }
}
