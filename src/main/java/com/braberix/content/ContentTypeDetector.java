package com.braberix.content;

/**
 * Detects the content type of a buffer.
 *
 * @param <T> buffer type
 */
public interface ContentTypeDetector<T> {

    /**
     * Results with the same name are equal, so compare them with equals.
     */
    ContentType detectContentType(T buffer);

}
