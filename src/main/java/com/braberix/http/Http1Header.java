/*
 * Defines a fixed set of HTTP/1.x header names as shared Http1Header constants, each holding its
 * name in conventional mixed case. Callers pass a constant to HttpHeaders.header or
 * HttpHeaders.get, which take its toString as the field name. Names are stored and written exactly
 * as given here, but HttpHeaders compares them ignoring case. So a constant finds a field that was
 * added under any casing, while a field added through a constant goes out with the casing shown
 * below.
 */
package com.braberix.http;

public class Http1Header extends HttpHeader
{
    /**
     * Protected, so only this class and its subclasses create names. The string is stored as is
     * and returned by toString, so its casing is what HttpHeaders writes when a field is added
     * through header().
     */
    protected Http1Header(String name)
    {
        super(name);
    }


    /**
     * Returns the exact name passed to the constructor; HttpHeaders uses this string both as the
     * written field name and as the lookup key.
     */
    @Override
    public String toString()
    {
        return super.toString();
    }

    ///////////////////////////////////////////////////////////////////////////

    //
    // Headers starting with "A"
    //
    public static final Http1Header ACCEPT =
            new Http1Header("Accept");
    /**
     * Constants are objects, not strings: header(ACCEPT_CHARSET, v) adds the same field as
     * add("Accept-Charset", v).
     */
    public static final Http1Header ACCEPT_CHARSET =
            new Http1Header("Accept-Charset");
    public static final Http1Header ACCEPT_ENCODING=
            new Http1Header("Accept-Encoding");
    public static final Http1Header ACCEPT_LANGUAGE=
            new Http1Header("Accept-Language");
    public static final Http1Header ACCEPT_RANGES=
            new Http1Header("Accept-Ranges");
    public static final Http1Header ACCESS_CONTROL_ALLOW_CREDENTIALS=
            new Http1Header("Access-Control-Allow-Credentials");
    public static final Http1Header ACCESS_CONTROL_ALLOW_HEADERS=
            new Http1Header("Access-Control-Allow-Headers");
    public static final Http1Header ACCESS_CONTROL_ALLOW_METHODS=
            new Http1Header("Access-Control-Allow-Methods");
    public static final Http1Header ACCESS_CONTROL_ALLOW_ORIGIN=
            new Http1Header("Access-Control-Allow-Origin");
    public static final Http1Header ACCESS_CONTROL_EXPOSE_HEADERS=
            new Http1Header("Access-Control-Expose-Headers");
    public static final Http1Header ACCESS_CONTROL_MAX_AGE=
            new Http1Header("Access-Control-Max-Age");
    public static final Http1Header ACCESS_CONTROL_REQUEST_HEADERS=
            new Http1Header("Access-Control-Request-Headers");
    public static final Http1Header ACCESS_CONTROL_REQUEST_METHOD=
            new Http1Header("Access-Control-Request-Method");
    public static final Http1Header AGE=
            new Http1Header("Age");
    public static final Http1Header ALLOW=
            new Http1Header("Allow");
    public static final Http1Header AUTHORIZATION=
            new Http1Header("Authorization");

    //
    // Headers starting with "C"
    //
    public static final Http1Header CACHE_CONTROL=
            new Http1Header("Cache-Control");
    public static final Http1Header CONNECTION=
            new Http1Header("Connection");
    public static final Http1Header CONTENT_ENCODING=
            new Http1Header("Content-Encoding");
    public static final Http1Header CONTENT_DISPOSITION=
            new Http1Header("Content-Disposition");
    public static final Http1Header CONTENT_LANGUAGE=
            new Http1Header("Content-Language");
    /**
     * HttpHeaders stores whatever value it is given; nothing there derives it from a body, so the
     * caller must keep it consistent with the bytes sent.
     */
    public static final Http1Header CONTENT_LENGTH=
            new Http1Header("Content-Length");
    public static final Http1Header CONTENT_LOCATION=
            new Http1Header("Content-Location");
    public static final Http1Header CONTENT_RANGE=
            new Http1Header("Content-Range");
    /**
     * Because HttpHeaders compares names ignoring case, get(Http1Header.CONTENT_TYPE) and
     * get(Http2Header.CONTENT_TYPE) find the same stored field.
     */
    public static final Http1Header CONTENT_TYPE=
            new Http1Header("Content-Type");
    public static final Http1Header COOKIE=
            new Http1Header("Cookie");

