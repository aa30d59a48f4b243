package com.braberix.http.parms;

import com.braberix.parms.XpathTextParameter;

/**
 * Reads a value from the HTTP request body.
 */
public class HttpBodyParameter extends XpathTextParameter {

    /**
     * This is a fixed XPath into the request DOM, and the final getter keeps subclasses from
     * changing it.
     */
    private static final String XPATH = "/http_request/body";

    public HttpBodyParameter() {
        super();
    }

    @Override
    public final String getXpath() {
        return XPATH;
    }
}
