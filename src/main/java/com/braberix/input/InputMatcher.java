package com.braberix.input;

import com.braberix.common.type.Ranked;
import com.braberix.context.Context;

/**
 * Matches the input of a simulation; matchers are tried by rank, highest first.
 *
 * @param <T> type of the match result
 */
public interface InputMatcher<T> extends Ranked {

    /**
     * @return the match result, or null if the input does not match
     */
    T match(Context ctx);

}
