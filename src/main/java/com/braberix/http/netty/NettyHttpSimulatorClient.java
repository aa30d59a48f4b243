package com.braberix.http.netty;

import com.braberix.simulator.SimulatorClient;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpResponseDecoder;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.ssl.NotSslRecordException;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;

/**
 * A CLI client that uses a valid HTTP-formatted file to send console input
 * and response output to a _Simulator_ providing HTTP API simulation. It can
 * be configured to connect over TLS/SSL or non-secure connection.
 */
public class NettyHttpSimulatorClient extends SimulatorClient
{
	// ------------------------------------------------------------------------

	private String mRemoteHost = null;
	private int mRemotePort = -1;
	private boolean mUseSsl = false;

	// ------------------------------------------------------------------------

	public NettyHttpSimulatorClient(String remoteHost, int remotePort, boolean useSsl)
	{
		mRemoteHost = remoteHost;
		mRemotePort = remotePort;
		mUseSsl = useSsl;
	}

	// ------------------------------------------------------------------------

	/**
	 * Write request to given channel using given input stream.
	 *
	 * @param input The input
	 * @param channel The channel
	 *
	 * @throws Exception Failure reading the input or writing to the channel.
	 */
	protected void writeInput(InputStream input, Channel channel) throws Exception
	{
		// Write the input to the channel. Only output if debug, for appearances sake
	    debug(">> Reading the input and submitting request...\n");
		int chunkCount = 0;
		// Each chunk is copied before writing, so this one buffer can be cleared and reused.
		ByteBuf buf = Unpooled.buffer(4 * 1024);
		try
		{
			byte[] readBuffer = new byte[4 * 1024];
			int bytesRead = -1;
			while ((bytesRead = input.read(readBuffer)) != -1)
			{
				// The header line is printed only once, before the first block.
				if (chunkCount == 0)
	    			debug(">> Submitting request:\n");

				chunkCount++;

				buf.writeBytes(readBuffer, 0, bytesRead);
				// Writes are only queued here; callApi flushes after the whole input has been
				// written.
				channel.write(buf.copy());
				debug("%s", new String(readBuffer, 0, bytesRead));
				buf.clear();
			}
		}
		finally
		{
	    	debug("\n>> Request submitted in %d block%s.\n", chunkCount, (chunkCount > 1) ? "s" : "");
		}
	}

	// ------------------------------------------------------------------------

