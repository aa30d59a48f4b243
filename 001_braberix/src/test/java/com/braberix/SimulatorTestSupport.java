package com.braberix;

import com.braberix.http.HttpAPIClient;
import com.braberix.simulator.SimulatorServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the simulator, as HttpBrabeRix does, on a free loopback port over simlet folders written
 * by the test, and sends raw requests to it with the project's own client.
 */
public final class SimulatorTestSupport
{
    private SimulatorTestSupport() {}

    /**
     * Writes one folder with a simlet.yaml per (name, yaml) pair under the given folder.
     */
    public static File writeSimlets(Path folder, String... nameAndYaml) throws IOException
    {
        for (int i = 0; i < nameAndYaml.length; i += 2)
        {
            Path simlet = Files.createDirectories(folder.resolve(nameAndYaml[i]));
            Files.writeString(simlet.resolve("simlet.yaml"), nameAndYaml[i + 1]);
        }
        return folder.toFile();
    }

    public static SimulatorServer startSimulator(File simletsFolder) throws InterruptedException
    {
        SimulatorServer server = HttpBrabeRix.createServer(simletsFolder);
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.start();
        return server;
    }

    /**
     * Sends the raw request (which should ask to close the connection) and returns the raw response.
     */
    public static String exchange(int port, String rawRequest) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new HttpAPIClient("127.0.0.1", port, false).callApi(
            new ByteArrayInputStream(rawRequest.getBytes(StandardCharsets.ISO_8859_1)), out);
        return out.toString(StandardCharsets.ISO_8859_1);
    }
}
