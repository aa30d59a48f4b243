/*
 * Feeds raw request bytes to DfltHttpInputStreamToDomParser and checks the resulting DOM. One
 * well-formed POST is read back through the HttpDom XPath constants for method, path, a query
 * parameter, a header and the body. Four malformed streams must each raise IOException. The bytes
 * are built with ISO-8859-1 so that each char becomes one byte.
 */
package com.braberix.http.dom;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The default parser, found through META-INF/services, turning a raw request into the
 * http_request DOM.
 */
class DfltHttpInputStreamToDomParserTest
{
    static Document parse(String raw) throws IOException
    {
        // A new parser is created for every call, so no instance is shared between cases.
        return new DfltHttpInputStreamToDomParser().parse(new ByteArrayInputStream(raw.getBytes(ISO_8859_1)));
    }

    @Test
    void parsesARawRequestIntoTheDom() throws Exception
    {
        Document dom = parse("POST /orders/7?x=1&y=a%20b HTTP/1.1\r\nHost: example.com\r\n"
            + "Content-Type: application/json\r\nContent-Length: 8\r\n\r\n{\"id\":7}");
        XPath xp = XPathFactory.newInstance().newXPath();
        assertEquals("POST", xp.evaluate(HttpDom.HTTP_METHOD_XPATH, dom));
        assertEquals("/orders/7", xp.evaluate(HttpDom.HTTP_URI_PATH_XPATH, dom));
        // The query value y=a%20b is expected back percent-decoded, as "a b".
        assertEquals("a b", xp.evaluate(HttpDom.HTTP_URI_QUERY_PARMS_XPATH + "[@name='y']", dom));
        // The request sent Content-Type but the lookup uses content-type, so header names must
        // match regardless of case.
        assertEquals("application/json", xp.evaluate(HttpDom.buildHeaderXpath("content-type"), dom));
        assertEquals("{\"id\":7}", xp.evaluate(HttpDom.HTTP_BODY_XPATH, dom));
    }

    @Test
    void malformedStreamsFailWithIOException()
    {
        // head not ended; body shorter than its Content-Length; two requests; no request line
        for (String raw : new String[] { "GET / HTTP/1.1\r\nHost: x\r\n",
            "POST / HTTP/1.1\r\nContent-Length: 10\r\n\r\nabc",
            "GET /a HTTP/1.1\r\n\r\nGET /b HTTP/1.1\r\n\r\n", "GARBAGE\r\n\r\n" })
        {
            assertThrows(IOException.class, () -> parse(raw), raw);
        }
    }
}
