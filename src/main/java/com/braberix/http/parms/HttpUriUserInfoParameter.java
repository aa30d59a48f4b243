package com.braberix.http.parms;

import com.braberix.parms.XpathTextParameter;

/**
 * Extracts the URI user information from the HTTP request's request line.
 * <p>
 * This class is nothing more than a {@link XpathTextParameter} with a predefined XPATH
 * expression pointing to the HTTP Request's URI user information element pointed by
 * the XPath: {@code /http_request/request_line/uri/userInfo}.
 */
public class HttpUriUserInfoParameter extends XpathTextParameter {

    /**
     * Final; the element name userInfo must match the request DOM exactly, including its case.
     */
    protected final String getXpath() { return "/http_request/request_line/uri/userInfo"; }
}
