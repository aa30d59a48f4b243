/*
 * Sends raw HTTP/1.1 requests to the running simulator and checks the response body, which each
 * simlet sets to its own name. Simlets that share a path differ by one extra matcher built by on,
 * so the name that answers shows which matcher fired. The catch-all miss matches any URI but has
 * rank -9, so it is expected to answer only when no other simlet matches. The pairs ra/rb and
 * sa/sb are identical except for rank.
 */
package com.braberix.http.dom.match;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.braberix.SimulatorTestSupport;
import com.braberix.simulator.SimulatorServer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each matcher kind of the simlet YAML, its ops and negate, and matching rank, through the running
 * simulator. Simlets differ by one matcher; a low-ranked catch-all answers "miss".
 */
@Timeout(60)
class HttpRequestMatchersTest
{
    @TempDir
    static Path simlets;
    static SimulatorServer server;

    /** A simlet on one path with one more matcher, answering its name. */
    static String on(String path, String matcher, String body)
    {
        return "matchers: [{where: UriPath, equals: " + path + "}, " + matcher + "]\nresponse: {body: " + body + "}\n";
    }

    @BeforeAll
    static void start() throws Exception
    {
        // Backslashes are doubled only for Java. The files hold k-\d+ and api\.example\.com inside
        // single-quoted YAML, where a backslash stays literal, so the dot matches only a dot and
        // api-example.com misses.
        server = SimulatorTestSupport.startSimulator(SimulatorTestSupport.writeSimlets(simlets,
            "miss", "matchers: [{where: Uri, matches: '.*'}]\nmatching: {rank: -9}\nresponse: {body: miss}\n",
            "put", on("/m", "{method: PUT}", "put"),
            "post", on("/m", "{where: httpMethod, matches: 'POST|PATCH'}", "post"),
            "uri", "matchers: [{where: Uri, contains: '/u?a=1'}]\nresponse: {body: uri}\n",
            "encoded", "matchers: [{where: UriPath, equals: '/a%41+b'}]\nresponse: {body: encoded}\n",
            "pattern", "matchers: [{where: UriPathPattern, matches: '/p/**/end'}]\nresponse: {body: pattern}\n",
            "query", on("/q", "{where: UriQueryParameter, named: v, equals: '100%'}", "query"),
            "notquery", on("/q", "{where: UriQueryStringParameter, named: v, equals: '100%', negate: true}", "notquery"),
            "header", on("/h", "{header: X-Key, matches: 'k-\\d+'}", "header"),
            "accept", on("/h", "{where: header, named: accept, contains: xml}", "accept"),
            "ctype", on("/h", "{where: header, named: Content-Type, equals: text/csv}", "ctype"),
            "cookie", on("/h", "{where: cookie, named: Session, equals: abc}", "cookie"),
            "text", on("/b", "{where: body, contains: hello}", "text"),
            "json", on("/b", "{where: body, element: .order.qty, equals: '3'}", "json"),
            "xml", on("/b", "{where: body, element: /o:order/o:qty, namespaces: {o: 'urn:o'}, equals: '4'}", "xml"),
            "parts", "matchers: [{where: UriScheme, equals: http}, {where: UriUserInfo, equals: bob},\n"
                + "  {where: UriHost, matches: 'api\\.example\\.com'}, {where: UriPort, equals: '8080'},\n"
                + "  {where: UriFragment, equals: top}]\nresponse: {body: parts}\n",
            "ra", on("/r1", "{method: GET}", "A") + "matching: {rank: 1}\n",
            "rb", on("/r1", "{method: GET}", "B") + "matching: {rank: 9}\n",
            "sa", on("/r2", "{method: GET}", "A") + "matching: {rank: 9}\n",
            "sb", on("/r2", "{method: GET}", "B") + "matching: {rank: 1}\n"));
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    /** Sends "METHOD target" with the extra header lines and body; returns the response body. */
    static String call(String requestLine, String headers, String body) throws Exception
    {
        // The version is appended here. responseBody adds Host, Connection: close and
        // Content-Length, then keeps the text after the first blank line.
        return SimulatorTestSupport.responseBody(server.getPort(), requestLine + " HTTP/1.1", headers, body);
    }

    @Test
    void requestLineMatchers() throws Exception
    {
        assertEquals("put", call("PUT /m", "", ""));
        assertEquals("post", call("PATCH /m", "", ""));
        // No simlet on /m matches GET, so only the catch-all is left.
        assertEquals("miss", call("GET /m", "", ""));
        assertEquals("uri", call("GET /u?a=1", "", ""));
        // In UriPathPattern, ** spans several segments (x/y), while /p/x/y/nope fails only on its
        // last segment.
        assertEquals("pattern", call("GET /p/x/y/end", "", ""));
        // The path is decoded once: %25 is '%' and '+' stays '+'
        assertEquals("encoded", call("GET /a%2541+b", "", ""));
        assertEquals("miss", call("GET /p/x/y/nope", "", ""));
        // v has the values 2 and 100%25. The match is expected once any decoded value equals 100%.
        assertEquals("query", call("GET /q?w=1&v=2&v=100%25", "", ""));
        // With negate the simlet answers when v is not 100%, and also when v is absent, as the
        // next line shows.
        assertEquals("notquery", call("GET /q?v=1", "", ""));
        assertEquals("notquery", call("GET /q", "", ""));
    }

    @Test
    void headerAndCookieMatchers() throws Exception
    {
        assertEquals("header", call("GET /h", "X-Key: k-12\r\n", ""));
        assertEquals("miss", call("GET /h", "X-Key: k-x\r\n", ""));
        assertEquals("accept", call("GET /h", "Accept: application/xml\r\n", ""));
        // The header name is matched regardless of case: content-type meets the Content-Type
        // matcher.
        assertEquals("ctype", call("GET /h", "content-type: text/csv\r\n", ""));
        // The Session cookie is found among several cookies and regardless of case (SESSION), but
        // its value must still equal abc exactly, as abd misses on the next line.
        assertEquals("cookie", call("GET /h", "Cookie: a=1; SESSION=abc\r\n", ""));
        assertEquals("miss", call("GET /h", "Cookie: session=abd\r\n", ""));
    }

    @Test
    void bodyMatchers() throws Exception
    {
        assertEquals("text", call("POST /b", "Content-Type: text/plain\r\n", "say hello"));
        assertEquals("json", call("POST /b", "Content-Type: application/json\r\n", "{\"order\":{\"qty\":3}}"));
        assertEquals("miss", call("POST /b", "Content-Type: application/json\r\n", "{\"order\":{\"qty\":5}}"));
        // The matcher binds prefix o to urn:o, so an order element in that default namespace
        // matches. The same document without xmlns is in no namespace and misses.
        assertEquals("xml", call("POST /b", "", "<order xmlns=\"urn:o\"><qty>4</qty></order>"));
        assertEquals("miss", call("POST /b", "", "<order><qty>4</qty></order>"));
    }

    @Test
    void uriPartMatchersOnAbsoluteForm() throws Exception
    {
        // The absolute-form target carries scheme, user info, host, port and fragment. Each line
        // below changes exactly one of them and must fall to the catch-all.
        assertEquals("parts", call("GET http://bob@api.example.com:8080/x#top", "", ""));
        assertEquals("miss", call("GET http://bob@api.example.com:8081/x#top", "", ""));
        assertEquals("miss", call("GET https://bob@api.example.com:8080/x#top", "", ""));
        assertEquals("miss", call("GET http://ann@api.example.com:8080/x#top", "", ""));
        assertEquals("miss", call("GET http://bob@api-example.com:8080/x#top", "", ""));
        assertEquals("miss", call("GET http://bob@api.example.com:8080/x#end", "", ""));
    }

    @Test
    void higherRankAnswers() throws Exception
    {
        // The higher rank wins in both pairs: rb (9) over ra (1) and sa (9) over sb (1). Order of
        // definition does not decide.
        assertEquals("B", call("GET /r1", "", ""));
        assertEquals("A", call("GET /r2", "", ""));
    }
}
