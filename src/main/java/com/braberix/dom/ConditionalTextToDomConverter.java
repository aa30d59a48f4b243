/*
 * Pairs a matcher with the converter that a factory hands out when that matcher matches a context;
 * both are fixed at construction.
 */
package com.braberix.dom;

import com.braberix.match.MatcherBase;

/**
 * A converter that applies when its matcher matches the context.
 */
public class ConditionalTextToDomConverter {

    /**
     * The factory tests this against the context, and the first entry that matches wins.
     */
    private final MatcherBase mMatcher;
    private final TextToDomConverter mConverter;

    public ConditionalTextToDomConverter(MatcherBase matcher, TextToDomConverter converter) {
        mMatcher = matcher;
        mConverter = converter;
    }

    public MatcherBase getMatcher() { return mMatcher; }

    public TextToDomConverter getConverter() { return mConverter; }

}
