package com.braberix;

import com.braberix.config.AppConfig;
import com.braberix.config.AppConfigFactory;
import com.braberix.config.ConfigLevelToFolderStrategy;
import com.braberix.launcher.CliLauncherArgs;
import com.braberix.netty.tls.JksBackedTlsHandlerFactory;
import com.braberix.netty.tls.JksKeyManagerFactoryBuilder;
import com.braberix.simulator.SimulatorServer;
import com.braberix.spring.config.SpringInputMatcherConfig;
import com.braberix.spring.config.SpringSimletConfig;
import com.braberix.spring.config.SpringSimulatorConfig;

import java.io.File;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * The HTTP simulator: answers requests from the simlets of a folder.
 */
public class HttpBrabeRix
{
    static final String PROGRAM_NAME = HttpBrabeRix.class.getSimpleName();

    /**
     * Config level 0: the shipped folder with simulator-config.xml and the root simlet-config.xml.
     */
    private static final String CONFIG_FOLDER = "classpath:braberix-config";

    //
    // Usage:
    //
    //     java com.braberix.HttpBrabeRix -s <simlets folder> [-p <port>]
    //         [-keystore <file.jks> -storepass <password>]
    //
    public static void main(String[] args)
    {
        // Only the simulator's own options are parsed, so -proxy and -noproxy are rejected here.
        CliLauncherArgs launcherArgs = new CliLauncherArgs(PROGRAM_NAME, args, HttpBrabeRixArgs.ALL);
        String simletsDir = launcherArgs.getValue(HttpBrabeRixArgs.SimletsDirArg);
        // 6090 applies when -p is absent. With 0 the port is picked at bind time, so the message
        // reads it back from the server.
        int port = launcherArgs.getValue(HttpBrabeRixArgs.PortArg, 6090);
        String keyStore = launcherArgs.getValue(HttpBrabeRixArgs.KeyStoreArg);

        try
        {
            SimulatorServer server = createServer(new File(simletsDir).getAbsoluteFile());
            server.setPort(port);
            // The keystore password is read only when a keystore is given.
            if (keyStore != null)
            {
                JksBackedTlsHandlerFactory tlsHandlerFactory = new JksBackedTlsHandlerFactory(
                    new JksKeyManagerFactoryBuilder(keyStore, launcherArgs.getValue(HttpBrabeRixArgs.KeyStorePasswordArg)));
                // Fails here, rather than per connection, on a bad keystore or password
                tlsHandlerFactory.build();
                server.setTlsHandlerFactory(tlsHandlerFactory);
            }

            // The shutdown hook is added only after start succeeds.
            server.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
            System.out.println(PROGRAM_NAME + " listening on port " + server.getPort()
                + ((keyStore != null) ? " (TLS)" : ""));

            server.awaitClose();
        }
        catch (Exception e)
        {
            System.err.println(PROGRAM_NAME + ": " + e);
            // Any failure while starting, including a bad keystore found by build(), ends the JVM
            // with status 1.
            System.exit(1);
        }
    }

    /**
     * Loads the configuration and every simlet of the folder, printing how many loaded (one that
     * fails to load is logged by name and skipped), and returns the simulator server, not started.
     */
    static SimulatorServer createServer(File simletsFolder)
    {
        // Checked before any system property or config is touched, so a bad folder changes
        // nothing.
        if (!simletsFolder.isDirectory())
        {
            throw new IllegalArgumentException("Simlets folder not found [" + simletsFolder + "]");
        }
        // Read by simulator-config.xml and SpringInputMatcherConfig
        System.setProperty("braberix.simlets.dir", simletsFolder.getPath());
        System.setProperty("braberix.configs.prime", "true");

        // Level 0 is the shipped config folder, level 1 a simlet's own folder
        ConfigLevelToFolderStrategy strategy =
            (level, name) -> (level == 0) ? null : new File(simletsFolder, name).getPath();
        // Both configs must be set up with the same folder and strategy before the
        // SpringSimulatorConfig below is created.
        SpringSimulatorConfig.init(CONFIG_FOLDER, strategy);
        SpringSimletConfig.init(CONFIG_FOLDER, strategy);
        // Forgets the input matcher found by a server started earlier in this JVM
        SpringInputMatcherConfig.init();

        // One level only, level 0, which the strategy maps to null, the shipped config folder.
        AppConfig root = new AppConfig(List.of(""));
        SimulatorConfig simulatorConfig = new SpringSimulatorConfig();
        AppConfigFactory appConfigFactory = simulatorConfig.getAppConfigFactory(root);

        List<String> simletNames = appConfigFactory.getSimletNames();
        // Counts only simlets whose context loaded as a BeanFactory, so this can be below the
        // number of names.
        int loaded = appConfigFactory.getAppConfigsByName(
            SpringSimletConfig.getInstance(), "simletConfigKey", BeanFactory.class).size();
        System.out.println("Simlets loaded: " + loaded + " of " + simletNames.size() + " " + simletNames);

        // Not started; main sets the port and TLS before starting it.
        return simulatorConfig.getSimulatorServer(root);
    }
}
