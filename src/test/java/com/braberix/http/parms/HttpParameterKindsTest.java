/*
 * Binds every HTTP parameter kind to a name and reads the values back two ways. The all and parts
 * simlets print them through template, joined by '|', and the where simlet requires each one
 * through a where: parameter matcher. KINDS is a format string whose %1$s supplies the path
 * prefix, so the same definitions serve /p and /w. Other simlets cover the deprecated parameters:
 * list and how a body XPath picks a JSON or XML reading.
 */
package com.braberix.http.parms;

import static com.braberix.SimulatorTestSupport.template;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.braberix.SimulatorTestSupport;
import com.braberix.context.SimAttribute;
import com.braberix.http.content.HttpContentType;
import com.braberix.http.dom.DfltHttpInputStreamToDomParser;
import com.braberix.simulation.SimulationContext;
import com.braberix.simulator.SimulatorServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HTTP parameter kinds (is: parameter, from: kind) read by a template and by a where: parameter
 * matcher, the deprecated parameters: list, and the converter a body XPath picks, through the running
 * simulator. A low-ranked catch-all answers "miss".
 */
@Timeout(60)
class HttpParameterKindsTest
{
    @TempDir
    static Path simlets;
    static SimulatorServer server;

    static final String KINDS = "Id: {is: parameter, from: uriPathPattern, pattern: '/%1$s/{id}'}\n"
        + "Key: {is: parameter, from: header, named: X-Key}\nSess: {is: parameter, from: cookie, named: s}\n"
        + "Q: {is: parameter, from: uriQueryParameter, named: q}\nAllQ: {is: parameter, from: uriQueryParameters}\n"
        + "Body: {is: parameter, from: body}\nQty: {is: parameter, from: body, element: .order.qty}\n"
        + "M: {is: parameter, from: httpMethod}\nV: {is: parameter, from: httpVersion}\n"
        + "U: {is: parameter, from: uri}\nPa: {is: parameter, from: uriPath}\n";

