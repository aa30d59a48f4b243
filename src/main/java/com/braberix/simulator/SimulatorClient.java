package com.braberix.simulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A client that sends raw input to a simulator and writes the raw output it gets back.
 */
public abstract class SimulatorClient
{
    protected boolean mDebug = false;

    public void setDebug(boolean trueFalse)
    {
        mDebug = trueFalse;
    }

    /**
     * Sends the input and writes the response to the output.
     */
    public abstract void callApi(InputStream in, OutputStream out)
            throws Exception;

    /**
     * Sends the file's bytes and writes the response to the output.
     */
    public void callApi(File file, OutputStream out)
            throws Exception
    {
        // The stream is closed even when the call throws.
        try (InputStream in = new FileInputStream(file))
        {
            callApi(in, out);
        }
    }

    /**
     * Prints to stdout when debugging, so the transcript stays in order with the response.
     */
    protected void debug(String fmt, Object... args)
    {
        if (mDebug)
        {
            // fmt is a format string, so a literal percent sign must be written as %%.
            System.out.print(String.format(fmt, args));
            System.out.flush();
        }
    }

    /**
     * Prints to stderr; the messages end in their own line breaks.
     */
    protected void printError(String msg)
    {
        // No line break is added, and unlike debug() this prints whatever mDebug is.
        System.err.print(msg);
        System.err.flush();
    }
}
