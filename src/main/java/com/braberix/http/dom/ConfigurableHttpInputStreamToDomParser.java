package com.braberix.http.dom;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.ServiceLoader;

import org.w3c.dom.Document;

/**
 * This parser is configurable at run-time with your implementation instead of the default implementation.
 * <pre>
 * HttpInputStreamToDomParser myParser = new MyHttpInputStreamToDomParser();
 * HttpInputStreamToDomParser configurableParser = new ConfigurableHttpInputStreamToDomParser(myParser);
 * </pre>
 * Without an explicit parser, the implementation is looked up via {@link java.util.ServiceLoader ServiceLoader}.
 *
 * @see com.braberix.http.dom.HttpInputStreamToDomParser
 * @see com.braberix.http.dom.DfltHttpInputStreamToDomParser
 * @see com.braberix.http.dom.HttpDom
 */
public class ConfigurableHttpInputStreamToDomParser implements HttpInputStreamToDomParser {


    // ---------
    // Constants
    // ---------

    /**
     * Class object of this class.
     */
    private static final Class<?> CLASS = ConfigurableHttpInputStreamToDomParser.class;
    /**
     * Class name of this class for logging.
     */
    private static final String CLASS_NAME = CLASS.getName();


    // ----------------
    // Static Variables
    // ----------------

    /**
     * ConfigurableHttpInputStreamToDomParser's JDK Service Loader for loading the desired implementation class at runtime.
     */
    private static final ServiceLoader<HttpInputStreamToDomParser> clParserLoader = ServiceLoader
            .load(HttpInputStreamToDomParser.class);


    // --------------------
    // Private and Internal
    // --------------------

    /**
     * Delegates to the configured parser.
     */
    @Override public int getMaxContentLength() {
        // The limit lives in the delegate, so every wrapper around the same delegate sees the same
        // value.
        return mParser.getMaxContentLength();
    }

    @Override public void setMaxContentLength(int maxLength) {
        mParser.setMaxContentLength(maxLength);
    }


    // --------------
    // Static Methods
    // --------------

    /**
     * Load the parser class via {@link java.util.ServiceLoader ServiceLoader}.  The list of potential parser implementation
     * classes is found in the 'services' file:<br>
     *
     *     com.braberix.http.dom.HttpInputStreamToDomParser
     *<p>
     * The lookup returns the first parser implementation found in the 'services' file.</p>
     *
     * @return the first {@link HttpInputStreamToDomParser} found
     * @throws java.lang.IllegalStateException if no service providers are found in the "services" directories.
     */
    private static synchronized HttpInputStreamToDomParser lookupParserImplementation() {
        final String thisMethod = CLASS_NAME + ".lookupParserImplementation()";

        // The loader is shared and static, so every lookup iterates the same ServiceLoader
        // instance and its cache; synchronized, as a ServiceLoader is not thread-safe.
        Iterator<HttpInputStreamToDomParser> parserIterator = clParserLoader.iterator();
        HttpInputStreamToDomParser parser = null;
        // A provider is taken as soon as one is non-null, so the order of entries in the services
        // file decides which parser is used.
        while (parserIterator.hasNext() && (parser == null)) {
            parser = parserIterator.next();
            if (parser != null) {
                // Return the first HttpInputStreamToDomParser service provider found
                break;
            }
        }

        // This runs when there are no providers at all; a provider that fails to load throws a
        // ServiceConfigurationError from the iterator instead.
        if (parser == null) {
            // Throw a configuration error
            final String msg = thisMethod + ": "
                    + "parser implementation not found. "
                    + "Check the ServiceLoader configuration";
            throw new IllegalStateException(msg);
        }

        return parser;
    }


    // --------
    // Instance
    // --------

    /**
     * The parser implementation to delegate to.
     */
    private HttpInputStreamToDomParser mParser = null;


    // -----------
    // Constructor
    // -----------

    /**
     * Default constructor; looks up the parser implementation.
     */
    public ConfigurableHttpInputStreamToDomParser() {
        // Throws IllegalStateException at construction when no provider is configured, so a parser
        // without a delegate is never built this way.
        mParser = lookupParserImplementation();
    }

    /**
     * Non-default constructor
     */
    public ConfigurableHttpInputStreamToDomParser(HttpInputStreamToDomParser parser) {
        // The argument is not checked; a null parser only fails later, with a NullPointerException
        // on the first delegated call.
        mParser = parser;
    }




    // -------
    // Methods
    // -------


    /**
     * {@inheritDoc}
     */
    @Override public Document parse(InputStream inputStream) throws EOFException, IOException {
        return mParser.parse(inputStream);
    }





}
