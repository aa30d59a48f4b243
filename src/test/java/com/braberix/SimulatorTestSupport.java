package com.braberix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberix.http.HttpAPIClient;
import com.braberix.netty.tls.JksKeyManagerFactoryBuilder;
import com.braberix.simulator.SimulatorServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the simulator, as HttpBrabeRix does, on a free loopback port over simlet folders written
 * by the test, and sends raw requests to it with the project's own client; and the keystore,
 * loopback servers and child JVMs the tests share.
 */
public final class SimulatorTestSupport
{
    private SimulatorTestSupport() {}

    /**
     * Writes one folder with a simlet.yaml per (name, yaml) pair under the given folder.
     */
    public static File writeSimlets(Path folder, String... nameAndYaml) throws IOException
    {
        // Arguments come in pairs. An odd count makes the last name read past the array and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameAndYaml.length; i += 2)
        {
            // createDirectories also creates the given folder when it is missing, so callers may
            // pass a path that does not exist yet.
            Path simlet = Files.createDirectories(folder.resolve(nameAndYaml[i]));
            Files.writeString(simlet.resolve("simlet.yaml"), nameAndYaml[i + 1]);
        }
        return folder.toFile();
    }

    public static SimulatorServer startSimulator(File simletsFolder) throws InterruptedException
    {
        SimulatorServer server = HttpBrabeRix.createServer(simletsFolder);
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port. Callers read the real one from getPort() after
        // start.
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
        // ISO-8859-1 maps each char to exactly one byte and back, so raw request and response
        // bytes round-trip unchanged. Chars above U+00FF would not survive.
        new HttpAPIClient("127.0.0.1", port, false).callApi(
            new ByteArrayInputStream(rawRequest.getBytes(StandardCharsets.ISO_8859_1)), out);
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    /**
     * Sends the request line with Host, Connection: close, the header lines and the counted body;
     * returns the response body.
     */
    public static String responseBody(int port, String requestLine, String headers, String body) throws Exception
    {
        // Content-Length is the char count, which equals the byte count only because exchange
        // encodes one byte per char. Each header line passed in must end with CRLF.
        String response = exchange(port, requestLine + "\r\nHost: 127.0.0.1\r\nConnection: close\r\n" + headers
            + "Content-Length: " + body.length() + "\r\n\r\n" + body);
        // If the response has no blank line, indexOf gives -1 and this returns everything from the
        // fourth char on.
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    /** A simula response whose body joins the named parameters with '|'. */
    public static String template(String... names)
    {
        StringBuilder placeholders = new StringBuilder();
        for (String name : names)
        {
            placeholders.append("  - ").append(name).append(": {from: parameter, named: ").append(name).append("}\n");
        }
        // Example: template("A", "B") yields two placeholder entries and body '${A}|${B}'.
        return "response:\n  template: simula\n  placeholders:\n" + placeholders
            + "  body: '${" + String.join("}|${", names) + "}'\n";
    }

    /**
     * Writes a JKS keystore holding a self-signed key for 127.0.0.1 to the file; returns a TLS
     * context that presents that key and trusts it.
     */
    public static SSLContext writeKeyStore(Path file, String password) throws Exception
    {
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", "t", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1",
            "-validity", "2", "-storetype", "JKS", "-keystore", file.toString(), "-storepass", password,
            "-keypass", password).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The && skips exitValue while keytool is still running after the timeout, since exitValue
        // would throw then.
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0, "keytool failed");
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store is the same keystore, so the context trusts the self-signed key it
        // presents.
        trust.init(KeyStore.getInstance(file.toFile(), password.toCharArray()));
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(new JksKeyManagerFactoryBuilder(file.toString(), password).build().getKeyManagers(),
            trust.getTrustManagers(), null);
        return tls;
    }

    /** Starts the server answering 201 with an X-Echo header and the request's method, URI and body. */
    public static <S extends HttpServer> S echo(S server)
    {
        // The context on "/" takes every path. The fixed length sent with the headers sets
        // Content-Length.
        server.createContext("/", ex -> {
            byte[] b = (ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            ex.getResponseHeaders().add("X-Echo", "yes");
            // Status 201 tells an echo apart from the simulator's default 200.
            ex.sendResponseHeaders(201, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        return server;
    }

    /** A loopback port that was free a moment ago, so nothing listens on it. */
    public static int closedPort() throws IOException
    {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            // The socket closes when the try block ends, so the port is free again but could be
            // taken by another process.
            return socket.getLocalPort();
        }
    }

    /** A child JVM on the test class path running the main class with the JVM options and the arguments. */
    public static ProcessBuilder java(List<String> jvmOptions, Class<?> main, String... args)
    {
        // java and the class path come from the test JVM, so the child runs the same runtime and
        // classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path")));
        // JVM options must precede the main class name, because anything after it is passed to the
        // program as an argument.
        command.addAll(jvmOptions);
        command.add(main.getName());
        command.addAll(List.of(args));
        return new ProcessBuilder(command);
    }
}
