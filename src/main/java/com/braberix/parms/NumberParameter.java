package com.braberix.parms;

import com.braberix.context.Context;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A parameter whose value is a random whole number in [min, max], as text.
 */
public class NumberParameter extends ParameterBase {

    private long mMin = 0;
    private long mMax = Integer.MAX_VALUE;

    public void setMin(long min) {
        mMin = min;
    }

    public void setMax(long max) {
        mMax = max;
    }

    @Override
    protected String doGetValue(Context c) {
        // The +1 makes max inclusive: min 1, max 6 gives 1 to 6. max must not be below min.
        return String.valueOf(ThreadLocalRandom.current().nextLong(mMin, mMax + 1));
    }
}
