package com.braberix;

import org.apache.commons.cli.Option;

/**
 * Base of the command-line argument definitions of the launchers: each instance is one option,
 * keyed by its short name, read through {@link com.braberix.launcher.CliLauncherArgs}.
 */
public abstract class BrabeRixArgs
{
    private static final String CLASS_NAME = BrabeRixArgs.class.getName();

    /**
     * Both fields are set once in the constructor and never changed.
     */
    private String mCliKey = null;
    private Option mOption = null;

    protected BrabeRixArgs(String cliKey)
    {
        final String METHOD_NAME = CLASS_NAME + ".BrabeRixArgs(String cliKey)";

        // A null key is rejected, with this class in the message, before any option is built.
        if (cliKey == null)
        {
            throw new IllegalArgumentException(METHOD_NAME + ": " +
                    "null for CLI argument key");
        }
        mCliKey = cliKey;
        // Runs inside this constructor, so overrides must use only the builder.
        mOption = buildOption(Option.builder(mCliKey));
    }

    /**
     * @return the option's short key, e.g. "p"
     */
    public String getCliArgKey()
    {
        return mCliKey;
    }

    /**
     * @return Apache CLI Option
     */
    public Option getOption()
    {
        return mOption;
    }

    /**
     * Builds the Apache CLI option of this argument from the given builder.
     */
    protected abstract Option buildOption(Option.Builder optBuilder);
}
