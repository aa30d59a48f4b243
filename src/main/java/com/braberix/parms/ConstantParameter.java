package com.braberix.parms;

import com.braberix.context.Context;

/**
 * A parameter whose value is the configured constant.
 */
public class ConstantParameter extends ParameterBase {

    private String mValue = null;

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    protected String doGetValue(Context c) {
        return mValue;
    }
}
