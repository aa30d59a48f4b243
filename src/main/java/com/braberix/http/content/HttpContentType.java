package com.braberix.http.content;

import com.braberix.content.ContentType;

/**
 * Simulator support for HTTP content types.
 */
public class HttpContentType extends ContentType {

    
    // ---------
    // Constants
    // ---------

    /**
     * Atomic content type JSON.
     */
    public static final HttpContentType JSON = new HttpContentType("json");
    /**
     * Atomic content type XML.
     */
    public static final HttpContentType XML = new HttpContentType("xml");
    /**
     * Atomic content type OCTET_STREAM.
     */
    public static final HttpContentType OCTET_STREAM = new HttpContentType("octet-stream");


    // -----------
    // Constructor
    // -----------

    /*
     * Constructor.
     */
    protected HttpContentType(String name) {
        // Instances come only from the constants above or from subclasses, because the constructor
        // is protected.
        super(name);
    }


}
