package com.braberix.http.parms;

import com.braberix.parms.XpathTextParameter;

/**
 * A parameter for the HTTP message URI Path.
 */
public class HttpUriPathParameter extends XpathTextParameter {

    public HttpUriPathParameter() {
        super();
    }

    @Override
    protected final String getXpath() {
        // Fixed XPath to the path part of the request URI.
        return "/http_request/request_line/uri/path";
    }
}
