package com.braberix.parms;

import com.braberix.context.Context;

/**
 * Base of the parameters: holds the name and delegates {@link #getValue(Context)} to
 * {@link #doGetValue(Context)}.
 */
public abstract class ParameterBase implements Parameter {

    private String mName = null;

    @Override
    public String getName() { return mName; }

    public void setName(String name) { mName = name; }

    /**
     * Subclasses implement doGetValue; this is the only caller.
     */
    @Override
    public Object getValue(Context c) {
        return doGetValue(c);
    }

    /**
     * Resolves the value; instances are shared, so no per-call state is kept.
     */
    protected abstract Object doGetValue(Context c);

}
