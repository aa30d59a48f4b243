package com.braberix.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Class <code>HttpAPIClientArgs</code> defines the command-line arguments
 * accepted by the main() method in class {@link HttpAPIClient}.
 *
 * @see HttpAPIClient
 */
abstract class HttpAPIClientArgs
{
    private static final String CLASS_NAME = HttpAPIClientArgs.class.getName();
    private static final String PROGRAM_NAME = HttpAPIClient.PROGRAM_NAME;

    //
    // Self registry
    //
    private static final Map<String, HttpAPIClientArgs> ARG_REGISTRY = new HashMap<String, HttpAPIClientArgs>();


    //
    // Data members
    //

    private String mCliKey = null;
    private Option mOption = null;

    /**
     * Set by parseCommandLine and read by printUsageAndExit, so the usage text reflects the
     * options of the last parse.
     */
    private static Options mOptions = null;


    /**
     * Each subclass instance is one command-line option, keyed by its short name.
     */
    protected HttpAPIClientArgs(String cliKey)
    {
        final String METHOD_NAME = CLASS_NAME + ".BrabeRixArgs(String cliKey)";

        if (cliKey == null)
        {
            throw new IllegalArgumentException(METHOD_NAME + ": " +
                    "null for CLI argument key");
        }
        mCliKey = cliKey;

        // buildOption runs inside this superclass constructor, before an anonymous subclass's own
        // fields are set, so overrides must use only the builder.
        mOption = buildOption(Option.builder(mCliKey));

        // The constants at the end of the class register here during static initialization, so
        // ARG_REGISTRY must stay declared above them; moved below, it would still be null at that
        // point.
        register(this);
    }

    private static void register(HttpAPIClientArgs instance)
    {
        if (instance != null)
        {
            String regKey = instance.mCliKey;
            // A second instance with the same key replaces the first; only the last one reaches
            // getOptions.
            ARG_REGISTRY.put(regKey, instance);
        }
    }


    /**
     * Never returns: prints help for mOptions, then exits with -1.
     */
    static void printUsageAndExit()
    {
        HelpFormatter usageFormatter = new HelpFormatter();
        String syntax = PROGRAM_NAME;
        usageFormatter.printHelp(syntax, mOptions);
        System.exit(-1);
    }


    /**
     * Missing required options and unknown flags raise ParseException and end the program here, so
     * the returned CommandLine that getArgValue needs is never null.
     */
    static CommandLine parseCommandLine(String[] commandLineArgs)
    {
        // Rebuilt from the registry on each call.
        mOptions = getOptions();

        CommandLine cmdLine = null;
        CommandLineParser parser = new DefaultParser();
        try
        {
            cmdLine = parser.parse(mOptions, commandLineArgs);
        }
        catch (ParseException e)
        {
            System.err.println(e.getMessage());
            printUsageAndExit();
        }

        return cmdLine;
    }

    /**
     * Gets the Apache CLI options defined by this class.
     *
     * @return <code>org.apache.commons.cli.Options</code>
     */
    static Options getOptions()
    {
        Options options = new Options();
        // HashMap order, so the options are added in no fixed order.
        for (HttpAPIClientArgs arg : ARG_REGISTRY.values())
        {
            options.addOption(arg.getOption());
        }
        return options;
    }

    ///////////////////////////////////////////////////////////////////////////

    //
    // HttpAPIClientArgs instance API
    //

    /**
     *
     * @return Apache CLI Option
     */
    Option getOption()
    {
        return mOption;
    }

