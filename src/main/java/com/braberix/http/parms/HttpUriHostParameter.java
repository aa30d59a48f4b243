package com.braberix.http.parms;

import com.braberix.parms.XpathTextParameter;

/**
 * A parameter for the HTTP message URI Host.
 */
public class HttpUriHostParameter extends XpathTextParameter {

    public HttpUriHostParameter() {
        super();
    }

    @Override
    protected final String getXpath() {
        // Fixed XPath to the host part of the request URI.
        return "/http_request/request_line/uri/host";
    }
}
