package com.braberix.output;

import static com.braberix.SimulatorTestSupport.exchange;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberix.SimulatorTestSupport;
import com.braberix.simulator.SimulatorServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Template responses (simula, liftoff) over each body form, and each placeholder kind, through the
 * running simulator: every value lands in place and Content-Length counts the bytes sent.
 */
class SimulatorTemplatesTest
{
    @TempDir
    static Path simlets;
    static SimulatorServer server;

    @BeforeAll
    static void start() throws Exception
    {
        String name = "Name: {is: parameter, from: uriQueryParameter, named: n}\n";
        SimulatorTestSupport.writeSimlets(simlets,
            "inline", "matchers: [{where: UriPath, equals: /inline}]\n" + name + """
                response:
                  template: simula
                  headers: ['Content-Type: text/plain; charset=UTF-8', 'X-Name: café ${"é"} ${Name}']
                  body: "né ${Name} ${1 + 2} <% x = 'set'; print 'p' %> ${x}\\n"
                  placeholders: [{Name: {from: parameter, named: Name}}]
                """,
            "delims", """
                matchers: [{where: UriPath, equals: /delims}]
                response: {template: simula, body: 'a=[[ 1+1 ]] b=${x} c={% print 9 %}', delimiters:
                  {placeholder: {left: '[[', right: ']]'}, scriptlet: {left: '{%', right: '%}'}}}
                """,
            "liftoff", """
                matchers: [{where: UriPath, equals: /liftoff}]
                response: {template: liftoff, body: 't=${T} ${2 * 3}', placeholders: [{T: {from: constant, value: L}}]}
                """,
            "textfile", "matchers: [{where: UriPath, equals: /textfile}]\n" + name + """
                response: {template: simula, headers: ['Content-Type: text/plain; charset=ISO-8859-1'],
                  body: {file: body.txt}, placeholders: [{Name: {from: parameter, named: Name}}]}
                """,
            "binfile", """
                matchers: [{where: UriPath, equals: /binfile}]
                response: {template: simula, headers: ['X-C: ${C}'], body: {file: b.bin, binary: true},
                  placeholders: [{C: {from: constant, value: hi}}]}
                """,
            "base64", """
                matchers: [{where: UriPath, equals: /base64}]
                response: {template: simula, headers: ['X-C: ${1 + 1}'], body: {base64: 'AAEC/w=='}}
                """,
            "ph", """
                matchers: [{where: UriPath, equals: /ph}]
                X: {is: parameter, from: constant, value: '7'}
                response:
                  template: simula
                  headers: ['Date: ${HD}', 'Content-Length: ${Len}']
                  body: "${P}|${X}|${S}|${C}|${D}|${W}|${U1}|${U2}\\n"
                  placeholders:
                  - P: {from: parameter, named: X}
                  - S: {from: script, script: '(X as int) + 35'}
                  - C: {from: constant, value: hé}
                  - HD: {from: httpHeaderDate}
                  - D: {from: dateTime, format: 'yyyy z', timezone: Asia/Tokyo}
                  - W: {from: dateTime, format: 'EEEE', locale: fr}
                  - U1: {from: uuid}
                  - U2: {from: uid}
                  - Len: {from: contentLength}
                """,
            "broken", "matchers: [{where: UriPath, equals: /broken}]\nresponse: {template: simula, body: 'x=${1 +* 2}'}\n");
        Files.write(simlets.resolve("textfile/body.txt"), "n\u00e9 ${Name} ${'\u00fc'}\n".getBytes(ISO_8859_1));
        Files.write(simlets.resolve("binfile/b.bin"), new byte[] {0, '$', '{', 'C', '}', (byte) 0xff});
        server = SimulatorTestSupport.startSimulator(simlets.toFile());
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    /** Returns the head and the body (ISO-8859-1, one char per byte), checking Content-Length. */
    static String[] get(String uri) throws Exception
    {
        String raw = exchange(server.getPort(), "GET " + uri + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n");
        int split = raw.indexOf("\r\n\r\n") + 4;
        String[] response = {raw.substring(0, split), raw.substring(split)};
        assertTrue(response[0].contains("\r\nContent-Length: " + response[1].length() + "\r\n"), raw);
        return response;
    }

    static String bytes(String text)
    {
        return new String(text.getBytes(UTF_8), ISO_8859_1);
    }

    @Test
    void simulaRendersPlaceholdersExpressionsAndScriptletsByteExact() throws Exception
    {
        String[] inline = get("/inline?n=%C3%BC");
        assertTrue(inline[0].contains("\r\nX-Name: caf\u00e9 \u00e9 \u00fc\r\n"), inline[0]);
        assertEquals(bytes("né ü 3 p set\n"), inline[1]);

        assertEquals("a=2 b=${x} c=9", get("/delims")[1]);
    }

    @Test
    void liftoffIsTheSameTemplateModel() throws Exception
    {
        assertEquals("t=L 6", get("/liftoff")[1]);
    }

    @Test
    void fileAndBase64BodiesKeepTheirBytes() throws Exception
    {
        assertEquals("n\u00e9 \u00fc \u00fc\n", get("/textfile?n=%C3%BC")[1]);

        String[] binary = get("/binfile");
        assertTrue(binary[0].contains("\r\nX-C: hi\r\n"), binary[0]);
        assertEquals("\0${C}\u00ff", binary[1]);

        String[] base64 = get("/base64");
        assertTrue(base64[0].contains("\r\nX-C: 2\r\n"), base64[0]);
        assertEquals("\0\1\2\u00ff", base64[1]);
    }

    @Test
    void eachPlaceholderKindLandsInPlace() throws Exception
    {
        String[] first = get("/ph");
        assertTrue(first[0].matches("(?s).*\r\nDate: \\w{3}, \\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2} GMT\r\n.*"), first[0]);
        Matcher body = Pattern.compile("7\\|7\\|42\\|h\u00c3\u00a9\\|\\d{4} JST\\|(lundi|mardi|mercredi|jeudi|vendredi|samedi|dimanche)"
            + "\\|[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}\\|(\\S+)\n").matcher(first[1]);
        assertTrue(body.matches(), first[1]);
        assertNotEquals(body.group(2), get("/ph")[1].replaceAll("(?s).*\\|", "").trim());
    }

    @Test
    void groovySyntaxErrorKeepsTheSimletFromLoading() throws Exception
    {
        String response = exchange(server.getPort(), "GET /broken HTTP/1.1\r\nHost: 127.0.0.1:" + server.getPort()
            + "\r\nConnection: close\r\n\r\n");
        assertTrue(response.startsWith("HTTP/1.1 400"), response);
    }
}
