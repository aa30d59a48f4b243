package com.braberix.http;

import com.braberix.http.netty.NettyHttpSimulatorClient;
import com.braberix.simulator.SimulatorClient;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;

import org.apache.commons.cli.CommandLine;

/**
 * Command-line client; every operation is passed on to the NettyHttpSimulatorClient built in the
 * constructor.
 */
public class HttpAPIClient extends SimulatorClient
{
    static final String PROGRAM_NAME = HttpAPIClient.class.getSimpleName();

    //
    // Data members
    //
    private SimulatorClient mSimulatorClient = null;


    ///////////////////////////////////////////////////////////////////////////

    //
    // HttpAPIClient class instance API
    //

    /**
     *
     * @param host the host where the API runs
     * @param port the port number at which the API runs
     * @param ssl whether to connect using TLS/SSL
     */
    public HttpAPIClient(String host, int port, boolean ssl)
    {
        mSimulatorClient = new NettyHttpSimulatorClient(host, port, ssl);
    }

    @Override
    public void setDebug(boolean trueFalse)
    {
        mSimulatorClient.setDebug(trueFalse);
    }

    @Override
    public void callApi(InputStream in, OutputStream out)
            throws Exception
    {
        mSimulatorClient.callApi(in, out);
    }

    /**
     * Rejects null, missing and non-regular paths with IllegalArgumentException, which main turns
     * into a message and exit status 1. Existence is checked first, so a directory gets "Not a
     * file" rather than "File not found".
     */
    private static File validateFile(String fileSpec)
            throws IllegalArgumentException
    {
        if (fileSpec == null)
        {
            throw new IllegalArgumentException(
                    "File specification argument is null");
        }

        File file = new File(fileSpec);
        if (!file.exists())
        {
            throw new IllegalArgumentException("File not found [" +
                    file.getPath() + "]");
        }

        if (!file.isFile())
        {
            throw new IllegalArgumentException("Not a file [" +
                    file.getPath() + "]");
        }

        return file;
    }

    ///////////////////////////////////////////////////////////////////////////

    //
    // HttpAPIClient class main program method.
    //
    // Usage:
    //
    //     java com.braberix.http.HttpAPIClient
    //         -h <host>
    //         -p <port>
    //         -f <path/and/filename/of/a/file/containing/http/request/message>
    //         [-v] [-tls]
    //
    public static void main(String[] args)
    {
        //
        // Get command-line argument values
        //
        CommandLine cl = HttpAPIClientArgs.parseCommandLine(args);

        // These unboxings never see null: -p and -h are required, so parsing exits first when they
        // are absent, a non-integer port exits inside getArgValue, and flags give false when
        // absent.
        int     port    = HttpAPIClientArgs.PortArg.getArgValue(cl);
        String  host    = HttpAPIClientArgs.HostArg.getArgValue(cl);
        String  fileSpec= HttpAPIClientArgs.InputFileArg.getArgValue(cl);
        boolean verbose = HttpAPIClientArgs.VerboseArg.getArgValue(cl);
        boolean useSsl  = HttpAPIClientArgs.SslArg.getArgValue(cl);

        try
        {
            //
            // Validate the filespec which gives us the filename and path
            // where the input is located.
            //
            File inputFile = validateFile(fileSpec);

            //
            // Construct an HttpAPIClient and call the API
            //
            HttpAPIClient client = new HttpAPIClient(host, port, useSsl);
            client.setDebug(verbose);
            // The File overload is inherited from SimulatorClient; this class itself only
            // overrides the stream form.
            client.callApi(inputFile, System.out);
        }
        catch (IllegalArgumentException e)
        {
            // Every failure here ends with status 1, unlike argument-parsing errors, which exit
            // with -1.
            System.err.println(e.getMessage());
            System.exit(1);
        }
        catch (ConnectException e)
        {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
}
