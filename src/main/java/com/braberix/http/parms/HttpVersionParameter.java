package com.braberix.http.parms;

import com.braberix.parms.XpathTextParameter;

/**
 * Extracts the HTTP version from the HTTP request's request line.
 * <p>
 * This class is nothing more than a {@link XpathTextParameter} with a predefined XPATH
 * expression pointing to the HTTP Request's version element pointed by
 * the XPath: {@code /http_request/request_line/version}.
 */
public class HttpVersionParameter extends XpathTextParameter {

    /**
     * Final so subclasses cannot redirect the parameter to another element.
     */
    protected final String getXpath() { return "/http_request/request_line/version"; }
}
