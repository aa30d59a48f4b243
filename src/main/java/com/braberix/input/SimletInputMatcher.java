package com.braberix.input;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.context.Context;
import com.braberix.match.MatcherBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The input matcher of one simlet: when all its matchers match, it returns the simlet name.
 */
public class SimletInputMatcher implements InputMatcher<String> {

    private static final Class<?> CLASS = SimletInputMatcher.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    private String mName = null;
    /**
     * With the default empty list every input matches and the name is returned.
     */
    private List<MatcherBase> mMatchers = new ArrayList<>();
    private int mRank = 0;

    public void setName(String name) { mName = name; }

    public void setMatchers(List<MatcherBase> matchers) { mMatchers = matchers; }

    @Override
    public int getRank() { return mRank; }

    public void setRank(int rank) { mRank = rank; }

    /**
     * @return the simlet name if every matcher matches, otherwise null
     */
    @Override
    public String match(Context ctx) {
        // Stops at the first matcher that fails; later matchers are not evaluated for that input.
        for (MatcherBase matcher : mMatchers) {
            if (!matcher.match(ctx)) {
                return null;
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(CLASS_NAME + ".match(Context): " + "simlet '" + mName + "' matched");
        }
        // If setName was never called this returns null, which callers read as no match.
        return mName;
    }

}
