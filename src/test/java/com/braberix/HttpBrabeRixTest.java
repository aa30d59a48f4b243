/*
 * Starts the simulator once over three simlets written to a temporary folder, then sends two
 * requests through HttpApiSimulationRunner and checks status, headers and body. The static server
 * is started before any test and stopped after all of them. The broken simlet leaves its matchers
 * list unclosed, so a successful start and the other two simlets still answering show that one
 * unreadable simlet does not stop the rest.
 */
package com.braberix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.braberix.http.HttpMethod;
import com.braberix.http.HttpRequest;
import com.braberix.http.HttpResponse;
import com.braberix.simulator.SimulatorServer;
import com.braberix.testing.HttpApiSimulationRunner;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The simulator started on a folder of simlets: stub responses beside a malformed simlet.
 */
@Timeout(60)
class HttpBrabeRixTest
{
    @TempDir
    static Path simlets;
    static SimulatorServer server;

    @BeforeAll
    static void start() throws Exception
    {
        // Arguments are (folder name, simlet.yaml text) pairs. The orders simlet sets status 201
        // and a Location header, while hello sets no status and the test expects the default 200.
        server = SimulatorTestSupport.startSimulator(SimulatorTestSupport.writeSimlets(simlets,
            "hello", "matchers: [{method: GET}, {where: UriPath, equals: /hello}]\n"
                + "response: {headers: ['Content-Type: text/plain'], body: hi}\n",
            "orders", "matchers: [{method: POST}, {where: UriPath, equals: /orders}]\n"
                + "response:\n  status: 201\n  headers: ['Content-Type: application/json', 'Location: /orders/1']\n"
                + "  body: '{\"id\":1}'\n",
            "broken", "matchers: [{method: GET}\nresponse: {body: never}\n"));
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    @Test
    void answersEachSimletAsWritten() throws Exception
    {
        // Port 0 was given at start, so the runner must read the port the server actually bound.
        HttpApiSimulationRunner runner = new HttpApiSimulationRunner("127.0.0.1", server.getPort(), false);
        HttpResponse hello = runner.simulate(new HttpRequest(HttpMethod.GET, "/hello"));
        assertEquals(200, hello.statusCode());
        assertEquals("hi", hello.bodyAsText());

        HttpRequest post = new HttpRequest(HttpMethod.POST, "/orders");
        post.body("{}");
        HttpResponse created = runner.simulate(post);
        assertEquals(201, created.statusCode());
        assertEquals("/orders/1", created.headers().get("Location"));
        assertEquals("{\"id\":1}", created.bodyAsText());
    }
}
