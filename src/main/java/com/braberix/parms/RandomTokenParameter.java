/*
 * Builds each token by drawing 'length' characters independently, with replacement, from 'chars'
 * using the calling thread's ThreadLocalRandom, so no random state is shared between requests. A
 * length of 0 gives "".
 */
package com.braberix.parms;

import com.braberix.context.Context;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A parameter whose value is a random token of 'length' characters picked from 'chars'.
 */
public class RandomTokenParameter extends ParameterBase {

    private static final String DFLT_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private int mLength = 16;
    private String mChars = DFLT_CHARS;

    public void setLength(int length) {
        mLength = length;
    }

    public void setChars(String chars) {
        mChars = chars;
    }

    @Override
    protected String doGetValue(Context c) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        StringBuilder token = new StringBuilder(mLength);
        for (int i = 0; i < mLength; i++) {
            // Each index is uniform in [0, chars length), so a character listed twice is picked
            // twice as often; an empty 'chars' makes nextInt throw IllegalArgumentException.
            token.append(mChars.charAt(random.nextInt(mChars.length())));
        }
        return token.toString();
    }
}
