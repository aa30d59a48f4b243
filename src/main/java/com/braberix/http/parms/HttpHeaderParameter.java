package com.braberix.http.parms;

import com.braberix.http.dom.HttpDom;
import com.braberix.parms.XpathTextParameter;

/**
 * Gets an HTTP message header field value.
 */
public class HttpHeaderParameter extends XpathTextParameter {

    private static final Class<?> CLASS = HttpHeaderParameter.class;
    private static final String CLASS_NAME = CLASS.getName();

    //------------------------------------------------------------
    // Properties
    //------------------------------------------------------------

    /**
     * Name of the HTTP header field whose value will be extracted/returned.
     */
    private String mHttpHeaderName = null;

    /**
     * Derived from the header name. It stays null until a name is set, which the no-argument
     * constructor does not do.
     */
    private String mXpath = null;

    public HttpHeaderParameter() {
        super();
    }

    public HttpHeaderParameter(String headerName) {
        super();
        setHeaderName(headerName);
    }

    public final String getHeaderName() { return mHttpHeaderName; }

    /**
     * Null or blank names throw IllegalArgumentException before anything changes. The name is
     * stored untrimmed and the XPath is rebuilt from it.
     */
    public void setHeaderName(String headerName) {
        final String methodName = CLASS_NAME + ".setHeaderName(String headerName)";

        if (headerName == null || headerName.trim().length() <= 0)
            throw new IllegalArgumentException(new StringBuilder()
                    .append(methodName)
                    .append(": ")
                    .append("null or blank HTTP Header name")
                    .toString());

        mHttpHeaderName = headerName;
        setXpath();
    }

    @Override
    protected final String getXpath() {
        return mXpath;
    }

    /**
     * Specifies the XPath to extract the value for a request header field
     */
    private void setXpath() {
        mXpath = HttpDom.buildHeaderXpath(getHeaderName());
    }
}
