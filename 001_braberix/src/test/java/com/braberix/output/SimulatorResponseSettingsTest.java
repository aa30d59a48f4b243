package com.braberix.output;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberix.SimulatorTestSupport;
import com.braberix.simulator.SimulatorServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The response settings of a simlet, through the running simulator: codec, delay and script.
 */
class SimulatorResponseSettingsTest
{
    @TempDir
    static Path simlets;
    static SimulatorServer server;

    @BeforeAll
    static void start() throws Exception
    {
        server = SimulatorTestSupport.startSimulator(SimulatorTestSupport.writeSimlets(simlets,
            "gzip", """
                matchers: [{where: UriPath, equals: /gzip}]
                response: {headers: ['Date: Mon, 01 Jan 2001 00:00:00 GMT'], body: hello hello hello,
                  codec: {contentEncoding: gzip, setDateWhenPresent: true}}
                """,
            "deflate", "matchers: [{where: UriPath, equals: /deflate}]\nresponse: {body: hello, codec: {contentEncoding: deflate}}\n",
            "chunked", """
                matchers: [{where: UriPath, equals: /chunked}]
                response: {body: hello, codec: {alwaysCloseConnection: true, serverName: Sim,
                  setDateWhenMissing: false, transferEncoding: chunked}}
                """,
            "kept", "matchers: [{where: UriPath, equals: /kept}]\nresponse: {body: again, codec: {transferEncoding: chunked}}\n",
            "precompressed", """
                matchers: [{where: UriPath, equals: /precompressed}]
                response: {headers: ['Content-Encoding: gzip'], body: {base64: 'H4sIAAAAAAAAA8tIzcnJBwCGphA2BQAAAA=='}}
                """,
            "headerLimit", """
                matchers: [{where: UriPath, equals: /headerLimit}]
                response: {headers: ['X-Long: 0123456789012345678901234567890123456789'], body: x,
                  codec: {response: {maxHeaderBytes: 40}}}
                """,
            "contentLimit", """
                matchers: [{where: UriPath, equals: /contentLimit}]
                response: {body: too long a body, codec: {response: {maxContentBytes: 5}}}
                """,
            "fixed", "matchers: [{where: UriPath, equals: /fixed}]\ndelay: {fixed: 1000}\nresponse: {body: slow}\n",
            "random", "matchers: [{where: UriPath, equals: /random}]\ndelay: {min: 150, max: 250}\nresponse: {body: rnd}\n",
            "script", """
                matchers: [{where: UriPath, equals: /script}]
                scriptExecutor: {lang: groovy}
                N: {is: parameter, from: uriQueryParameter, named: n}
                script: 'Doubled = (N[0] as int) * 2'
                response: {template: simula, body: 'd=${Doubled}'}
                """));
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    /** Sends the requests on one connection and reads until the server closes it. */
    static String send(String requests) throws Exception
    {
        try (Socket socket = new Socket("127.0.0.1", server.getPort()))
        {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(requests.getBytes(ISO_8859_1));
            return new String(socket.getInputStream().readAllBytes(), ISO_8859_1);
        }
    }

    static String get(String uri, String headers) throws Exception
    {
        return send("GET " + uri + " HTTP/1.1\r\nHost: 127.0.0.1\r\n" + headers + "Connection: close\r\n\r\n");
    }

    static String body(String response, boolean gzip) throws Exception
    {
        byte[] bytes = response.substring(response.indexOf("\r\n\r\n") + 4).getBytes(ISO_8859_1);
        assertTrue(response.contains("\r\nContent-Length: " + bytes.length + "\r\n"), response);
        try (InputStream in = gzip ? new GZIPInputStream(new ByteArrayInputStream(bytes))
                                   : new InflaterInputStream(new ByteArrayInputStream(bytes)))
        {
            return new String(in.readAllBytes(), ISO_8859_1);
        }
    }

    @Test
    void contentEncodingCompressesWithTheConfiguredCodingTheClientAccepts() throws Exception
    {
        String gzip = get("/gzip", "Accept-Encoding: gzip\r\n");
        assertTrue(gzip.contains("\r\nContent-Encoding: gzip\r\n") && !gzip.contains("2001"), gzip);
        assertEquals("hello hello hello", body(gzip, true));

        String deflate = get("/deflate", "Accept-Encoding: gzip, deflate\r\n");
        assertTrue(deflate.contains("\r\nContent-Encoding: deflate\r\n"), deflate);
        assertEquals("hello", body(deflate, false));

        assertTrue(get("/gzip", "").endsWith("\r\n\r\nhello hello hello"));
    }

    @Test
    void chunkedCloseServerAndDateSettingsFrameEachResponse() throws Exception
    {
        String request = "GET %s HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n";
        String responses = send(String.format(request, "/kept") + String.format(request, "/kept")
            + String.format(request, "/chunked"));
        String kept = "HTTP/1.1 200 OK\r\nDate: .{29}\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nagain\r\n0\r\n\r\n";
        assertTrue(responses.matches(kept + kept + "HTTP/1.1 200 OK\r\nServer: Sim\r\nConnection: close\r\n"
            + "Transfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n0\r\n\r\n"), responses);

        String precompressed = send(String.format(request, "/precompressed"));
        assertTrue(precompressed.contains("\r\nConnection: close\r\n"), precompressed);
    }

    @Test
    void responseSizeLimitsFailTheResponse() throws Exception
    {
        assertTrue(get("/headerLimit", "").startsWith("HTTP/1.1 500"));
        assertTrue(get("/contentLimit", "").startsWith("HTTP/1.1 500"));
    }

    @Test
    void delaysHoldOnlyTheirOwnResponse() throws Exception
    {
        long start = System.nanoTime();
        CompletableFuture<String> slow = CompletableFuture.supplyAsync(() -> {
            try { return get("/fixed", ""); } catch (Exception e) { throw new IllegalStateException(e); }
        });
        Thread.sleep(50);
        long randomStart = System.nanoTime();
        assertTrue(get("/random", "").endsWith("rnd"));
        long randomMillis = (System.nanoTime() - randomStart) / 1_000_000;
        assertFalse(slow.isDone(), "a random delay of 150-250 ms waited for the fixed one of 1000 ms");
        assertTrue(randomMillis >= 150, randomMillis + " ms");
        assertTrue(slow.get().endsWith("slow"));
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 1000);
    }

    @Test
    void scriptRunsOnTheParametersBeforeRendering() throws Exception
    {
        assertTrue(get("/script?n=21", "").endsWith("\r\n\r\nd=42"));
    }
}
