/*
 * Runs the simulator with a single /sim simlet beside two echo servers, one plain and one HTTPS
 * built on a keystore made by keytool. It checks what happens to requests that the simlet does not
 * match. They are forwarded to the host named in the absolute URI or the Host header, refused with
 * 400 when that host is the simulator itself, and answered with 502 when nothing listens there.
 * CONNECT opens a tunnel. destHits counts calls that reach either echo server. The TLS test
 * installs a handler factory on the shared server and removes it in finally.
 */
package com.braberix.http.netty;

import static com.braberix.SimulatorTestSupport.closedPort;
import static com.braberix.SimulatorTestSupport.exchange;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberix.SimulatorTestSupport;
import com.braberix.netty.tls.JksBackedTlsHandlerFactory;
import com.braberix.netty.tls.JksKeyManagerFactoryBuilder;
import com.braberix.simulator.SimulatorServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Requests that no simlet matches, passed on by the running simulator to the host they name, and
 * CONNECT tunnels, in clear text and over TLS.
 */
@Timeout(60)
class NettyHttpRequestForwarderTest
{
    static final String PASS = "changeit";

    @TempDir
    static Path dir;
    static SimulatorServer server;
    static HttpServer dest;
    static HttpsServer tlsDest;
    static SSLContext tls;
    static Path keyStore;
    static final AtomicInteger destHits = new AtomicInteger();

    @BeforeAll
    static void start() throws Exception
    {
        keyStore = dir.resolve("t.jks");
        // tls both presents and trusts the self-signed key. It serves the HTTPS destination and
        // lets the test's client sockets accept the simulator's certificate.
        tls = SimulatorTestSupport.writeKeyStore(keyStore, PASS);

        dest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        dest.createContext("/", NettyHttpRequestForwarderTest::echo);
        dest.start();
        tlsDest = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsDest.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsDest.createContext("/", NettyHttpRequestForwarderTest::echo);
        tlsDest.start();

        server = SimulatorTestSupport.startSimulator(SimulatorTestSupport.writeSimlets(dir.resolve("simlets"),
            "sim", "matchers: [{method: GET}, {where: UriPath, equals: /sim}]\n"
                + "response: {headers: ['Content-Type: text/plain'], body: simulated}\n"));
    }

    /** Answers 201 with what it received: method, URI, Connection header and body. */
    static void echo(HttpExchange e) throws java.io.IOException
    {
        destHits.incrementAndGet();
        // The Connection header the destination received is echoed so the tests can see what the
        // forwarder sent; if the header is absent, getFirst yields null and "null" is printed.
        byte[] body = (e.getRequestMethod() + " " + e.getRequestURI() + " " + e.getRequestHeaders().getFirst("Connection")
            + " " + new String(e.getRequestBody().readAllBytes(), ISO_8859_1)).getBytes(ISO_8859_1);
        e.getResponseHeaders().add("X-Dest", "echo");
        e.sendResponseHeaders(201, body.length);
        e.getResponseBody().write(body);
        e.close();
    }

    @AfterAll
    static void stop()
    {
        server.stop();
        dest.stop(0);
        tlsDest.stop(0);
    }

    @Test
    void forwardsUnmatchedRequestsToTheHostTheyName() throws Exception
    {
        String destHost = "127.0.0.1:" + dest.getAddress().getPort();
        // Hits are read before the call so that the check below proves /sim was answered by the
        // simlet without reaching the destination.
        int hits = destHits.get();
        String simulated = exchange(server.getPort(), "GET http://" + destHost + "/sim HTTP/1.1\r\nHost: " + destHost
            + "\r\nConnection: close\r\n\r\n");
        assertTrue(simulated.startsWith("HTTP/1.1 200") && simulated.endsWith("simulated"), simulated);
        assertEquals(hits, destHits.get());

        // As a client sends it to a proxy: absolute URI, keep-alive by default
        String forwarded = exchange(server.getPort(), "POST http://" + destHost + "/echo?q=1 HTTP/1.1\r\nHost: "
            + destHost + "\r\nContent-Length: 3\r\n\r\nabc");
        assertTrue(forwarded.startsWith("HTTP/1.1 201"), forwarded);
        // The JDK server's Headers turns the added X-Dest into X-dest, so the check uses that
        // spelling.
        assertTrue(forwarded.contains("X-dest: echo"), forwarded);
        // The request had no Connection header, yet the destination is expected to see close, and
        // the absolute URI arrives in origin form /echo?q=1.
        assertTrue(forwarded.endsWith("\r\n\r\nPOST /echo?q=1 close abc"), forwarded);
    }

