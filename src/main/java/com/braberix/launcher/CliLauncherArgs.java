package com.braberix.launcher;

import com.braberix.BrabeRixArgs;

import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * The parsed command line of a launcher. A parse error prints the message and the usage, then
 * exits with -1.
 */
public class CliLauncherArgs
{
    private String mProgramName = null;
    private Options mOptions = new Options();
    private CommandLine mCommandLine = null;

    /**
     * All options are registered before parsing. A parse error ends the process, so a returned
     * instance always has a parsed command line.
     */
    public CliLauncherArgs(String programName, String[] args, List<? extends BrabeRixArgs> defs)
    {
        mProgramName = programName;
        for (BrabeRixArgs def : defs)
        {
            mOptions.addOption(def.getOption());
        }
        try
        {
            mCommandLine = new DefaultParser().parse(mOptions, args);
        }
        catch (ParseException e)
        {
            System.err.println(e.getMessage());
            // System.exit does not return, so mCommandLine is never left null after construction.
            printUsageAndExit();
        }
    }

    /**
     * @return the argument's value, or null if it is absent
     */
    public String getValue(BrabeRixArgs arg)
    {
        return mCommandLine.getOptionValue(arg.getCliArgKey());
    }

    /**
     * @return the argument's integer value, or dflt if it is absent; a non-integer value prints
     *         the usage and exits
     */
    public int getValue(BrabeRixArgs arg, int dflt)
    {
        String value = getValue(arg);
        if (value == null)
        {
            return dflt;
        }
        try
        {
            // Surrounding spaces are allowed: " 42 " gives 42, while "4.2" exits.
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            System.err.println("The value for the -" + arg.getCliArgKey() +
                    " argument must be an integer number");
            printUsageAndExit();
            // Reached only if exit returns, which it does not; this line satisfies the compiler.
            return dflt;
        }
    }

    private void printUsageAndExit()
    {
        new HelpFormatter().printHelp(mProgramName, mOptions);
        // On Unix shells this status is seen as 255.
        System.exit(-1);
    }
}
