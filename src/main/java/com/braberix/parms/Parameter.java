package com.braberix.parms;

import com.braberix.context.Context;

/**
 * A named value resolved from the simulation context.
 */
public interface Parameter {

    /**
     * @return the value of this parameter in the context, or null
     */
    Object getValue(Context context);

    /**
     * @return the parameter name
     */
    String getName();

}
