package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpBodyParameter;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches HTTP request/response messages based on a value in the body.
 *
 */
public class HttpBodyMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | ON-DEMAND VALUE RESOLUTION METHODS
    // +----------------------------------------------------------------------
    @Override
    protected Parameter getParameter(Context context) {
        // The whole body is the value matched; no part of it is selected.
        return new HttpBodyParameter();
    }
}
