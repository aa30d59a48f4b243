/*
 * Lower-cases strings through one shared instance from getNormalizer; the private constructor
 * keeps it the only one, and Locale.ROOT keeps the result independent of the default locale.
 */
package com.braberix.util;

import java.util.Locale;

/**
 * Lower-cases strings (root locale); null stays null.
 */
public class LowerCaseStringNormalizer implements StringNormalizer {

    private static final LowerCaseStringNormalizer INSTANCE = new LowerCaseStringNormalizer();

    private LowerCaseStringNormalizer() {}

    public static StringNormalizer getNormalizer() {
        return INSTANCE;
    }

    @Override
    public String normalize(String s) {
        return (s == null) ? null : s.toLowerCase(Locale.ROOT);
    }

}