    @Test
    void refusesItselfAndAnswers502WhenTheDestinationRefuses() throws Exception
    {
        int self = server.getPort();
        int dead = closedPort();
        // No Host header: the destination comes from the absolute URI
        assertTrue(exchange(self, "GET http://127.0.0.1:" + self + "/none HTTP/1.0\r\n\r\n").startsWith("HTTP/1.1 400"));
        assertTrue(exchange(self, connect("127.0.0.1:" + self)).startsWith("HTTP/1.1 400"));
        // dead was bound and released moments ago, so a connection to it is expected to be
        // refused, giving 502. The bracketed IPv6 literal [::1] in Host must be split from its
        // port.
        assertTrue(exchange(self, "GET /none HTTP/1.1\r\nHost: 127.0.0.1:" + dead + "\r\nConnection: close\r\n\r\n")
            .startsWith("HTTP/1.1 502"));
        assertTrue(exchange(self, "GET /none HTTP/1.1\r\nHost: [::1]:" + dead + "\r\nConnection: close\r\n\r\n")
            .startsWith("HTTP/1.1 502"));
        assertTrue(exchange(self, connect("127.0.0.1:" + dead)).startsWith("HTTP/1.1 502"));
    }

    @Test
    void tunnelsConnect() throws Exception
    {
        // tunnel reads the CONNECT reply up to the blank line, then sends a GET that is relayed
        // raw. The echo body ends in a space because that GET has no body.
        String reply = tunnel(new Socket("127.0.0.1", server.getPort()), dest.getAddress().getPort(), "HTTP/1.1");
        assertTrue(reply.startsWith("HTTP/1.1 200 OK\r\n"), reply);
        assertTrue(reply.contains("\r\n\r\nHTTP/1.1 201") && reply.endsWith("GET /t close "), reply);
        // An HTTP/1.0 client does not ask for keep-alive, yet its tunnel stays open too
        reply = tunnel(new Socket("127.0.0.1", server.getPort()), dest.getAddress().getPort(), "HTTP/1.0");
        assertTrue(reply.contains("\r\n\r\nHTTP/1.1 201") && reply.endsWith("GET /t close "), reply);
    }

    @Test
    void forwardsOverTlsAndTunnelsInsideTlsWhenTheClientUsesTls() throws Exception
    {
        // The simulator presents the same self-signed key that tls trusts, so handshakes from tls
        // sockets succeed.
        server.setTlsHandlerFactory(new JksBackedTlsHandlerFactory(new JksKeyManagerFactoryBuilder(keyStore.toString(), PASS)));
        try
        {
            // Over TLS towards the TLS destination
            Socket s = tls.getSocketFactory().createSocket("127.0.0.1", server.getPort());
            s.setSoTimeout(5000);
            // Origin form with the TLS destination in Host. The echo confirms that path and
            // Connection: close reached it.
            s.getOutputStream().write(("GET /secure HTTP/1.1\r\nHost: 127.0.0.1:" + tlsDest.getAddress().getPort()
                + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            String forwarded = new String(s.getInputStream().readAllBytes(), ISO_8859_1);
            s.close();
            assertTrue(forwarded.startsWith("HTTP/1.1 201") && forwarded.endsWith("GET /secure close "), forwarded);

            // The tunnel keeps the client's TLS
            String reply = tunnel(tls.getSocketFactory().createSocket("127.0.0.1", server.getPort()),
                dest.getAddress().getPort(), "HTTP/1.1");
            assertTrue(reply.startsWith("HTTP/1.1 200 OK\r\n") && reply.endsWith("GET /t close "), reply);
        }
        finally
        {
            // Removing the factory in finally puts the shared server back to plain text for the
            // other tests, whatever order they run in.
            server.setTlsHandlerFactory(null);
        }
    }

    static String connect(String hostPort)
    {
        return "CONNECT " + hostPort + " HTTP/1.1\r\nHost: " + hostPort + "\r\n\r\n";
    }

    /** Opens a tunnel to the destination with the HTTP version, then sends a GET through it; returns everything read. */
    static String tunnel(Socket s, int destPort, String version) throws Exception
    {
        try (s)
        {
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            // Only the request line holds a version, so replace changes nothing else.
            out.write(connect("127.0.0.1:" + destPort).replace("HTTP/1.1", version).getBytes(ISO_8859_1));
            StringBuilder head = new StringBuilder();
            // Reads one char at a time until the head ends in CRLF CRLF or the stream ends, so no
            // tunnelled bytes are taken as part of the CONNECT reply.
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; )
            {
                head.append((char) c);
            }
            out.write(("GET /t HTTP/1.1\r\nHost: 127.0.0.1:" + destPort + "\r\nConnection: close\r\n\r\n")
                .getBytes(ISO_8859_1));
            // readAllBytes returns only when the tunnel closes, which the GET's Connection: close
            // brings about at the destination.
            return head + new String(in.readAllBytes(), ISO_8859_1);
        }
    }
}
