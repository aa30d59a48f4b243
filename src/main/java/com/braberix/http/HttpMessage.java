/*
 * Declares an HTTP message's version, headers, body access as text or bytes, and writing of the
 * start line, headers and body to a stream. Start line and headers default to ISO-8859-1, bodies
 * to UTF-8.
 */
package com.braberix.http;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

interface HttpMessage
{
    //
    // Interface constants
    //
    Charset HEADERS_CHARSET =
        Charset.forName("ISO-8859-1");       // Default for HTTP/1.x headers and start-line

    Charset DFLT_BODY_CHARSET =
        Charset.forName("UTF-8");            // Default charset for message bodies

    //
    // Methods
    //
    String httpVersion();
    HttpHeaders headers();

    String bodyAsText(Charset outputCharset);
    String bodyAsText();
    byte[] bodyAsBytes();

    Charset bodyCharset();
    boolean isBodyText();
    boolean isBodyBinary();

    void writeStartLineAndHeadersTo(OutputStream outputStream)
        throws IOException;
    void writeBodyTo(OutputStream outputStream)
        throws IOException;
    void writeTo(OutputStream outputStream)
        throws IOException;
}
