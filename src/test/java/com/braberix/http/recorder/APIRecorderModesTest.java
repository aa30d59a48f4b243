/*
 * Tests the HTTP traffic recorder end to end against two JDK echo servers on loopback, one plain
 * and one TLS, which start runs once for all tests. Each test builds recorders through record,
 * drives traffic at them with raw sockets or HttpsURLConnection, and then polls the recording
 * folder through recorded for the request and response file pair it expects. One key store written
 * at start serves the TLS echo server, every recorder and every client. The static lists collect
 * each recorder and launched process so that stop can end them after all tests.
 */
package com.braberix.http.recorder;

import static com.braberix.SimulatorTestSupport.closedPort;
import static com.braberix.SimulatorTestSupport.exchange;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.braberix.ApiRecorderArgs;
import com.braberix.BrabeRixArgs;
import com.braberix.HttpBrabeRixArgs;
import com.braberix.SimulatorTestSupport;
import com.braberix.http.netty.recorder.HttpTrafficRecorderBuilder;
import com.braberix.launcher.CliLauncherArgs;
import com.braberix.netty.tls.JksKeyManagerFactoryBuilder;
import com.braberix.recorder.TrafficRecorderServer;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The recorder in proxy, CONNECT and router modes, through an upstream proxy, and its start and stop,
 * against JDK servers on loopback that echo each request in a chunked (gzip if asked) response.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class APIRecorderModesTest
{
    /**
     * Password of the key store written in start, passed again to each recorder as -storepass.
     */
    static final String PASS = "changeit";
    @TempDir
    static Path dir;
    /**
     * The single key store file used by the TLS echo server, through ssl, and by each recorder,
     * through -keystore.
     */
    static Path keyStore;
    static HttpServer plain;
    static HttpsServer tls;
    /**
     * Built from the same key store, so HTTPS clients using its socket factory accept a
     * certificate from that store, whether the echo server or a recorder presents it.
     */
    static SSLContext ssl;
    /**
     * Filled by record and launch so stop can end everything the tests started, even after a
     * failed assertion.
     */
    static final List<TrafficRecorderServer> recorders = new ArrayList<>();
    static final List<Process> processes = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception
    {
        keyStore = dir.resolve("rec.jks");
        // Must come before the servers are created, since the TLS server's configurator needs this
        // context.
        ssl = SimulatorTestSupport.writeKeyStore(keyStore, PASS);

        HttpHandler echo = ex -> {
            // The echo is the method, URI and request body joined as "METHOD URI|body", so a
            // bodyless GET of /t answers "GET /t|"; ISO-8859-1 maps each byte to one char, so the
            // body round-trips byte for byte.
            String body = ex.getRequestMethod() + " " + ex.getRequestURI() + "|"
                + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            // Only an Accept-Encoding of exactly "gzip" compresses; a list such as "gzip, deflate"
            // or any other value gets a plain reply.
            boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"));
            if (gzip)
            {
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // A length of 0 makes the JDK server send a chunked body, which the proxy test needs
            // in order to check that the recording is dechunked.
            ex.sendResponseHeaders(200, 0);
            // Closing this stream ends the exchange's body, and for gzip also writes the trailer,
            // so the chunked response is complete only after this block.
            try (OutputStream out = gzip ? new GZIPOutputStream(ex.getResponseBody()) : ex.getResponseBody())
            {
                out.write(body.getBytes(StandardCharsets.ISO_8859_1));
            }
        };
        // Port 0 lets the system pick a free port, read back later with getAddress().getPort().
        plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer destination : List.of(plain, tls))
        {
            destination.createContext("/", echo);
            destination.start();
        }
    }

    @AfterAll
    static void stop()
    {
        // Recorders and child processes are ended before the destinations they forward to.
        recorders.forEach(TrafficRecorderServer::stop);
        processes.forEach(Process::destroyForcibly);
        plain.stop(0);
        tls.stop(0);
    }

    /**
     * Builds and starts a recorder on a free loopback port as AbstractAPIRecorder does, recording to
     * the named folder; returns its port.
     */
    static int record(String folder, String... options) throws Exception
    {
        // Base arguments for every recorder: a free loopback port and a recording folder under the
        // temp dir named after the test.
        List<String> args = new ArrayList<>(List.of("-p", "0", "-h", "127.0.0.1", "-d", dir.resolve(folder).toString(),
            "-keystore", keyStore.toString(), "-storepass", PASS));
        args.addAll(List.of(options));
        // The proxy argument definitions are added to the recorder's own, so options such as
        // -proxy and -noproxy can be parsed.
        List<BrabeRixArgs> defs = new ArrayList<>(ApiRecorderArgs.ALL);
        defs.addAll(HttpBrabeRixArgs.PROXY_ARGS);
        CliLauncherArgs cli = new CliLauncherArgs("APIRecorder", args.toArray(new String[0]), defs);
        HttpTrafficRecorderBuilder builder = new HttpTrafficRecorderBuilder();
        builder.setLauncherArgs(cli);
        builder.setLocalHost(cli.getValue(ApiRecorderArgs.LocalHostArg));
        // -1 is only the fallback when no port is given; every caller passes -p 0.
        builder.setLocalPort(cli.getValue(ApiRecorderArgs.LocalPortArg, -1));
        builder.setRecordingDirectory(cli.getValue(ApiRecorderArgs.RecordingDirArg));
        builder.setKeyManagerFactoryBuilder(new JksKeyManagerFactoryBuilder(cli.getValue(ApiRecorderArgs.KeyStoreArg),
            cli.getValue(ApiRecorderArgs.KeyStorePasswordArg)));
        // Any IllegalArgumentException from a bad option reaches the caller, which
        // badModeRouterWithoutHostAndRefusedOrLoopingDestinations relies on.
        TrafficRecorderServer server = builder.build();
        recorders.add(server);
        server.start();
        // The bound port, which differs from the requested 0.
        return server.getLocalAddress().getPort();
    }

    /**
     * Waits for a recorded pair in the folder whose response contains the text; returns {request, response}.
     */
    static String[] recorded(String folder, String inResponse) throws Exception
    {
        // Polls up to 100 times, 50 ms apart, about 5 s in all; the sleep is in the update clause,
        // so it also runs after each continue.
        for (int i = 0; i < 100; i++, Thread.sleep(50))
        {
            File[] files = dir.resolve(folder).toFile().listFiles();
            // listFiles returns null until the recorder has created the folder.
            if (files == null)
            {
                continue;
            }
            // Sorting by name puts each request file directly before its response file, so even
            // indexes are requests; with 5 files only the pairs at 0 and 2 are read and the last
            // file is skipped.
            Arrays.sort(files);
            for (int j = 0; j + 1 < files.length; j += 2)
            {
                String response = Files.readString(files[j + 1].toPath(), StandardCharsets.ISO_8859_1);
                if (response.contains(inResponse))
                {
                    return new String[] {Files.readString(files[j].toPath(), StandardCharsets.ISO_8859_1), response};
                }
            }
        }
        // fail always throws; its generic return type only lets the method compile.
        return fail("no recording in " + folder + " holds the response expected");
    }

    static String https(int port, Proxy proxy, String path) throws Exception
    {
        // With an HTTP proxy the connection opens a CONNECT tunnel through it, while NO_PROXY
        // connects straight to the port.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + path).openConnection(proxy);
        c.setSSLSocketFactory(ssl.getSocketFactory());
        c.setRequestProperty("Connection", "close");
        // The result reads like "200 GET /t|": the status code, a space, then the echo.
        return c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    static Proxy proxy(int port)
    {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
    }

    static String get(String hostPort, String path)
    {
        // An absolute-form request target, as a client sends to a proxy.
        return "GET http://" + hostPort + path + " HTTP/1.1\r\nHost: " + hostPort + "\r\n\r\n";
    }

    @Test
    void proxyModeRecordsTheRequestAsSentAndTheResponseDechunkedAndDecompressed() throws Exception
    {
        int port = record("proxy");
        String hostPort = "127.0.0.1:" + plain.getAddress().getPort();
        // Letters that gzip poorly: the response has many chunks, several to a read
        StringBuilder body = new StringBuilder();
        // 60000 letters from a fixed seed, so the body and its Content-Length of 60000 match on
        // every run.
        new Random(8).ints(60000, 'a', 'z' + 1).forEach(c -> body.append((char) c));
        String request = "POST http://" + hostPort + "/p?q=1 HTTP/1.1\r\nHost: " + hostPort
            + "\r\nAccept-Encoding: gzip\r\nContent-Length: 60000\r\n\r\n" + body;
        assertTrue(exchange(port, request).startsWith("HTTP/1.1 200 OK"));
        // The echo is found only once the recorded response body holds the full plain body.
        String[] pair = recorded("proxy", "POST /p?q=1|" + body);
        // The request is stored byte for byte, absolute URI and headers included.
        assertEquals(request, pair[0]);
        // The head runs up to and including the blank line that ends the headers.
        String head = pair[1].substring(0, pair[1].indexOf("\r\n\r\n") + 4);
        // After the head comes exactly the plain echo, so the recorder removed both the chunking
        // and the gzip coding.
        assertEquals(head + "POST /p?q=1|" + body, pair[1]);
        // The Content-Encoding header is kept in the head although the body beneath it is decoded.
        assertTrue(head.startsWith("HTTP/1.1 200 OK\r\n") && head.toLowerCase().contains("content-encoding: gzip\r\n"), head);
        assertFalse(head.toLowerCase().contains("chunked"), head);
    }

    @Test
    void connectTunnelIsRecordedInClearText() throws Exception
    {
        int port = record("tunnel");
        // The client tunnels through the recorder to the TLS server; the recorder can read the
        // traffic because it presents a certificate from the shared key store.
        assertEquals("200 GET /t|", https(tls.getAddress().getPort(), proxy(port), "/t"));
        String[] pair = recorded("tunnel", "GET /t|");
        // Inside the tunnel the request is recorded in origin form, not as an absolute URI.
        assertTrue(pair[0].startsWith("GET /t HTTP/1.1\r\n"), pair[0]);
        assertTrue(pair[1].startsWith("HTTP/1.1 200 OK\r\n"), pair[1]);

        // A gzip response, then a plain one, on one kept-alive tunnel: one recording, the later head without the encoding
        SSLSocketFactory factory = ssl.getSocketFactory();
        for (String path : List.of("/gzip", "/plain"))
        {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + tls.getAddress().getPort() + path)
                .openConnection(proxy(port));
            c.setSSLSocketFactory(factory);
            // The header is "gzip" for /gzip and "plain" for /plain; the echo compresses only the
            // first.
            c.setRequestProperty("Accept-Encoding", path.substring(1));
            c.getInputStream().readAllBytes();
        }
        String both = recorded("tunnel", "GET /plain|")[1];
        // The second request, /plain, is found in the same response file as the gzip one.
        assertTrue(both.toLowerCase().contains("content-encoding: gzip"), both);
        // From the first echo onward, no header names an encoding, so the later plain head did not
        // inherit it.
        assertFalse(both.substring(both.indexOf("GET /gzip|")).toLowerCase().contains("content-encoding"), both);

        // An HTTP/1.0 client does not ask for keep-alive, yet its tunnel stays open too
        String destination = "127.0.0.1:" + tls.getAddress().getPort();
        try (Socket socket = new Socket("127.0.0.1", port))
        {
            socket.getOutputStream().write(("CONNECT " + destination + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            String head = "";
            // Reads the recorder's reply one byte at a time up to the blank line, so no byte of
            // the TLS handshake that follows is consumed here.
            while (!head.endsWith("\r\n\r\n"))
            {
                head += (char) socket.getInputStream().read();
            }
            // Layers TLS over the tunnel socket; autoClose true closes the tunnel with it.
            Socket inside = factory.createSocket(socket, "127.0.0.1", tls.getAddress().getPort(), true);
            inside.getOutputStream().write(("GET /old HTTP/1.1\r\nHost: " + destination + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
            // Connection: close lets readAllBytes end when the server closes.
            assertTrue(new String(inside.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).contains("GET /old|"));
        }
    }

    @Test
    void routerModeSendsEveryRequestToTheRemoteHostInClearOrTls() throws Exception
    {
        // Router mode sends every request to the plain echo server, whatever its target.
        int port = record("router", "-mode", "Router", "-rhost", "127.0.0.1", "-rport", "" + plain.getAddress().getPort());
        String request = "GET /r HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n";
        assertTrue(exchange(port, request).startsWith("HTTP/1.1 200 OK"));
        // The request is recorded unchanged, including the Host header naming the recorder.
        assertEquals(request, recorded("router", "GET /r|")[0]);
        // An absolute URI keeps its escapes when its authority is replaced
        assertTrue(exchange(port, get("127.0.0.1:" + port, "/r?a=b%26c%3Dd&e=%25")).contains("/r?a=b%26c%3Dd&e=%25|"));

        // Lower-case "router" is accepted just as "Router" is above.
        int tlsPort = record("router-tls", "-mode", "router", "-rhost", "127.0.0.1", "-rport", "" + tls.getAddress().getPort());
        // The client speaks TLS to the recorder itself, with no proxy; the recording is still in
        // clear text.
        assertEquals("200 GET /s|", https(tlsPort, Proxy.NO_PROXY, "/s"));
        assertTrue(recorded("router-tls", "GET /s|")[0].startsWith("GET /s HTTP/1.1\r\n"));
    }

    @Test
    void upstreamProxyCarriesAllButTheNonProxyHosts() throws Exception
    {
        // The upstream is another recorder in plain proxy mode, so whatever reaches it is recorded
        // in its own folder.
        int upstream = record("upstream");
        // The downstream recorder forwards through the upstream, except for hosts matching
        // localhost.
        int port = record("downstream", "-proxy", "127.0.0.1:" + upstream, "-noproxy", "localhost");
        assertEquals("200 GET /u|", https(tls.getAddress().getPort(), proxy(port), "/u"));
        recorded("upstream", "GET /u|");

        // The destination host is localhost, so this request bypasses the upstream.
        assertTrue(exchange(port, get("localhost:" + plain.getAddress().getPort(), "/d")).startsWith("HTTP/1.1 200 OK"));
        recorded("downstream", "GET /d|");
        // Exactly 2 files, one pair from the tunnelled request, show that the localhost request
        // never reached the upstream.
        assertEquals(2, dir.resolve("upstream").toFile().list().length);
    }

    @Test
    void badModeRouterWithoutHostAndRefusedOrLoopingDestinations() throws Exception
    {
        // An unknown mode name is rejected while the recorder is built from its arguments.
        assertThrows(IllegalArgumentException.class, () -> record("bad", "-mode", "bogus"));
        // Router mode without -rhost is rejected as well.
        assertThrows(IllegalArgumentException.class, () -> record("bad", "-mode", "router"));

        int port = record("errors");
        // A port that nothing listens on, so a connection to it is refused.
        int refused = closedPort();
        // The refused destination is answered with a 502, and that answer is recorded like any
        // other response.
        assertTrue(exchange(port, get("127.0.0.1:" + refused, "/")).startsWith("HTTP/1.1 502"));
        recorded("errors", "HTTP/1.1 502");
        // For a refused CONNECT, HttpsURLConnection throws an IOException whose message carries
        // the 502 status.
        IOException tunnel = assertThrows(IOException.class, () -> https(refused, proxy(port), "/"));
        assertTrue(tunnel.getMessage().contains("502"), tunnel.getMessage());
        // A request that targets the recorder's own port is answered with 400 instead of being
        // forwarded back to itself.
        assertTrue(exchange(port, get("127.0.0.1:" + port, "/")).startsWith("HTTP/1.1 400"));
    }

    static Process launch(String... args) throws IOException
    {
        // Runs APIRecorder in a separate JVM; stderr is discarded so that a full pipe cannot block
        // the child.
        Process process = SimulatorTestSupport.java(List.of(), APIRecorder.class, args)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        processes.add(process);
        return process;
    }

    @Test
    void launchPrintsWhereItListensAndStopClosesOpenRecordings() throws Exception
    {
        Path folder = dir.resolve("cli");
        // No -keystore is given here, unlike in record.
        Process recorder = launch("-p", "0", "-h", "127.0.0.1", "-d", folder.toString());
        BufferedReader out = new BufferedReader(new InputStreamReader(recorder.getInputStream()));
        String line = out.readLine();
        // Pattern.quote keeps characters in the temp path from being read as regex syntax.
        Matcher m = Pattern.compile("HTTP API Recorder listening on 127\\.0\\.0\\.1:(\\d+) mode=proxy recording to "
            + Pattern.quote(folder.toAbsolutePath().toString())).matcher(String.valueOf(line));
        assertTrue(m.matches(), line);
        int port = Integer.parseInt(m.group(1));
        try (Socket socket = new Socket("127.0.0.1", port))
        {
            // Half a request: its recording is open when the recorder stops
            socket.getOutputStream().write("GET http://127.0.0.1:1/ HTTP/1.1\r\n".getBytes(StandardCharsets.ISO_8859_1));
            // An empty text matches any response, so this only waits until the first request and
            // response files both exist.
            recorded("cli", "");
            // The handle's destroy sends SIGTERM, which runs the same stop as Ctrl-C and is not ignored
            // by a background start; Process.destroy would also close the output still to be read
            assertTrue(recorder.toHandle().destroy());
            // The bounded wait makes the assertion fail rather than hang if the child ignores
            // SIGTERM.
            assertTrue(recorder.waitFor(20, TimeUnit.SECONDS), "no stop on SIGTERM");
        }
        // The line the recorder prints once its stop has run.
        assertEquals("HTTP API Recorder stopped", out.readLine());
        // The request file holds only the partial line sent, so the stop flushed and closed the
        // open recording.
        assertEquals("GET http://127.0.0.1:1/ HTTP/1.1\r\n", recorded("cli", "")[0]);

        // An unknown option should end the process with a usage exit.
        Process usage = launch("-p", "0", "-bogus");
        // A router whose remote is its own port, reusing the port freed by the stopped recorder;
        // the two processes must end with the distinct exit codes asserted below.
        Process itself = launch("-p", "" + port, "-h", "127.0.0.1", "-mode", "router", "-rhost", "127.0.0.1", "-rport", "" + port);
        assertTrue(usage.waitFor(20, TimeUnit.SECONDS) && itself.waitFor(20, TimeUnit.SECONDS));
        assertEquals(255, usage.exitValue());
        assertEquals(156, itself.exitValue());
    }
}
