package com.braberix.util;

/**
 * Brings a string to a normal form, e.g. for case-insensitive lookups.
 */
public interface StringNormalizer {

    /**
     * Callers may pass null. The lower-case implementation returns null for it.
     */
    String normalize(String s);

}
