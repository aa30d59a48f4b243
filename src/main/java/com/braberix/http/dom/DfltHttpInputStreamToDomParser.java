package com.braberix.http.dom;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Default HTTP input stream to DOM parser, which delegates to a
 * {@link com.braberix.http.dom.ConfigurableHttpInputStreamToDomParser
 * ConfigurableHttpInputStreamToDomParser}.
 * <pre>
 * HttpInputStreamToDomParser defaultParser = new DfltHttpInputStreamToDomParser();
 * </pre>
 *
 * @see HttpInputStreamToDomParser
 * @see com.braberix.http.dom.ConfigurableHttpInputStreamToDomParser
 */
public class DfltHttpInputStreamToDomParser implements HttpInputStreamToDomParser {


    // --------
    // Instance
    // --------

    /**
     * Used by this parser to parse from HTTP input stream to DOM document.  {@link com.braberix.http.dom.ConfigurableHttpInputStreamToDomParser
     * ConfigurableHttpInputStreamToDomParser}.
     */
    private HttpInputStreamToDomParser mInputStreamToDomParser = null;


    // ------------
    // Constructors
    // ------------

    /**
     * Constructor.
     */
    public DfltHttpInputStreamToDomParser() {
        // Always goes through the ServiceLoader lookup, so constructing this class throws
        // IllegalStateException when no provider is registered.
        mInputStreamToDomParser = new ConfigurableHttpInputStreamToDomParser();
    }


    // -------
    // Methods
    // -------

    /**
     * {@inheritDoc}
     */
    @Override
    public Document parse(InputStream inputStream) throws EOFException, IOException {
        // Exceptions from the delegate are passed through unchanged.
        return mInputStreamToDomParser.parse(inputStream);
    }

    /**
     * Delegates to the underlying parser.
     */
    @Override
    public int getMaxContentLength() {
        return mInputStreamToDomParser.getMaxContentLength();
    }

    @Override
    public void setMaxContentLength(int maxLength) {
        // Changes the limit on the looked-up delegate, not on this wrapper.
        mInputStreamToDomParser.setMaxContentLength(maxLength);
    }





}
