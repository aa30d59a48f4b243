package com.braberix;

import java.util.List;

import org.apache.commons.cli.Option;

/**
 * Command-line arguments of the API recorders; one constant per option.
 */
public abstract class ApiRecorderArgs extends BrabeRixArgs
{
    /**
     * Each constant is an anonymous subclass. Its key must differ from every other key parsed with
     * it, including -proxy and -noproxy, which launch adds.
     */
    protected ApiRecorderArgs(String cliKey)
    {
        super(cliKey);
    }

    /**
     * Operating mode: "proxy" (the default) or "router", case-insensitive.
     */
    public static final ApiRecorderArgs ModeArg =
        new ApiRecorderArgs("mode")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                // The mode text is not checked here; launch lower-cases it only for the startup
                // message.
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(String.class)
                    .desc("Recorder mode: proxy (default) or router").build();
            }
        };

    /**
     * Host every request is routed to in router mode.
     */
    public static final ApiRecorderArgs RemoteHostArg =
        new ApiRecorderArgs("rhost")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                // Not read by launch itself; the builder gets it through the launcher arguments
                // passed to it.
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(String.class)
                    .desc("Remote host the requests are routed to (router mode)").build();
            }
        };

    /**
     * Port every request is routed to in router mode; 0 or absent means 443 with TLS, 80 without.
     */
    public static final ApiRecorderArgs RemotePortArg =
        new ApiRecorderArgs("rport")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(Integer.class)
                    .desc("Remote port the requests are routed to (router mode)").build();
            }
        };

    /**
     * Port the recorder listens on; 0 picks a free port.
     */
    public static final ApiRecorderArgs LocalPortArg =
        new ApiRecorderArgs("p")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                // Required, so Apache CLI parsing fails when -p is missing.
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(true)
                    .type(Integer.class)
                    .desc("Local port the recorder listens on").build();
            }
        };

    /**
     * Host or address the recorder listens on; blank means all interfaces.
     */
    public static final ApiRecorderArgs LocalHostArg =
        new ApiRecorderArgs("h")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(String.class)
                    .desc("Local host the recorder listens on (default 0.0.0.0)").build();
            }
        };

    /**
     * Folder the recordings are written to.
     */
    public static final ApiRecorderArgs RecordingDirArg =
        new ApiRecorderArgs("d")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(String.class)
                    .desc("Recordings folder (default ./recordings)").build();
            }
        };

    /**
     * JKS key store holding the recorder's TLS key and certificate.
     */
    public static final ApiRecorderArgs KeyStoreArg =
        new ApiRecorderArgs("keystore")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                // Optional: without it launch only warns, and HTTPS (CONNECT) and TLS clients are
                // not recorded.
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(String.class)
                    .desc("JKS key store file for TLS").build();
            }
        };

    /**
     * Password of the key store, also used as the key password.
     */
    public static final ApiRecorderArgs KeyStorePasswordArg =
        new ApiRecorderArgs("storepass")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                // Read only when -keystore is given; on its own it is ignored.
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(String.class)
                    .desc("Password of the key store and its key").build();
            }
        };

    /**
     * Every recorder argument, declared after the constants so they are set.
     */
    public static final List<ApiRecorderArgs> ALL = List.of(
        ModeArg, RemoteHostArg, RemotePortArg, LocalPortArg, LocalHostArg,
        RecordingDirArg, KeyStoreArg, KeyStorePasswordArg);
}
