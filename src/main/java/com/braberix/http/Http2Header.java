/*
 * Defines HTTP/2 header names as shared Http2Header constants, each holding its name in all lower
 * case, since HTTP/2 field names are lower case on the wire. Alongside the general names, it has
 * several with no Http1Header counterpart: accept-patch, content-base, content-transfer-encoding,
 * content-md5, keep-alive, proxy-connection and a set of websocket names. Callers hand a constant
 * to HttpHeaders, which takes its toString as the field name for writing and for case-insensitive
 * lookups.
 */
package com.braberix.http;

public class Http2Header extends HttpHeader
{
    /**
     * Protected, so only this class and its subclasses create names. The string passes unchanged
     * to HttpHeader and must already be lower case, because nothing here converts it.
     */
    protected Http2Header(String name)
    {
        super(name);
    }


    /**
     * Returns the name exactly as stored; HttpHeaders writes it as the field name, so a lower-case
     * constant yields a lower-case line such as "content-type: text/html".
     */
    @Override
    public String toString()
    {
        // Delegates to HttpHeader, so the result is exactly the constructor argument.
        return super.toString();
    }

    ///////////////////////////////////////////////////////////////////////////

    //
    // Headers starting with "A"
    //
    public static final Http2Header ACCEPT =
            new Http2Header("accept");
    /**
     * Constants are objects, not strings: header(ACCEPT_CHARSET, v) adds the field under the name
     * "accept-charset".
     */
    public static final Http2Header ACCEPT_CHARSET =
            new Http2Header("accept-charset");
    public static final Http2Header ACCEPT_ENCODING=
            new Http2Header("accept-encoding");
    public static final Http2Header ACCEPT_LANGUAGE=
            new Http2Header("accept-language");
    public static final Http2Header ACCEPT_RANGES=
            new Http2Header("accept-ranges");
    /**
     * No Http1Header counterpart. In a message with mixed-case names the field is still found
     * through this constant, because lookup ignores case.
     */
    public static final Http2Header ACCEPT_PATCH=
            new Http2Header("accept-patch");
    public static final Http2Header ACCESS_CONTROL_ALLOW_CREDENTIALS=
            new Http2Header("access-control-allow-credentials");
    public static final Http2Header ACCESS_CONTROL_ALLOW_HEADERS=
            new Http2Header("access-control-allow-headers");
    public static final Http2Header ACCESS_CONTROL_ALLOW_METHODS=
            new Http2Header("access-control-allow-methods");
    public static final Http2Header ACCESS_CONTROL_ALLOW_ORIGIN=
            new Http2Header("access-control-allow-origin");
    public static final Http2Header ACCESS_CONTROL_EXPOSE_HEADERS=
            new Http2Header("access-control-expose-headers");
    public static final Http2Header ACCESS_CONTROL_MAX_AGE=
            new Http2Header("access-control-max-age");
    public static final Http2Header ACCESS_CONTROL_REQUEST_HEADERS=
            new Http2Header("access-control-request-headers");
    public static final Http2Header ACCESS_CONTROL_REQUEST_METHOD=
            new Http2Header("access-control-request-method");
    public static final Http2Header AGE=
            new Http2Header("age");
    public static final Http2Header ALLOW=
            new Http2Header("allow");
    public static final Http2Header AUTHORIZATION=
            new Http2Header("authorization");

    //
    // Headers starting with "C"
    //
    public static final Http2Header CACHE_CONTROL=
            new Http2Header("cache-control");
    public static final Http2Header CONNECTION=
            new Http2Header("connection");
    /**
     * No Http1Header counterpart, like the other content names this class adds.
     */
    public static final Http2Header CONTENT_BASE=
            new Http2Header("content-base");
    public static final Http2Header CONTENT_ENCODING=
            new Http2Header("content-encoding");
    public static final Http2Header CONTENT_LANGUAGE=
            new Http2Header("content-language");
    /**
     * HttpHeaders stores any string given as the value, without checking it against the body
     * length.
     */
    public static final Http2Header CONTENT_LENGTH=
            new Http2Header("content-length");
    public static final Http2Header CONTENT_LOCATION=
            new Http2Header("content-location");
    public static final Http2Header CONTENT_TRANSFER_ENCODING=
            new Http2Header("content-transfer-encoding");
    /**
     * Placed differently than in Http1Header; declaration order has no effect, since each constant
     * is used only through its name.
     */
    public static final Http2Header CONTENT_DISPOSITION=
            new Http2Header("content-disposition");
    public static final Http2Header CONTENT_MD5=
            new Http2Header("content-md5");
    public static final Http2Header CONTENT_RANGE=
            new Http2Header("content-range");
    /**
     * Matches the same stored field as Http1Header.CONTENT_TYPE, because HttpHeaders compares
     * "content-type" with "Content-Type" ignoring case.
     */
    public static final Http2Header CONTENT_TYPE=
            new Http2Header("content-type");
    public static final Http2Header COOKIE=
            new Http2Header("cookie");

    //
    // Headers starting with "D"
    //
    public static final Http2Header DATE=
            new Http2Header("date");

    //
    // Headers starting with "E"
    //
    public static final Http2Header ETAG=
            new Http2Header("etag");
    public static final Http2Header EXPECT=
            new Http2Header("expect");
    public static final Http2Header EXPIRES=
            new Http2Header("expires");

    //
    // Headers starting with "F"
    //
    public static final Http2Header FROM=
            new Http2Header("from");

    //
    // Headers starting with "H"
    //
    public static final Http2Header HOST=
            new Http2Header("host");

