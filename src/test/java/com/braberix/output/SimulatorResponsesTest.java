/*
 * Checks simlet responses byte for byte through one simulator started over a temporary simlet
 * folder, with each simlet matched by URI path through at. send writes raw requests on a fresh
 * socket and reads until the server closes; get adds Host and Connection: close, so each reply
 * ends with a close. body splits at the first blank line and checks Content-Length against the
 * remaining char count, which equals the byte count because text decodes ISO-8859-1. Body files
 * for the textfile and binfile simlets are written after their folders exist.
 */
package com.braberix.output;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberix.SimulatorTestSupport;
import com.braberix.simulator.SimulatorServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Simlet responses through the running simulator: templates over each body form, each placeholder
 * kind, and the codec, delay and script settings.
 */
class SimulatorResponsesTest
{
    @TempDir
    static Path simlets;
    static SimulatorServer server;

    @BeforeAll
    static void start() throws Exception
    {
        // A Name parameter taken from query parameter n, shared by the inline, textfile and script
        // simlets.
        String name = "Name: {is: parameter, from: uriQueryParameter, named: n}\n";
        String namePh = "placeholders: [{Name: {from: parameter, named: Name}}]";
        SimulatorTestSupport.writeSimlets(simlets,
            "inline", at("inline") + name + "response: {template: simula, " + namePh + ",\n"
                + "  headers: ['Content-Type: text/plain; charset=UTF-8', 'X-Name: café ${\"é\"} ${Name}'],\n"
                + "  body: \"né ${Name} ${1 + 2} <% x = 'set'; print 'p' %> ${x}\\n\"}\n",
            "delims", at("delims") + "response: {template: simula, body: 'a=[[ 1+1 ]] b=${x} c={% print 9 %}', delimiters:"
                + " {placeholder: {left: '[[', right: ']]'}, scriptlet: {left: '{%', right: '%}'}}}\n",
            "liftoff", at("liftoff") + "response: {template: liftoff, body: 't=${T} ${2 * 3}',"
                + " placeholders: [{T: {from: constant, value: L}}]}\n",
            "textfile", at("textfile") + name + "response: {template: simula, body: {file: body.txt}, " + namePh + ",\n"
                + "  headers: ['Content-Type: text/plain; charset=ISO-8859-1']}\n",
            "binfile", at("binfile") + "response: {template: simula, headers: ['X-C: ${C}'],"
                + " body: {file: b.bin, binary: true}, placeholders: [{C: {from: constant, value: hi}}]}\n",
            "base64", at("base64") + "response: {template: simula, headers: ['X-C: ${1 + 1}'], body: {base64: 'AAEC/w=='}}\n",
            "ph", at("ph") + "X: {is: parameter, from: constant, value: '7'}\nresponse: {template: simula,"
                + " headers: ['Date: ${HD}', 'Content-Length: ${Len}'], body: \"${P}|${X}|${S}|${C}|${D}|${W}|${U1}|${U2}\\n\",\n"
                + "  placeholders: [{P: {from: parameter, named: X}}, {S: {from: script, script: '(X as int) + 35'}},"
                + " {C: {from: constant, value: hé}}, {HD: {from: httpHeaderDate}}, {U1: {from: uuid}}, {U2: {from: uid}},\n"
                + "  {D: {from: dateTime, format: 'yyyy z', timezone: Asia/Tokyo}}, {W: {from: dateTime, format: EEEE,"
                + " locale: fr}}, {Len: {from: contentLength}}]}\n",
            "broken", at("broken") + "response: {template: simula, body: 'x=${1 +* 2}'}\n",
            "gzip", at("gzip") + "response: {headers: ['Date: Mon, 01 Jan 2001 00:00:00 GMT'], body: hello hello,"
                + " codec: {contentEncoding: gzip, setDateWhenPresent: true}}\n",
            "deflate", at("deflate") + "response: {body: hello, codec: {contentEncoding: deflate}}\n",
            "chunked", at("chunked") + "response: {body: hello, codec: {alwaysCloseConnection: true, serverName: Sim,"
                + " setDateWhenMissing: false, transferEncoding: chunked}}\n",
            "kept", at("kept") + "response: {body: again, codec: {transferEncoding: chunked}}\n",
            "precompressed", at("precompressed")
                + "response: {headers: ['Content-Encoding: gzip'], body: {base64: 'H4sIAAAAAAAAA8tIzcnJBwCGphA2BQAAAA=='}}\n",
            "headerLimit", at("headerLimit") + "response: {headers: ['X-Long: 0123456789012345678901234567890123456789'],"
                + " body: x, codec: {response: {maxHeaderBytes: 40}}}\n",
            "contentLimit", at("contentLimit") + "response: {body: too long, codec: {response: {maxContentBytes: 5}}}\n",
            "fixed", at("fixed") + "delay: {fixed: 1000}\nresponse: {body: slow}\n",
            "random", at("random") + "delay: {min: 150, max: 250}\nresponse: {body: rnd}\n",
            "script", at("script") + "scriptExecutor: {lang: groovy}\n" + name
                + "script: 'Doubled = (Name[0] as int) * 2'\nresponse: {template: simula, body: 'd=${Doubled} n=${Name}'}\n");
        // Written in ISO-8859-1, so é and ü are one byte each, matching the charset the simlet
        // declares.
        Files.write(simlets.resolve("textfile/body.txt"), "n\u00e9 ${Name} ${'\u00fc'}\n".getBytes(ISO_8859_1));
        // The bytes 0, the literal text ${C} and 0xff; the simlet marks the file binary.
        Files.write(simlets.resolve("binfile/b.bin"), new byte[] {0, '$', '{', 'C', '}', (byte) 0xff});
        server = SimulatorTestSupport.startSimulator(simlets.toFile());
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    static String at(String path)
    {
        // Each simlet matches only requests whose URI path equals its own name.
        return "matchers: [{where: UriPath, equals: /" + path + "}]\n";
    }

    // Sends the requests on one connection and reads, one char per byte, until the server closes it
    static String send(String requests) throws Exception
    {
        try (Socket socket = new Socket("127.0.0.1", server.getPort()))
        {
            // The 5 s timeout makes a server that never closes fail the read instead of hanging
            // it.
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(requests.getBytes(ISO_8859_1));
            return text(socket.getInputStream());
        }
    }

    static String get(String uri, String headers) throws Exception
    {
        return send("GET " + uri + " HTTP/1.1\r\nHost: 127.0.0.1:" + server.getPort() + "\r\n" + headers + "Connection: close\r\n\r\n");
    }

    // The body, once Content-Length is checked to count its bytes
    static String body(String response)
    {
        String body = response.substring(response.indexOf("\r\n\r\n") + 4);
        // A body of "hello" needs "Content-Length: 5"; a missing or wrong header, or a chunked
        // reply, fails here.
        assertTrue(response.contains("\r\nContent-Length: " + body.length() + "\r\n"), response);
        return body;
    }

    static String text(InputStream in) throws Exception
    {
        return new String(in.readAllBytes(), ISO_8859_1);
    }

    @Test
    void simulaRendersByteExactAndRejectsAGroovySyntaxErrorAtLoad() throws Exception
    {
        String inline = get("/inline?n=%C3%BC", "");
        // Compared as ISO-8859-1 chars; é appears both literally and from the ${"é"} expression,
        // and ü comes from the decoded query parameter.
        assertTrue(inline.contains("\r\nX-Name: caf\u00e9 \u00e9 \u00fc\r\n"), inline);
        // The body is rendered as UTF-8, then read back one char per byte, so the expected text is
        // converted the same way; 1 + 2 renders 3, the scriptlet prints p and sets x, which ${x}
        // then reads.
        assertEquals(new String("né ü 3 p set\n".getBytes(UTF_8), ISO_8859_1), body(inline));
        // With custom delimiters, [[ 1+1 ]] renders 2, {% %} runs the print, and ${x} is left as
        // literal text.
        assertEquals("a=2 b=${x} c=9", body(get("/delims", "")));
        // A Groovy syntax error keeps the simlet from loading: the request matches nothing
        assertTrue(get("/broken", "").startsWith("HTTP/1.1 400"));
    }

    @Test
    void liftoffIsTheSameTemplateModel() throws Exception
    {
        // The constant T renders L and ${2 * 3} renders 6, as simula would.
        assertEquals("t=L 6", body(get("/liftoff", "")));
    }

    @Test
    void fileAndBase64BodiesKeepTheirBytes() throws Exception
    {
        // The file's é, the ${'ü'} expression and the ü parameter come out as one byte each in
        // ISO-8859-1.
        assertEquals("n\u00e9 \u00fc \u00fc\n", body(get("/textfile?n=%C3%BC", "")));
        String binary = get("/binfile", "");
        // The header placeholder is filled with hi, while the binary file body keeps ${C} and its
        // 0 and 0xff bytes untouched.
        assertTrue(binary.contains("\r\nX-C: hi\r\n") && body(binary).equals("\0${C}\u00ff"), binary);
        String base64 = get("/base64", "");
        // The header expression renders 2, and the base64 body arrives as its decoded bytes.
        assertTrue(base64.contains("\r\nX-C: 2\r\n") && body(base64).equals("\0\1\2\u00ff"), base64);
    }

    @Test
    void eachPlaceholderKindLandsInPlace() throws Exception
    {
        String first = get("/ph", "");
        // HD renders a date of the form "Mon, 01 Jan 2001 00:00:00 GMT".
        assertTrue(first.matches("(?s).*\r\nDate: \\w{3}, \\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2} GMT\r\n.*"), first);
        // In order: P reads X as 7, X itself is 7, S is 7 + 35 = 42, C is hé in UTF-8 seen as
        // Latin-1 chars, D is a year in JST, W is a French weekday, U1 is a version 4 UUID, and U2
        // is any run of non-space chars.
        Matcher body = Pattern.compile("7\\|7\\|42\\|h\u00c3\u00a9\\|\\d{4} JST\\|(lundi|mardi|mercredi|jeudi|vendredi|samedi|dimanche)"
            + "\\|[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}\\|(\\S+)\n").matcher(body(first));
        assertTrue(body.matches(), first);
        // Removing everything up to the last | leaves U2, which differs on a second request.
        assertNotEquals(body.group(2), body(get("/ph", "")).replaceAll("(?s).*\\|", "").trim());
    }

    @Test
    void contentEncodingCompressesWithTheConfiguredCodingTheClientAccepts() throws Exception
    {
        String gzip = get("/gzip", "Accept-Encoding: gzip\r\n");
        // The 2001 Date is missing because setDateWhenPresent replaces it when the body is
        // encoded.
        assertTrue(gzip.contains("\r\nContent-Encoding: gzip\r\n") && !gzip.contains("2001"), gzip);
        assertEquals("hello hello", text(new GZIPInputStream(new ByteArrayInputStream(body(gzip).getBytes(ISO_8859_1)))));
        // From the offered list, only deflate, the coding configured for this simlet, is used.
        String deflate = get("/deflate", "Accept-Encoding: gzip, deflate\r\n");
        assertTrue(deflate.contains("\r\nContent-Encoding: deflate\r\n"), deflate);
        assertEquals("hello", text(new InflaterInputStream(new ByteArrayInputStream(body(deflate).getBytes(ISO_8859_1)))));
        // Without Accept-Encoding, the same simlet answers uncompressed.
        assertEquals("hello hello", body(get("/gzip", "")));
    }

    @Test
    void chunkedCloseServerAndDateSettingsFrameEachResponse() throws Exception
    {
        // No Connection header, so the two /kept requests share one kept-alive connection.
        String request = "GET %s HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n";
        String responses = send(String.format(request, "/kept") + String.format(request, "/kept")
            + String.format(request, "/chunked"));
        // The Date value is 29 chars, and the chunked body is the 5-byte chunk "again" followed by
        // the terminating zero chunk.
        String kept = "HTTP/1.1 200 OK\r\nDate: .{29}\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nagain\r\n0\r\n\r\n";
        // The /chunked simlet adds Server: Sim and Connection: close and omits Date because
        // setDateWhenMissing is false; its close is what lets send return.
        assertTrue(responses.matches(kept + kept + "HTTP/1.1 200 OK\r\nServer: Sim\r\nConnection: close\r\n"
            + "Transfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n0\r\n\r\n"), responses);
        String precompressed = send(String.format(request, "/precompressed"));
        // The precompressed body closes the connection although the request did not ask for it.
        assertTrue(precompressed.contains("\r\nConnection: close\r\n"), precompressed);
    }

    @Test
    void responseSizeLimitsFailTheResponse() throws Exception
    {
        // The X-Long header line exceeds the 40-byte header limit, so the simulator answers 500.
        assertTrue(get("/headerLimit", "").startsWith("HTTP/1.1 500"));
        // "too long" is 8 bytes, over the 5-byte content limit.
        assertTrue(get("/contentLimit", "").startsWith("HTTP/1.1 500"));
    }

    @Test
    void delaysHoldOnlyTheirOwnResponse() throws Exception
    {
        long start = System.nanoTime();
        try (Socket slow = new Socket("127.0.0.1", server.getPort()))
        {
            // Sent before the random one is, so its fixed delay runs while that one is answered
            slow.setSoTimeout(5000);
            slow.getOutputStream().write("GET /fixed HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n"
                .getBytes(ISO_8859_1));
            long randomStart = System.nanoTime();
            // The random reply arrives after at least its minimum delay of 150 ms.
            assertTrue(get("/random", "").endsWith("rnd") && (System.nanoTime() - randomStart) / 1_000_000 >= 150);
            // Nothing has arrived on the slow socket by then, so the 1000 ms delay is still
            // running.
            assertEquals(0, slow.getInputStream().available(),
                "a random delay of 150-250 ms waited for the fixed one of 1000 ms");
            // Elapsed time is measured from before the slow request, so it must cover the full
            // 1000 ms.
            assertTrue(text(slow.getInputStream()).endsWith("slow") && (System.nanoTime() - start) / 1_000_000 >= 1000);
        }
    }

    @Test
    void scriptRunsBeforeRenderingAndPlainNamesReadParameterValues() throws Exception
    {
        // With n=21 the script sets Doubled to 21 * 2 = 42 before rendering, and ${Name} reads the
        // parameter value 21.
        assertEquals("d=42 n=21", body(get("/script?n=21", "")));
    }
}