    @BeforeAll
    static void start() throws Exception
    {
        // In deprecated, Key's pattern /e/{id} cannot fit a /d path. In body, K reaches a JSON key
        // that holds a slash through a name attribute.
        server = SimulatorTestSupport.startSimulator(SimulatorTestSupport.writeSimlets(simlets,
            "miss", "matchers: [{where: Uri, matches: '.*'}]\nmatching: {rank: -9}\nresponse: {body: miss}\n",
            "all", "matchers: [{where: UriPathPattern, matches: '/p/*'}]\n" + String.format(KINDS, "p")
                + template("Id", "Key", "Sess", "Q", "AllQ", "Body", "Qty", "M", "V", "U", "Pa"),
            "parts", "matchers: [{where: UriPath, equals: /x}]\n"
                + "S: {is: parameter, from: uriScheme}\nI: {is: parameter, from: uriUserInfo}\n"
                + "H: {is: parameter, from: uriHost}\nP: {is: parameter, from: uriPort}\nF: {is: parameter, from: uriFragment}\n"
                + "X: {is: parameter, from: body, element: '/a:o/a:q', namespaces: {a: 'urn:a'}}\n"
                + template("S", "I", "H", "P", "F", "X"),
            "where", "matchers:\n- {where: UriPathPattern, matches: '/w/*'}\n"
                + "- {where: parameter, named: Id, equals: '7'}\n- {where: parameter, named: Key, equals: k}\n"
                + "- {where: parameter, named: Sess, equals: c1}\n- {where: parameter, named: Q, equals: 'x y'}\n"
                + "- {where: parameter, named: AllQ, contains: 'r=[1]'}\n- {where: parameter, named: Body, contains: qty}\n"
                + "- {where: parameter, named: Qty, equals: '3'}\n- {where: parameter, named: M, equals: POST}\n"
                + "- {where: parameter, named: V, equals: HTTP/1.0}\n- {where: parameter, named: U, equals: '/w/7?q=x%20y&q=2&r=1'}\n"
                + "- {where: parameter, named: Pa, equals: /w/7}\n" + String.format(KINDS, "w") + "response: {body: where}\n",
            "deprecated", "matchers: [{where: UriPathPattern, matches: '/d/*'}]\nparameters:\n"
                + "- Id: {from: uriPathPattern, pattern: '/d/{id}'}\n- Key: {from: uriPathPattern, pattern: '/e/{id}'}\n"
                + template("Id", "Key"),
            "body", "matchers: [{where: UriPath, equals: /b}]\nX: {is: parameter, from: body, element: '/*/qty'}\n"
                + "K: {is: parameter, from: body, element: \"/object/field[@name='a/b']\"}\n" + template("X", "K"),
            "xml", "matchers: [{where: UriPath, equals: /m}, {where: body, element: /o/qty, equals: '4'}]\n"
                + "response: {body: xml}\n"));
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    static String call(String requestLine, String headers, String body) throws Exception
    {
        // Callers pass the whole request line with its version, since the where simlet depends on
        // HTTP/1.0.
        return SimulatorTestSupport.responseBody(server.getPort(), requestLine, headers, body);
    }

    static String post(String path, String contentType, String body) throws Exception
    {
        // A null content type sends no Content-Type header at all, so the body's type must be
        // found from its content.
        return call("POST " + path + " HTTP/1.1", contentType == null ? "" : "Content-Type: " + contentType + "\r\n", body);
    }

    static final String HEADERS = "X-Key: k\r\nCookie: s=c1\r\nContent-Type: application/json\r\n";
    static final String BODY = "{\"order\":{\"qty\":3}}";
    static final String JSON = "{\"qty\":3}";
    static final String XML = "<o><qty>4</qty></o>";

    @Test
    void eachKindReachesTheTemplate() throws Exception
    {
        // Q lists both decoded q values and AllQ prints the map of every query name. U keeps the
        // URI percent-encoded, while Pa is the path alone.
        assertEquals("7|k|c1|[x y, 2]|{q=[x y, 2], r=[1]}|" + BODY + "|3|POST|HTTP/1.1|/p/7?q=x%20y&q=2&r=1|/p/7",
            call("POST /p/7?q=x%20y&q=2&r=1 HTTP/1.1", HEADERS, BODY));
        assertEquals("7|||||||GET|HTTP/1.1|/p/7|/p/7", call("GET /p/7 HTTP/1.1", "", ""));
        assertEquals("http|bob|api.example.com|8080|top|9", call("POST http://bob@api.example.com:8080/x#top HTTP/1.1",
            "Content-Type: text/xml\r\n", "<o xmlns=\"urn:a\"><q>9</q></o>"));
        // Without xmlns the document is in no namespace, so the namespaced XPath finds nothing. An
        // origin-form /x has no scheme, user info, host, port or fragment.
        assertEquals("|||||", post("/x", "text/xml", "<o><q>9</q></o>"));
        // The deprecated list, and a uriPathPattern parameter whose pattern does not fit the path
        assertEquals("55|", call("GET /d/55 HTTP/1.1", "", ""));
    }

    @Test
    void whereParameterReadsEachKind() throws Exception
    {
        // Only the HTTP/1.0 request matches, because V must equal HTTP/1.0. The same request sent
        // as HTTP/1.1 falls to the catch-all.
        assertEquals("where", call("POST /w/7?q=x%20y&q=2&r=1 HTTP/1.0", HEADERS, BODY));
        assertEquals("miss", call("POST /w/7?q=x%20y&q=2&r=1 HTTP/1.1", HEADERS, BODY));
    }

    @Test
    void bodyConverterChosenByContentTypeOrBySniffing() throws Exception
    {
        assertEquals("3|", post("/b", "application/json; charset=utf-8", JSON));
        assertEquals("4|", post("/b", "application/xml", XML));
        // text/plain is taken at its word: the XML body is not read and X prints empty.
        // octet-stream is expected to fall back to the content.
        assertEquals("|", post("/b", "text/plain", XML));
        assertEquals("4|", post("/b", "application/octet-stream", XML));
        assertEquals("3|", post("/b", null, "  " + JSON));
        assertEquals("|", post("/b", null, "qty"));
        // The key a/b cannot be an element name, so K finds its value through field[@name='a/b'].
        assertEquals("|7", post("/b", null, "{\"a/b\":7}"));
        // A key of letters that are no XML name characters (the ordinal sign) goes to a name attribute
        assertEquals("3|", post("/b", "application/json", "{\"qty\":3,\"n\\u00ba\":1}"));
    }

    @Test
    void bodyThatDoesNotConvertMatchesNothing() throws Exception
    {
        assertEquals("xml", post("/m", "text/xml", XML));
        // A JSON type on an XML body, truncated JSON and unclosed XML all fail to convert, so the
        // body matcher matches nothing and the catch-all answers.
        assertEquals("miss", post("/m", "application/json", XML));
        assertEquals("miss", post("/m", null, "{\"qty\":"));
        assertEquals("miss", post("/m", "application/xml", "<o><qty>4</qty>"));
    }

    @Test
    void inputContentTypeInTheContextWinsOverTheHeader() throws Exception
    {
        HttpBodyXmlValueParameter qty = new HttpBodyXmlValueParameter("/*/qty");
        // Each row is {INPUT_CONTENT_TYPE value, body, expected qty}. The request always declares
        // text/plain, so a non-null context type must override the header, while null leaves
        // text/plain in force. Unlike the header case, octet-stream in the context yields null.
        Object[][] cases = {{null, XML, null}, {HttpContentType.XML, XML, "4"}, {"json", JSON, "3"},
            {HttpContentType.OCTET_STREAM, XML, null}};
        for (Object[] c : cases)
        {
            String raw = "POST /b HTTP/1.1\r\nHost: h\r\nContent-Type: text/plain\r\nContent-Length: "
                + c[1].toString().length() + "\r\n\r\n" + c[1];
            // Only INPUT and INPUT_CONTENT_TYPE are put before getValue reads them.
            SimulationContext context = new SimulationContext(null, null);
            context.put(SimAttribute.INPUT, new DfltHttpInputStreamToDomParser().parse(
                new ByteArrayInputStream(raw.getBytes(StandardCharsets.ISO_8859_1))));
            context.put(SimAttribute.INPUT_CONTENT_TYPE, c[0]);
            assertEquals(c[2], qty.getValue(context), String.valueOf(c[0]));
        }
    }
}
