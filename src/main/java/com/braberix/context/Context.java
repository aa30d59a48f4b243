package com.braberix.context;

/**
 * Attributes of one simulation (one request): the input DOM, parameter values and caches.
 */
public interface Context {


    // -------
    // Methods
    // -------

    /**
     * @return the value stored under the key, or null
     */
    Object get(SimAttribute key);

    /**
     * @return the value stored under the key if it is a {@code type}, otherwise null
     */
    <T> T get(SimAttribute key, Class<T> type);

    /**
     * Stores the value under the key; a null value removes the key.
     */
    void put(SimAttribute key, Object value);

}
