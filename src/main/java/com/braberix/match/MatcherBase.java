package com.braberix.match;

import com.braberix.context.Context;

/**
 * Base of the matchers: {@link #match(Context)} is {@link #doMatch(Context)}, inverted when
 * {@code negate} is set.
 */
public abstract class MatcherBase {

    private boolean mNegate = false;

    public boolean getNegate() { return mNegate; }

    public void setNegate(boolean negate) { mNegate = negate; }

    /**
     * @return true if the context matches, with negation applied
     */
    public boolean match(Context context) {
        // != works as exclusive or: with negate set, true becomes false and false becomes true.
        return doMatch(context) != getNegate();
    }

    protected abstract boolean doMatch(Context context);

}
