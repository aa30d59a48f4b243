/*
 * Hands the base matcher the parameter given by the setter, whatever the context.
 */
package com.braberix.parms.match;

import com.braberix.context.Context;
import com.braberix.parms.Parameter;

/**
 * Matches the text value of a referenced parameter.
 */
public class RefParameterValueTextMatcher extends ParameterBasedTextMatcher {

    /**
     * Stays null until set, so matching before then throws.
     */
    private Parameter mParameter = null;

    public void setParameter(Parameter parameter) {
        mParameter = parameter;
    }

    @Override
    protected Parameter getParameter(Context context) {
        return mParameter;
    }
}
