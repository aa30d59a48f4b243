package com.braberix.dom;

/**
 * Failure to build, parse or query a DOM.
 */
public class DomProcessingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param signature the method that failed, prefixed to the message
     */
    public DomProcessingException(String signature, String message, Throwable cause) {
        // For example, signature "X.parse(Reader)" with message "bad" gives "X.parse(Reader):
        // bad".
        super(signature + ": " + message, cause);
    }

}
