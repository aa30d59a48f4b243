package com.braberix.parms;

import com.braberix.context.Context;

/**
 * Resolves parameter values into the context under {@link com.braberix.context.SimAttribute#PARAMETERS}.
 */
public interface ParametersProcessor {

    /**
     * Fills the given context in place.
     */
    void process(Context ctx);

}
