package com.braberix.http.parms;

import com.braberix.parms.XpathTextParameter;

/**
 * A parameter for the HTTP request-line Method. The HTTP methods, such as GET, HEAD, POST, PUT, DELETE, TRACE, and OPTIONS, are case sensitive.
 */
public class HttpMethodParameter extends XpathTextParameter {

    public HttpMethodParameter() {
        super();
    }

    @Override
    protected final String getXpath() {
        // No case normalization is applied here, since methods are case sensitive.
        return "/http_request/request_line/method";
    }
}
