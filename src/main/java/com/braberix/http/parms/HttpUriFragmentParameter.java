package com.braberix.http.parms;

import com.braberix.parms.XpathTextParameter;

/**
 * A parameter for the HTTP message URI Fragment.
 */
public class HttpUriFragmentParameter extends XpathTextParameter {

    public HttpUriFragmentParameter() {
        super();
    }

    @Override
    protected final String getXpath() {
        // This is a fixed XPath into the request DOM, and the final getter keeps subclasses from
        // changing it.
        return "/http_request/request_line/uri/fragment";
    }
}
