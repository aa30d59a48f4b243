package com.braberix.http.dom;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Parses an HTTP document from an input stream to a DOM document.
 *
 * @see com.braberix.http.dom.ConfigurableHttpInputStreamToDomParser
 */
public interface HttpInputStreamToDomParser {


    // -------
    // Methods
    // -------

    /**
     * Parse HTTP document from input stream.
     *
     * @return {@link org.w3c.dom.Document Document}
     * @throws java.io.EOFException if the end of the input stream is reached unexpectedly.
     * @throws java.io.IOException if reading from input stream fails.
     */
    Document parse(InputStream inputStream) throws EOFException, IOException;

    /**
     * Maximum content length accepted by the parser.
     */
    int getMaxContentLength();

    /**
     * The meaning of the limit, and of zero or negative values, is up to each implementation.
     */
    void setMaxContentLength(int maxLength);








}
