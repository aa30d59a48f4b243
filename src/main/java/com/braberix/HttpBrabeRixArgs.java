package com.braberix;

import com.braberix.http.netty.HttpProxyUtils;
import com.braberix.launcher.CliLauncherArgs;
import com.braberix.proxy.ProxyConfigs;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;

import org.apache.commons.cli.Option;

/**
 * Command-line arguments of {@link HttpBrabeRix}, and the upstream-proxy arguments shared with
 * the recorder.
 */
public abstract class HttpBrabeRixArgs extends BrabeRixArgs
{
    /**
     * Used when neither -noproxy nor the http.nonProxyHosts system property is given.
     */
    private static final String DFLT_NON_PROXY_HOSTS = "localhost|127.*|[::1]";

    protected HttpBrabeRixArgs(String cliKey)
    {
        super(cliKey);
    }

    /**
     * Builds the upstream-proxy settings from -proxy and -noproxy, falling back to the
     * http.proxyHost, http.proxyPort and http.nonProxyHosts system properties. Without a proxy the
     * configs are empty, meaning a direct connection.
     */
    public static ProxyConfigs initProxyConfigs(CliLauncherArgs launcherArgs)
    {
        // With a proxy from neither source, only the non-proxy hosts are set, which means a direct
        // connection.
        ProxyConfigs configs = new ProxyConfigs();

        String proxy = launcherArgs.getValue(ProxyArg);
        // The system properties are used only when -proxy is absent; a missing http.proxyPort
        // falls back to 80.
        if (proxy == null && System.getProperty("http.proxyHost") != null)
        {
            proxy = System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort", "80");
        }
        if (proxy != null)
        {
            // Parsed as a URI authority, so "[::1]:3128" works too; no port means 80.
            URI uri = URI.create("http://" + proxy.trim());
            // Input such as ":3128" parses with no host and is rejected here; a syntax error makes
            // URI.create throw first.
            if (uri.getHost() == null)
            {
                throw new IllegalArgumentException("Invalid proxy [" + proxy + "]: expected host:port");
            }
            // getPort() is -1 when no port is given. InetSocketAddress resolves the host name when
            // it is constructed.
            configs.setHttpProxy(new InetSocketAddress(uri.getHost(), (uri.getPort() < 0) ? HttpProxyUtils.DFLT_HTTP_PORT : uri.getPort()));
        }

        String nonProxyHosts = launcherArgs.getValue(NonProxyHostsArg);
        // The system property and then the default apply only when -noproxy is absent.
        if (nonProxyHosts == null)
        {
            nonProxyHosts = System.getProperty("http.nonProxyHosts", DFLT_NON_PROXY_HOSTS);
        }
        // Set even without a proxy, so the configs always carry a host list.
        configs.setNonProxyHosts(nonProxyHosts);
        return configs;
    }

    /**
     * Specifies the simlets folder: one subfolder, holding a simlet.yaml, per simlet.
     */
    public static final HttpBrabeRixArgs SimletsDirArg =
        new HttpBrabeRixArgs("s")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                // Required, so the simulator does not start without -s.
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(true)
                    .type(String.class)
                    .desc("Folder holding the simlets, one subfolder each").build();
            }
        };

    /**
     * Specifies the port to listen on; 0 takes a free port.
     */
    public static final HttpBrabeRixArgs PortArg =
        new HttpBrabeRixArgs("p")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                // The 6090 default is applied by main, not by this option.
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(Integer.class)
                    .desc("Port to listen on (default 6090, 0 = a free port)").build();
            }
        };

    /**
     * Specifies the JKS keystore holding the server certificate; given, the server speaks TLS.
     */
    public static final HttpBrabeRixArgs KeyStoreArg =
        new HttpBrabeRixArgs("keystore")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                // Its presence alone turns TLS on in main.
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(String.class)
                    .desc("JKS keystore file, enables TLS").build();
            }
        };

    /**
     * Specifies the password of the keystore and of its key.
     */
    public static final HttpBrabeRixArgs KeyStorePasswordArg =
        new HttpBrabeRixArgs("storepass")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(String.class)
                    .desc("Password of the keystore and its key").build();
            }
        };

    /**
     * Specifies the upstream HTTP proxy as host:port.
     */
    public static final HttpBrabeRixArgs ProxyArg =
        new HttpBrabeRixArgs("proxy")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(String.class)
                    .desc("Upstream HTTP proxy, host:port").build();
            }
        };

    /**
     * Specifies the hosts reached without the upstream proxy: '|'-separated, '*' as wildcard.
     */
    public static final HttpBrabeRixArgs NonProxyHostsArg =
        new HttpBrabeRixArgs("noproxy")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                // DFLT_NON_PROXY_HOSTS is a compile-time constant, so it is already set even
                // though this runs from the superclass constructor during class initialization.
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(false)
                    .type(String.class)
                    .desc("Hosts reached directly, '|'-separated, '*' as wildcard (default "
                        + DFLT_NON_PROXY_HOSTS + ")").build();
            }
        };

    /**
     * Added by the recorder to its own arguments; these are not in the simulator's list.
     */
    public static final List<HttpBrabeRixArgs> PROXY_ARGS = List.of(ProxyArg, NonProxyHostsArg);

    /**
     * The simulator's options (the simulator does not use an upstream proxy).
     */
    public static final List<HttpBrabeRixArgs> ALL =
        List.of(SimletsDirArg, PortArg, KeyStoreArg, KeyStorePasswordArg);
}
