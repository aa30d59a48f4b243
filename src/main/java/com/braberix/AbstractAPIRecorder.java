package com.braberix;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.launcher.CliLauncherArgs;
import com.braberix.netty.tls.JksKeyManagerFactoryBuilder;
import com.braberix.recorder.DfltRecorderFileSpecPair;
import com.braberix.recorder.TrafficRecorderBuilder;
import com.braberix.recorder.TrafficRecorderServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the API recorder programs. Parses the command line, builds the recorder server of the
 * traffic type named by the subclass, starts it and stops it when the JVM shuts down.
 * <p>
 * The builder of traffic type {@code t} is the class
 * {@code com.braberix.<t>.netty.recorder.<T>TrafficRecorderBuilder}, where {@code T} is
 * {@code t} with its first letter in upper case.
 */
public abstract class AbstractAPIRecorder {

    private static final Class<?> CLASS = AbstractAPIRecorder.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    private final String[] mArgs;

    /**
     * The arguments are kept as given and parsed only when launch runs.
     */
    protected AbstractAPIRecorder(String[] args) {
        mArgs = args;
    }

    /**
     * @return the name used in the messages, e.g. "HTTP API Recorder"
     */
    protected abstract String getLoggingName();

    /**
     * @return the program name shown in the usage text
     */
    protected abstract String getProgramName();

    /**
     * @return the traffic type, e.g. "http", that names the builder class
     */
    protected abstract String getTrafficType();

    /**
     * Parses the arguments, builds and starts the recorder server, and registers a shutdown hook
     * that stops it. Returns once the server listens.
     */
    public void launch() throws Exception {
        final String LOC = CLASS_NAME + ".launch()";

        // Copied into a new list because ALL is immutable; the proxy arguments are added for the
        // recorder only.
        List<BrabeRixArgs> argDefs = new ArrayList<BrabeRixArgs>(ApiRecorderArgs.ALL);
        argDefs.addAll(HttpBrabeRixArgs.PROXY_ARGS);
        CliLauncherArgs launcherArgs = new CliLauncherArgs(getProgramName(), mArgs, argDefs);

        TrafficRecorderBuilder builder = newBuilder(getTrafficType());
        builder.setLauncherArgs(launcherArgs);
        builder.setLocalHost(launcherArgs.getValue(ApiRecorderArgs.LocalHostArg));
        // -1 is the fallback handed back when no -p value is read.
        builder.setLocalPort(launcherArgs.getValue(ApiRecorderArgs.LocalPortArg, -1));
        String recordingDir = launcherArgs.getValue(ApiRecorderArgs.RecordingDirArg);
        builder.setRecordingDirectory(recordingDir);
        String keyStore = launcherArgs.getValue(ApiRecorderArgs.KeyStoreArg);
        // Without a key store only plain traffic can be recorded, so this is a warning and the
        // server still starts.
        if (keyStore != null) {
            String password = launcherArgs.getValue(ApiRecorderArgs.KeyStorePasswordArg);
            builder.setKeyManagerFactoryBuilder(new JksKeyManagerFactoryBuilder(keyStore, password));
        } else if (LOGGER.isWarnEnabled()) {
            LOGGER.warn(LOC + ": no -" + ApiRecorderArgs.KeyStoreArg.getCliArgKey()
                + " given - HTTPS (CONNECT) and TLS clients cannot be recorded");
        }

        final TrafficRecorderServer server = builder.build();
        server.start();
        // The hook is registered only after start succeeds, and it prints its message after the
        // server has stopped.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            System.out.println(getLoggingName() + " stopped");
        }, getProgramName() + "-shutdown"));

        InetSocketAddress localAddr = server.getLocalAddress();
        // A missing mode is shown as proxy, the same default that ModeArg documents.
        String mode = launcherArgs.getValue(ApiRecorderArgs.ModeArg);
        String recordingPath = new DfltRecorderFileSpecPair(recordingDir).getDirectory().getAbsolutePath();
        // The wildcard may be bound as "::"; it is shown as given by default
        String localHost = localAddr.getAddress().isAnyLocalAddress()
            ? "0.0.0.0" : localAddr.getAddress().getHostAddress();
        System.out.println(getLoggingName() + " listening on " + localHost + ':' + localAddr.getPort()
            + " mode=" + ((mode == null) ? "proxy" : mode.toLowerCase())
            + " recording to " + recordingPath);
    }

    /**
     * Instantiates the builder of the given traffic type by the class-name convention.
     */
    private static TrafficRecorderBuilder newBuilder(String trafficType) throws Exception {
        // For example, "http" gives com.braberix.http.netty.recorder.HttpTrafficRecorderBuilder.
        // An empty type makes charAt throw StringIndexOutOfBoundsException.
        String builderClassName = "com.braberix." + trafficType + ".netty.recorder."
            + Character.toUpperCase(trafficType.charAt(0)) + trafficType.substring(1)
            + "TrafficRecorderBuilder";
        // The builder needs an accessible no-argument constructor, and the class must be a
        // TrafficRecorderBuilder, or the cast throws ClassCastException.
        return (TrafficRecorderBuilder) Class.forName(builderClassName).getDeclaredConstructor().newInstance();
    }
}
