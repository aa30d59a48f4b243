package com.braberix.input;

import com.braberix.context.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries its matchers in list order and returns the first non-null result.
 */
@SuppressWarnings("rawtypes")
public class MultiInputMatcher implements InputMatcher<Object> {

    private final List<InputMatcher> mMatchers;

    /**
     * @param matchers the matchers, already in the order to try (highest rank first)
     */
    public MultiInputMatcher(List<? extends InputMatcher> matchers) {
        // Copied, so later changes to the caller's list do not change which matchers are tried or
        // their order. No sorting is done here.
        mMatchers = new ArrayList<>(matchers);
    }

    @Override
    public Object match(Context ctx) {
        for (InputMatcher matcher : mMatchers) {
            Object result = matcher.match(ctx);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public int getRank() {
        // A fixed rank of zero; it does not reflect the ranks of the matchers inside.
        return 0;
    }

}