    //
    // Headers starting with "I"
    //
    public static final Http2Header IF_MATCH=
            new Http2Header("if-match");
    public static final Http2Header IF_MODIFIED_SINCE=
            new Http2Header("if-modified-since");
    public static final Http2Header IF_NONE_MATCH=
            new Http2Header("if-none-match");
    public static final Http2Header IF_RANGE=
            new Http2Header("if-range");
    public static final Http2Header IF_UNMODIFIED_SINCE=
            new Http2Header("if-unmodified-since");

    //
    // Headers starting with "K"
    //
    public static final Http2Header KEEP_ALIVE=
            new Http2Header("keep-alive");

    //
    // Headers starting with "L"
    //
    public static final Http2Header LAST_MODIFIED=
            new Http2Header("last-modified");
    /**
     * Unlike Http1Header, this class has no link constant; a link field can still be added and
     * read by its string name.
     */
    public static final Http2Header LOCATION             =
            new Http2Header("location");

    //
    // Headers starting with "M"
    //
    public static final Http2Header MAX_FORWARDS=
            new Http2Header("max-forwards");

    //
    // Headers starting with "O"
    //
    public static final Http2Header ORIGIN             =
            new Http2Header("origin");

    //
    // Headers starting with "P"
    //
    public static final Http2Header PRAGMA=
            new Http2Header("pragma");
    public static final Http2Header PROXY_AUTHENTICATE              =
            new Http2Header("proxy-authenticate");
    public static final Http2Header PROXY_AUTHORIZATION             =
            new Http2Header("proxy-authorization");
    /**
     * Like keep-alive, this exists only in this class, so code that handles both versions through
     * constants must treat it separately.
     */
    public static final Http2Header PROXY_CONNECTION             =
            new Http2Header("proxy-connection");

    //
    // Headers starting with "R"
    //
    public static final Http2Header RANGE=
            new Http2Header("range");
    /**
     * The single-r spelling is the field's defined name; changing it would stop matching received
     * headers.
     */
    public static final Http2Header REFERER=
            new Http2Header("referer");
    public static final Http2Header RETRY_AFTER=
            new Http2Header("retry-after");

    //
    // Headers starting with "S"
    //
    public static final Http2Header SEC_WEBSOCKET_KEY1    =
            new Http2Header("sec-websocket-key1");
    /**
     * The key1 and key2 pair and sec-websocket-key are distinct names; lookups match whole names,
     * so get(SEC_WEBSOCKET_KEY) never returns a key1 or key2 field.
     */
    public static final Http2Header SEC_WEBSOCKET_KEY2    =
            new Http2Header("sec-websocket-key2");
    public static final Http2Header SEC_WEBSOCKET_LOCATION=
            new Http2Header("sec-websocket-location");
    public static final Http2Header SEC_WEBSOCKET_ORIGIN  =
            new Http2Header("sec-websocket-origin");
    public static final Http2Header SEC_WEBSOCKET_PROTOCOL=
            new Http2Header("sec-websocket-protocol");
    public static final Http2Header SEC_WEBSOCKET_VERSION =
            new Http2Header("sec-websocket-version");
    public static final Http2Header SEC_WEBSOCKET_KEY     =
            new Http2Header("sec-websocket-key");
    public static final Http2Header SEC_WEBSOCKET_ACCEPT  =
            new Http2Header("sec-websocket-accept");
    public static final Http2Header SEC_WEBSOCKET_EXTENSIONS=
            new Http2Header("sec-websocket-extensions");
    public static final Http2Header SERVER=
            new Http2Header("server");
    /**
     * May repeat; each occurrence is kept as a separate field, getAll returns them in insertion
     * order, and get returns only the first.
     */
    public static final Http2Header SET_COOKIE=
            new Http2Header("set-cookie");
    /**
     * A separate name from set-cookie; fields under one are never returned for the other.
     */
    public static final Http2Header SET_COOKIE2=
            new Http2Header("set-cookie2");

    //
    // Headers starting with "T"
    //
    public static final Http2Header TE=
            new Http2Header("te");
    public static final Http2Header TRAILER=
            new Http2Header("trailer");
    public static final Http2Header TRANSFER_ENCODING=
            new Http2Header("transfer-encoding");

    //
    // Headers starting with "U"
    //
    public static final Http2Header UPGRADE=
            new Http2Header("upgrade");
    public static final Http2Header USER_AGENT =
            new Http2Header("user-agent");

    //
    // Headers starting with "V"
    //
    public static final Http2Header VARY=
            new Http2Header("vary");
    public static final Http2Header VIA=
            new Http2Header("via");

    //
    // Headers starting with "W"
    //
    public static final Http2Header WARNING                       =
            new Http2Header("warning");
    /**
     * The unprefixed websocket names differ from the sec-websocket ones above; for example,
     * "websocket-origin" never matches "sec-websocket-origin", so both sets are kept.
     */
    public static final Http2Header WEBSOCKET_LOCATION            =
            new Http2Header("websocket-location");
    public static final Http2Header WEBSOCKET_ORIGIN            =
            new Http2Header("websocket-origin");
    public static final Http2Header WEBSOCKET_PROTOCOL            =
            new Http2Header("websocket-protocol");
    /**
     * Lower case here, unlike Http1Header's WWW-Authenticate; both find the same stored field, but
     * each writes its own casing.
     */
    public static final Http2Header WWW_AUTHENTICATE              =
            new Http2Header("www-authenticate");

    ///////////////////////////////////////////////////////////////////////////
}