    /**
     * Gets the value of the command line argument associated with this
     * class instance.
     *
     * @param cmdLine <code>org.apache.commons.cli.CommandLine</code>
     *
     * @return the argument value
     */
    @SuppressWarnings("unchecked")
    <T> T getArgValue(CommandLine cmdLine)
    {
        String argValue  = null;
        // The short key, e.g. "p" for PortArg or "tls" for SslArg.
        String argKey    = mOption.getOpt();

        if (cmdLine.hasOption(argKey))
        {
            if (mOption.hasArg() == true)
            {
                argValue = cmdLine.getOptionValue(argKey);
            }
            else
            {
                //
                // An option without an argument is a flag; its
                // presence means true.
                //
                argValue = "true";
            }
        }

        //
        // Convert the argument value to the object type declared
        // for the option: Boolean, Integer or Long. Any other type
        // is returned as the string value.
        //
        Class type = (Class) mOption.getType();

        // The checks run in this order, so an option typed Object would take the Boolean branch.
        if (type.isAssignableFrom(Boolean.class))
        {
            //
            // An absent flag leaves the value null, which gives false.
            //
            return (T) Boolean.valueOf(argValue);
        }
        else if(type.isAssignableFrom(Integer.class))
        {
            try
            {
                // Integer.valueOf(null) throws NumberFormatException, so an absent integer option
                // also ends in the usage message; -p avoids this by being required.
                return (T) Integer.valueOf(argValue);
            }
            catch (NumberFormatException e)
            {
                System.err.println("The value for the -" + argKey +
                        " argument must be an integer number");
                // printUsageAndExit does not return, so the final return is never reached from
                // this branch.
                printUsageAndExit();
            }
        }
        else if(type.isAssignableFrom(Long.class))
        {
            try
            {
                return (T) Long.valueOf(argValue);
            }
            catch (NumberFormatException e)
            {
                System.err.println("The value for the -" + argKey +
                        " argument must be a long number");
                printUsageAndExit();
            }
        }

        // String options and any other type come back as the raw text, or null when the option is
        // absent.
        return (T) argValue;
    }

    /**
     * Specifies whether or not the current instance's command line
     * argument/option key resides in the specified <code>CommandLine</code>.
     *
     * @param commandLine the <code>CommandLine</code> instance to check
     *
     * @return true if the specified <code>CommandLine</code> contains
     * an argument/option matching the current instance's key.
     */
    boolean hasOption(CommandLine commandLine)
    {
        String key = mOption.getOpt();
        return commandLine.hasOption(key);
    }


    /**
     * Builds the Apache CLI {@code Option} instance that models the
     * command line parameter/argument for the current instance.
     *
     * @param optBuilder {@link org.apache.commons.cli.Option.Builder}
     *
     * @return {@code org.apache.commons.cli.Option}, e.g.:
     * <pre>
     *     return optBuilder.hasArg(true)
     *         .numberOfArgs(1)
     *         .required(false)
     *         .type(String.class)
     *         .desc("Specifies the amount to pay").build();
     * </pre>
     */
    protected abstract Option buildOption(Option.Builder optBuilder);


    ///////////////////////////////////////////////////////////////////////////

    //
    // HttpAPIClient Apache CLI options/arguments
    //

    /**
     * Specifies the host where the API runs.
     */
    public static final HttpAPIClientArgs HostArg =
        new HttpAPIClientArgs("h")
        {
            // Required: parsing stops with the usage message if -h is missing.
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(true)
                    .type(String.class)
                    .desc("Host where the API runs").build();
            }
        };

    /**
     * Specifies the port number at which the API runs.
     */
    public static final HttpAPIClientArgs PortArg =
        new HttpAPIClientArgs("p")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                // Typed Integer so getArgValue converts it; main reads the result as an int, so
                // the two must change together.
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(true)
                    .type(Integer.class)
                    .desc("Port number at which the API runs").build();
            }
        };

    /**
     * Specifies the file containing the raw input to send to the API.
     */
    public static final HttpAPIClientArgs InputFileArg =
        new HttpAPIClientArgs("f")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                return optBuilder.hasArg(true).numberOfArgs(1)
                    .required(true)
                    .type(String.class)
                    .desc("Fully qualified name of file containing the " +
                        "raw input to send to the API").build();
            }
        };

    /**
     * Specifies that the client display verbose output. The default
     * behaviour is to suppress verbose output.
     */
    public static final HttpAPIClientArgs VerboseArg =
        new HttpAPIClientArgs("v")
        {
            @Override
            protected Option buildOption(Option.Builder optBuilder)
            {
                // Flag option: getArgValue yields true when present and false when absent.
                return optBuilder.hasArg(false).optionalArg(false)
                    .required(false)
                    .type(Boolean.class)
                    .desc("Enables verbose output, if argument is present").build();
            }
        };

    /**
     * Specifies that the client connect to the server using TLS/SSL.
     * The default behaviour is to use plain text.
     */
    public static final HttpAPIClientArgs SslArg =
        new HttpAPIClientArgs("tls")
            {
                // Multi-character short key, given on the command line as -tls.
                @Override
                protected Option buildOption(Option.Builder optBuilder)
                {
                    return optBuilder.hasArg(false).optionalArg(false)
                        .required(false)
                        .type(Boolean.class)
                        .desc("Enables TLS/SSL connection, if argument is present").build();
                }
            };

    ///////////////////////////////////////////////////////////////////////////
}
