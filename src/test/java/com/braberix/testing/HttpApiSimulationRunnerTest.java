/*
 * Runs the library runner against loopback servers: an echo server for a normal round trip, and a
 * raw socket that writes a fixed reply for the failure cases. A reply that closes with no bytes
 * becomes status -1, while a malformed status line and a closed port are thrown as exceptions.
 */
package com.braberix.testing;

import static com.braberix.SimulatorTestSupport.closedPort;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.braberix.SimulatorTestSupport;
import com.braberix.http.HttpMethod;
import com.braberix.http.HttpRequest;
import com.braberix.http.HttpResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * The library runner against live loopback servers: the decoded reply, and the ways a call fails.
 */
class HttpApiSimulationRunnerTest
{
    /** A loopback server that reads one request, writes the reply as it is, then closes. */
    static int replyOnce(String reply) throws IOException
    {
        // Port 0 takes a free port, with a backlog of 1 and bound to loopback only. The 30-second
        // accept timeout ends the thread if no client ever connects.
        ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ss.setSoTimeout(30000);
        Thread t = new Thread(() -> {
            // Both the listening and the accepted socket close once the reply is written, so the
            // client sees end of stream right after it.
            try (ss; Socket s = ss.accept())
            {
                // A single read of up to 4096 bytes stands for the whole request before replying.
                s.getInputStream().read(new byte[4096]);
                // ISO-8859-1 maps each char to one byte, so the reply goes out unchanged.
                s.getOutputStream().write(reply.getBytes(ISO_8859_1));
            }
            catch (IOException e)
            {
                // the test sees the missing reply
            }
        });
        // As a daemon, a thread still blocked in accept does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        // The socket is already listening, so the port can be returned before accept runs.
        return ss.getLocalPort();
    }

    static HttpResponse simulate(int port) throws Exception
    {
        HttpRequest request = new HttpRequest(HttpMethod.GET, "/");
        request.header("Host", "127.0.0.1");
        return new HttpApiSimulationRunner("127.0.0.1", port, false).simulate(request);
    }

    @Test
    void returnsTheDecodedResponse() throws Exception
    {
        HttpServer server = SimulatorTestSupport.echo(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        try
        {
            HttpRequest request = new HttpRequest(HttpMethod.POST, "/orders?id=7");
            request.header("Host", "127.0.0.1");
            request.header("Content-Length", "5");
            request.body("hello");
            HttpResponse response = new HttpApiSimulationRunner("127.0.0.1", server.getAddress().getPort(), false)
                .simulate(request);
            assertEquals(201, response.statusCode());
            assertEquals("Created", response.statusReason());
            assertEquals("yes", response.headers().get("X-Echo"));
            assertEquals("POST /orders?id=7 hello", response.bodyAsText());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void noReplyIsStatusMinusOneAndFailuresAreThrown() throws Exception
    {
        // An empty reply closes the connection without sending a byte.
        HttpResponse none = simulate(replyOnce(""));
        assertEquals(-1, none.statusCode());
        assertEquals("Unknown", none.statusReason());
        assertEquals(0, none.bodyAsBytes().length);

        assertThrows(IOException.class, () -> simulate(replyOnce("HTTP/1.1 abc\r\n\r\n")));

        assertThrows(ConnectException.class, () -> simulate(closedPort()));
    }
}
