package com.braberix.http;

import static com.braberix.SimulatorTestSupport.closedPort;
import static com.braberix.SimulatorTestSupport.echo;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberix.SimulatorTestSupport;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line client, run in a child JVM as a user runs it, against loopback JDK servers
 * that echo the request line and body.
 */
class HttpAPIClientTest
{
    @TempDir
    static Path dir;
    static HttpServer server;
    static HttpsServer tlsServer;
    static Path keyStore;

    record Run(int code, String out, String err) {}

    @BeforeAll
    static void start() throws Exception
    {
        // Port 0 picks a free port, and a backlog of 0 takes the system default.
        server = echo(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));

        // A self-signed certificate for 127.0.0.1; the client trusts it through its trust store
        keyStore = dir.resolve("tls.jks");
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context serves the certificate, and the keystore it was written to becomes the
        // child's trust store.
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(SimulatorTestSupport.writeKeyStore(keyStore, "secret")));
        echo(tlsServer);
    }

    @AfterAll
    static void stop()
    {
        server.stop(0);
        tlsServer.stop(0);
    }

    static Path requestFile(String name, String raw) throws IOException
    {
        return Files.writeString(dir.resolve(name), raw, UTF_8);
    }

    /** Runs HttpAPIClient in a child JVM with the JVM options and the program's arguments. */
    static Run client(List<String> jvmOptions, String... args) throws Exception
    {
        // Output goes to files rather than pipes, so a chatty child cannot block on a full pipe,
        // and the text stays readable after it exits.
        Path out = Files.createTempFile(dir, "out", ".txt");
        Path err = Files.createTempFile(dir, "err", ".txt");
        Process p = SimulatorTestSupport.java(jvmOptions, HttpAPIClient.class, args).redirectOutput(out.toFile())
            .redirectError(err.toFile()).start();
        // The child gets up to 60 seconds. destroyForcibly does nothing to a child that has
        // already exited, and a killed child gives a non-zero code that fails the assertion and
        // shows stderr.
        p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        return new Run(p.waitFor(), Files.readString(out, UTF_8), Files.readString(err, UTF_8));
    }

    @Test
    void sendsTheFileAndPrintsTheRawResponseAndWithVTheTranscript() throws Exception
    {
        String port = String.valueOf(server.getAddress().getPort());
        Path post = requestFile("post.txt",
            "POST /orders?id=7 HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 5\r\n\r\nhello");
        Run run = client(List.of(), "-h", "127.0.0.1", "-p", port, "-f", post.toString());
        assertEquals(0, run.code(), run.err());
        assertTrue(run.out().startsWith("HTTP/1.1 201 Created\r\n"), run.out());
        // The JDK server sends header names with only the first letter in upper case, so X-Echo
        // arrives as X-echo.
        assertTrue(run.out().contains("\r\nX-echo: yes\r\n"), run.out());
        // The echo body is method, URI and request body joined by single spaces.
        assertTrue(run.out().endsWith("\r\n\r\nPOST /orders?id=7 hello"), run.out());

        Path get = requestFile("get.txt", "GET /other HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
        Run verbose = client(List.of(), "-h", "127.0.0.1", "-p", port, "-f", get.toString(), "-v");
        assertEquals(0, verbose.code(), verbose.err());
        assertTrue(verbose.out().contains(">> Connecting to 127.0.0.1:" + port), verbose.out());
        assertTrue(verbose.out().contains("GET /other HTTP/1.1\r\nHost: 127.0.0.1"), verbose.out());
        // A GET has no body, so the echo ends in a trailing space before the transcript's closing
        // line.
        assertTrue(verbose.out().contains("\r\n\r\nGET /other \n<< Response received in"), verbose.out());
    }

    @Test
    void connectsWithTlsWhenTheCertificateIsTrusted() throws Exception
    {
        Path request = requestFile("tls.txt", "GET /secure HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
        int port = tlsServer.getAddress().getPort();
        // The trust store is set by system properties of the child JVM, so the test JVM's own
        // default trust store is left as it was.
        Run trusted = client(List.of("-Djavax.net.ssl.trustStore=" + keyStore, "-Djavax.net.ssl.trustStorePassword=secret"),
            "-h", "127.0.0.1", "-p", String.valueOf(port), "-f", request.toString(), "-tls");
        assertEquals(0, trusted.code(), trusted.err());
        assertTrue(trusted.out().startsWith("HTTP/1.1 201 Created\r\n") && trusted.out().endsWith("GET /secure "),
            trusted.out());

        // Handshake failures happen inside the pipeline, yet callApi must throw them (main exits 1)
        Exception untrusted = assertThrows(Exception.class, () -> new HttpAPIClient("127.0.0.1", port, true)
            .callApi(request.toFile(), OutputStream.nullOutputStream()));
        assertTrue(untrusted.getMessage().contains("PKIX"), untrusted.getMessage());
        // TLS spoken to the plain echo server fails with an SSLException.
        Exception plain = assertThrows(SSLException.class, () -> new HttpAPIClient("127.0.0.1",
            server.getAddress().getPort(), true).callApi(request.toFile(), OutputStream.nullOutputStream()));
        assertTrue(plain.getMessage().contains("server isn't"), plain.getMessage());
    }

    @Test
    void missingFileAndRefusedConnectionExitWithStatusOne() throws Exception
    {
        Path missing = dir.resolve("missing.txt");
        // The port plays no part, since only the missing-file message is checked.
        Run noFile = client(List.of(), "-h", "127.0.0.1", "-p", "1", "-f", missing.toString());
        assertEquals(1, noFile.code());
        assertTrue(noFile.err().contains("File not found [" + missing + "]"), noFile.err());

        Run refused = client(List.of(), "-h", "127.0.0.1", "-p", String.valueOf(closedPort()), "-f",
            requestFile("refused.txt", "GET / HTTP/1.1\r\n\r\n").toString());
        assertEquals(1, refused.code());
        assertTrue(refused.err().contains("Connection refused"), refused.err());
    }
}