    //
    // Headers starting with "D"
    //
    public static final Http1Header DATE=
            new Http1Header("Date");

    //
    // Headers starting with "E"
    //
    public static final Http1Header ETAG=
            new Http1Header("ETag");
    public static final Http1Header EXPECT=
            new Http1Header("Expect");
    public static final Http1Header EXPIRES=
            new Http1Header("Expires");

    //
    // Headers starting with "F"
    //
    public static final Http1Header FROM=
            new Http1Header("From");

    //
    // Headers starting with "H"
    //
    public static final Http1Header HOST=
            new Http1Header("Host");

    //
    // Headers starting with "I"
    //
    public static final Http1Header IF_MATCH=
            new Http1Header("If-Match");
    public static final Http1Header IF_MODIFIED_SINCE=
            new Http1Header("If-Modified-Since");
    public static final Http1Header IF_NONE_MATCH=
            new Http1Header("If-None-Match");
    public static final Http1Header IF_RANGE=
            new Http1Header("If-Range");
    public static final Http1Header IF_UNMODIFIED_SINCE=
            new Http1Header("If-Unmodified-Since");

    //
    // Headers starting with "L"
    //
    public static final Http1Header LAST_MODIFIED=
            new Http1Header("Last-Modified");
    /**
     * Only in this class; Http2Header has no link constant, so code serving both versions must use
     * get("Link") or this constant.
     */
    public static final Http1Header LINK                 =
            new Http1Header("Link");
    public static final Http1Header LOCATION             =
            new Http1Header("Location");

    //
    // Headers starting with "M"
    //
    public static final Http1Header MAX_FORWARDS=
            new Http1Header("Max-Forwards");

    //
    // Headers starting with "O"
    //
    public static final Http1Header ORIGIN             =
            new Http1Header("Origin");

    //
    // Headers starting with "P"
    //
    public static final Http1Header PRAGMA=
            new Http1Header("Pragma");
    public static final Http1Header PROXY_AUTHENTICATE              =
            new Http1Header("Proxy-Authenticate");
    public static final Http1Header PROXY_AUTHORIZATION             =
            new Http1Header("Proxy-Authorization");

    //
    // Headers starting with "R"
    //
    public static final Http1Header RANGE=
            new Http1Header("Range");
    /**
     * Spelled Referer, as the field is named in HTTP; correcting it to Referrer would stop
     * matching the real field.
     */
    public static final Http1Header REFERER=
            new Http1Header("Referer");
    public static final Http1Header RETRY_AFTER=
            new Http1Header("Retry-After");

    //
    // Headers starting with "S"
    //
    public static final Http1Header SERVER=
            new Http1Header("Server");
    /**
     * Can repeat in one message; HttpHeaders keeps each occurrence as its own field, getAll
     * returns them in insertion order, and get returns only the first.
     */
    public static final Http1Header SET_COOKIE=
            new Http1Header("Set-Cookie");
    /**
     * A separate name from Set-Cookie; names match whole, so getAll on one never returns fields of
     * the other.
     */
    public static final Http1Header SET_COOKIE2=
            new Http1Header("Set-Cookie2");

    //
    // Headers starting with "T"
    //
    public static final Http1Header TE=
            new Http1Header("TE");
    /**
     * Written all upper case as given; lookups ignore case anyway.
     */
    public static final Http1Header TRAILER=
            new Http1Header("Trailer");
    public static final Http1Header TRANSFER_ENCODING=
            new Http1Header("Transfer-Encoding");

    //
    // Headers starting with "U"
    //
    public static final Http1Header UPGRADE=
            new Http1Header("Upgrade");
    public static final Http1Header USER_AGENT =
            new Http1Header("User-Agent");

    //
    // Headers starting with "V"
    //
    public static final Http1Header VARY=
            new Http1Header("Vary");
    public static final Http1Header VIA=
            new Http1Header("Via");

    //
    // Headers starting with "W"
    //
    public static final Http1Header WARNING                       =
            new Http1Header("Warning");
    /**
     * Keeps the upper-case WWW prefix, and since toString returns it verbatim, that is the casing
     * emitted.
     */
    public static final Http1Header WWW_AUTHENTICATE              =
            new Http1Header("WWW-Authenticate");

    ///////////////////////////////////////////////////////////////////////////
}
