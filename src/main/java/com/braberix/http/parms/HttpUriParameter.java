package com.braberix.http.parms;

import com.braberix.parms.XpathTextParameter;

/**
 * A parameter for the HTTP message URI.
 */
public class HttpUriParameter extends XpathTextParameter {

    public HttpUriParameter() {
        super();
    }

    @Override
    protected final String getXpath() {
        // Reads the whole URI held under uri/value, not one of its parts.
        return "/http_request/request_line/uri/value";
    }
}