	/**
	 * Write request to channel and write the response to _output_.
	 * @param input The input
	 * @param output The output
	 *
	 * @throws Exception Failure to connect to the remote host; network/socket
	 *         interruptions; DNS resolution failure.
	 */
	@Override
	public void callApi(InputStream input, final OutputStream output) throws Exception
	{
        // Configure the client
        final EventLoopGroup group = new NioEventLoopGroup();
        // A failure inside the pipeline, rethrown once the channel is closed
        final Throwable[] failure = new Throwable[1];
        try
        {
            Bootstrap b = new Bootstrap();
            b.group(group);
            b.channel(NioSocketChannel.class);
            // With auto-read on, response bytes reach the handlers without explicit read calls.
            b.option(ChannelOption.AUTO_READ, true);

    		b.handler(new ChannelInitializer<SocketChannel>()
    		{
				@Override
				protected void initChannel(SocketChannel ch) throws Exception
				{
					ChannelPipeline pipeline = ch.pipeline();

					// Add TLS support if configured to use it; the server
					// certificate is verified using the platform's default trust
					if (mUseSsl)
					{
				        SslContextBuilder sslCtxBuilder = SslContextBuilder.forClient();
					    SslContext sslContext = sslCtxBuilder.build();
					    SslHandler sslHandler = sslContext.newHandler(ch.alloc(), mRemoteHost, mRemotePort);
					    SSLEngine sslEngine = sslHandler.engine();
					    SSLParameters sslParams = sslEngine.getSSLParameters();
					    // Turns on host name checking against the certificate, which the SSL
					    // engine does not do on its own.
					    sslParams.setEndpointIdentificationAlgorithm("HTTPS");
					    sslEngine.setSSLParameters(sslParams);
					    pipeline.addLast("TLS", sslHandler);
					}

					// This receives messages from the channel. It does *not*
					// contain the decoder/codec.
					pipeline.addLast("handler", new ChannelInboundHandlerAdapter()
    				{
    					// Lets channelInactive tell a silent close apart from a failure that has
    					// already been reported.
    					private boolean _exceptionCaught = false;
    					private int _chunkCount = 0;

						@Override
						public void channelActive(ChannelHandlerContext ctx) throws Exception
						{
							debug("<< Ready for a response.\n");
							super.channelActive(ctx);
						}

						@Override
						public void channelInactive(ChannelHandlerContext ctx) throws Exception
						{
							// If no exception was caught but no response was received,
							// tell the user. This can occur if the server is configured
							// for SSL/TLS but the client is not.
							if ((_chunkCount == 0) && !_exceptionCaught)
								printError("\n<< No response was received." +
										   " Check the server log, if possible." +
										   " If the server is configured for TLS/SSL, make sure the client is too.\n");
							else
								debug("\n<< Response received in %d block%s.\n", _chunkCount, (_chunkCount > 1) ? "s" : "");

							super.channelInactive(ctx);
						}

						public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception
						{
							// Copy each received ByteBuf chunk to the output.
							if (msg instanceof ByteBuf)
							{
								if (_chunkCount == 0)
						    		debug("<< Response follows:\n");

								_chunkCount++;
				        		ByteBuf chunk = (ByteBuf) msg;
				        		// Raw bytes are copied before decoding, so the output gets the
				        		// exact response, head included. The reader index is left
				        		// unchanged for the decoder.
				        		chunk.getBytes(0, output, chunk.readableBytes());
							}

							// Pass the message on to the next handler.
							ctx.fireChannelRead(msg);
						}

						// Every exception closes the channel, which in turn ends callApi's wait on
						// the close future.
						public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception
						{
							_exceptionCaught = true;

							// callApi rethrows it, so the caller prints its message
							// The SslHandler reports it wrapped in a DecoderException
							if (cause instanceof NotSslRecordException || cause.getCause() instanceof NotSslRecordException)
								cause = new SSLException("The client connection is configured to use TLS/SSL but it seems that the server isn't.");
							else if (mDebug)
								cause.printStackTrace();
							failure[0] = cause;

							ctx.close();
						}
    				});

					// The decoder/codec.
					pipeline.addLast(new HttpResponseDecoder(HttpResponseDecoderConfig.DFLT_RESPONSE_MAX_INITIAL_LINE_BYTES,
							HttpResponseDecoderConfig.DFLT_RESPONSE_MAX_HEADER_BYTES,
							HttpResponseDecoderConfig.DFLT_RESPONSE_MAX_CHUNK_BYTES));

					// Ensure we close the channel when the final HTTP response arrives
					pipeline.addLast(new SimpleChannelInboundHandler<HttpObject>()
					{
						@Override
						protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) throws Exception
						{
	                        // Close the connection so the client finishes.
							if (msg instanceof LastHttpContent)
								ctx.close();
						}
					});
				}
			});

            // Start the connection attempt
            debug(">> Connecting to %s:%s...\n", mRemoteHost, mRemotePort);
            ChannelFuture cf = b.connect(mRemoteHost, mRemotePort);
            cf.addListener(new ChannelFutureListener()
            {
				@Override
				public void operationComplete(ChannelFuture f) throws Exception
				{
					if (f.isSuccess())
						debug(">> Connected.\n");
					else
						debug(">> Failed to connect!\n");
				}
            });

			// sync() rethrows a failed connect, for example ConnectException, which main reports.
			Channel channel = cf.sync().channel();
			if (channel.isActive())
			{
				writeInput(input, channel);
	            channel.flush();
			}

            // Wait until the connection is closed or the connection attempt fails
            channel.closeFuture().sync();
        }
		finally
		{
            // A zero quiet period with a 200 ms timeout lets the process exit soon after the
            // response arrives. Awaited, so the handlers' last events (on close) have run.
            group.shutdownGracefully(0L, 200L, TimeUnit.MILLISECONDS).awaitUninterruptibly();
		}
		if (failure[0] != null)
			throw (failure[0] instanceof Exception) ? (Exception) failure[0] : new Exception(failure[0]);
	}

	// ------------------------------------------------------------------------

	public static void main(String[] args)
	{
		// Hard-coded settings for running this client by hand.
		boolean debug = true;

		String remoteHost = "localhost";
		int remotePort = 6090;
        boolean useSsl = false;

		File inputFile = new File("/Dev/JavaDev/workspace/braberix/braberix-http/src/main/simulator/examples/inputs/scripting/" +
				 				  "create-payment-1.http");
		try
		{
			NettyHttpSimulatorClient client = new NettyHttpSimulatorClient(remoteHost, remotePort, useSsl);
			client.setDebug(debug);
			client.callApi(inputFile, System.out);
		}

		catch (IllegalArgumentException e)
		{
			System.err.println(e.getMessage());
	    	System.exit(1);
		}

		// Common message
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

	// ------------------------------------------------------------------------

}
