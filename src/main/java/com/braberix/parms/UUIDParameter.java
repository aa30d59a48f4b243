package com.braberix.parms;

import com.braberix.context.Context;

import java.util.UUID;

/**
 * A parameter whose value is a new random UUID.
 */
public class UUIDParameter extends ParameterBase {

    @Override
    protected String doGetValue(Context c) {
        // A random (version 4) UUID, new on each evaluation.
        return UUID.randomUUID().toString();
    }
}
