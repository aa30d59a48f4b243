package com.braberix.http.dom.match;

import com.braberix.context.Context;
import com.braberix.http.parms.HttpBodyJsonValueParameter;
import com.braberix.parms.Parameter;
import com.braberix.parms.match.ParameterBasedTextMatcher;

/**
 * Matches HTTP request/response messages based on a value in the body formatted as JSON.
 *
 */
public class HttpBodyJsonValueMatcher extends ParameterBasedTextMatcher {

    // +----------------------------------------------------------------------
    // | COMPONENT ATTRIBUTES
    // +----------------------------------------------------------------------
    /**
     * The value to be evaluated is based on finding content in the JSON body.
     *
     * @return The JSON Path that is a method of identifying the content.
     */
    public String getJsonPath() { return mJsonPath; }
    /**
     * No check is made here; a null path is only passed on when a parameter is built.
     */
    public void setJsonPath(String jsonPath) { _setJsonPath(jsonPath); }

    private void _setJsonPath(String jsonPath) {
        mJsonPath = jsonPath;
    }

    // +----------------------------------------------------------------------
    // | ON-DEMAND VALUE RESOLUTION METHODS
    // +----------------------------------------------------------------------
    @Override
    protected Parameter getParameter(Context context) {
        // The path is read at match time, so changing it after construction affects the next
        // match.
        String jsonPath = getJsonPath();
        // A new parameter is built on every call so it always carries the current JSON path.
        return new HttpBodyJsonValueParameter(jsonPath);
    }

    // +----------------------------------------------------------------------
    // | CONSTRUCTORS
    // +----------------------------------------------------------------------
    public HttpBodyJsonValueMatcher() {}

    public HttpBodyJsonValueMatcher(String jsonPath) {
        _setJsonPath(jsonPath);
    }

    // +----------------------------------------------------------------------
    // | DATA MEMBERS
    // +----------------------------------------------------------------------
    private String mJsonPath = null;
}
