package com.braberix.http.netty;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.http.Http1Header;
import com.braberix.http.HttpSimletOutputCodecBase;
import com.braberix.netty.ChannelUtils;
import com.braberix.simlet.SimletOutputCodec;
import com.braberix.simlet.SimletOutputStream;
import com.braberix.simulation.NoOutputForInputException;
import com.braberix.simulation.Simulation;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.ssl.NotSslRecordException;
import io.netty.handler.timeout.ReadTimeoutException;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs each full HTTP request against the simulation and streams the output to the channel. A
 * request the simulation has no output for is forwarded instead.
 */
public class NettyFullHttpRequestApiSimulationHandler
                extends SimpleChannelInboundHandler<Object> 
{

    // Class info
    private static final Class<?> CLASS = NettyFullHttpRequestApiSimulationHandler.class;
    private static final String CLASS_NAME = CLASS.getName();

    // Logger
    private static final Logger LOGGER = LoggerFactory.getLogger( CLASS );

    // Event caller
    private ChannelHandlerContext mContext = null;

    // Simulation
    private Simulation mSimulation = null;

    // If not null, a URI string to use to replace the input request URI after
    // a read timeout, so a timeout response can be given more easily.
    private String mReadTimeoutReplaceUri = null;

    // Output codec
    private HttpSimletOutputCodecBase<ByteBuf> mOutputCodec = null;

    // Output buffer size
    private int mOutputBufferSizeBytes = DFLT_OUTPUT_BUFFER_SIZE_BYTES;
    /**
     * Static, so it is set before the instance field above reads it.
     */
    public static final int DFLT_OUTPUT_BUFFER_SIZE_BYTES = 10 * 1024;  // 10 KB

    // Indicates whether to check channel saturation before writing output
    private boolean mCheckChannelSaturation = DFLT_CHECK_CHANNEL_SATURATION;
    public static final boolean DFLT_CHECK_CHANNEL_SATURATION = true;


    public NettyFullHttpRequestApiSimulationHandler( Simulation simulation ) {
        mSimulation = simulation;
    }

    // Life-cycle listeners

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        // Kept for the codec output callback and the error responses, which write through this
        // context.
        mContext = ctx;
        super.handlerAdded( ctx );
    }

    /**
     * The codec stays null until the first request, and done() may run both here and in
     * channelInactive.
     */
    @Override
    public void handlerRemoved( ChannelHandlerContext ctx ) throws Exception {
        // Flush anything left in the buffer
        if( mOutputCodec != null ) mOutputCodec.done();

        super.handlerRemoved( ctx );
    }

    @Override
    public void channelInactive( ChannelHandlerContext ctx ) throws Exception {
        // Flush anything left in the buffer
        if( mOutputCodec != null ) mOutputCodec.done();

        super.channelInactive( ctx );
    }

    // Properties

    /**
     * Returns a flag indicating whether this handler checks channel output
     * saturation before writing.
     */
    public boolean getCheckChannelSaturation() {
        return mCheckChannelSaturation;
    }

    /**
     * Sets a flag indicating whether this handler should check that the output
     * stream is not saturated before writing out.
     * @param checkChannelSaturation Whether to check the channel for saturation
     */
    public void setCheckChannelSaturation( boolean checkChannelSaturation ) {
        mCheckChannelSaturation = checkChannelSaturation;
    }


    /**
     * Returns the output codec used for simulated responses.
     */
    public HttpSimletOutputCodecBase<ByteBuf> getOutputCodec() {
        return mOutputCodec;
    }

    /**
     * Sets the output codec to use for simulated responses.
     * @param outputCodec codec to use
     */
    public void setOutputCodec( HttpSimletOutputCodecBase<ByteBuf> outputCodec ) {
        mOutputCodec = outputCodec;
    }

    /**
     * Returns the size of the buffer used to stream simulated responses.
     * @return Output buffer size in bytes
     */
    public int getOutputBufferSizeBytes() {
        return mOutputBufferSizeBytes;
    }

    /**
     * Sets the size of the buffer used to stream simulated responses.
     * Non-positive values are ignored.
     * @param outputBufferSizeBytes Output buffer size in bytes
     */
    public void setOutputBufferSizeBytes( int outputBufferSizeBytes ) {
        // Zero or negative keeps the previous size.
        if( outputBufferSizeBytes > 0 )
            mOutputBufferSizeBytes = outputBufferSizeBytes;
    }

    /**
     * Returns a string URI to use in response to read timeouts.
     */
    public String getReadTimeoutReplaceUri() {
        return mReadTimeoutReplaceUri;
    }

    /**
     * Sets a string URI to use in response to read timeouts.
     * @param readTimeoutReplaceUri URI to simulate on read timeout, or null
     */
    public void setReadTimeoutReplaceUri( String readTimeoutReplaceUri ) {
        mReadTimeoutReplaceUri = readTimeoutReplaceUri;
    }


    // SimpleChannelInboundHandler overrides

    @Override
    public void channelReadComplete( ChannelHandlerContext ctx ) throws Exception {
        // Flush pending writes
        ctx.flush();
    }

    @Override
    protected void channelRead0( ChannelHandlerContext ctx, Object msg ) throws Exception {
        // Method info for logging
        String methodSpec = CLASS_NAME +".channelRead0(ChannelHandlerContext, Object msg)";

        if( msg instanceof FullHttpRequest ) {
            FullHttpRequest httpReq = (FullHttpRequest) msg;

            DecoderResult decRes = httpReq.decoderResult();
            // A request that failed decoding gets a 400 and is not simulated.
            if( !decRes.isSuccess() ) {
                String decErrMsg = "HTTP decoder reported unsuccessful parsing: "+ decRes.toString();
                LOGGER.error( methodSpec +": "+ decErrMsg );
                NettyHttpResponseSender.send( mContext, HttpResponseStatus.BAD_REQUEST, decErrMsg );
                return;
            }

            try {
                // Other exceptions propagate to exceptionCaught, which answers 500.
                handleFullHttpRequest( httpReq );
            } catch( NoOutputForInputException e ) {
                NettyHttpRequestForwarder forwarder = new NettyHttpRequestForwarder();
                // SimpleChannelInboundHandler releases the request when channelRead0 returns, so
                // any later use of it must retain it first.
                forwarder.send( ctx, httpReq );
            }
        }
        else {
            // Anything other than a FullHttpRequest is answered with 400.
            LOGGER.error( methodSpec +": "+ "HTTP parsing failed - input not valid HTTP?" );
            NettyHttpResponseSender.send( mContext, 
                              HttpResponseStatus.BAD_REQUEST, 
                              "HTTP parsing failed - input not valid HTTP?" );
        }
    }

    @Override
    public void exceptionCaught( ChannelHandlerContext ctx, Throwable cause ) throws Exception {
        // Method info for logging
        String methodSpec = CLASS_NAME +".exceptionCaught(ChannelHandlerContext, Throwable)";
        
        if( cause instanceof ReadTimeoutException ) {
            FullHttpRequest httpReq = null;
            if( mReadTimeoutReplaceUri != null ) {
                LOGGER.error( methodSpec +": "+ cause.toString() +". "
                        +"Replacing the input URI for custom timeout handling. New URI="
                        +mReadTimeoutReplaceUri );
                // The made-up request has no headers and an empty body, so Accept-Encoding is null
                // and HTTP/1.1 keep-alive applies.
                httpReq = 
                    new DefaultFullHttpRequest( HttpVersion.HTTP_1_1, HttpMethod.GET, 
                                                       mReadTimeoutReplaceUri );
                try {
                    handleFullHttpRequest( httpReq );
                } catch( NoOutputForInputException e ) {
                    NettyHttpResponseSender.send( mContext, HttpResponseStatus.REQUEST_TIMEOUT, null );
                }
            }
            else {
                LOGGER.error( methodSpec +": "+ cause.toString() +". "
                        +"Returning '408 Request Timeout' response" );
                NettyHttpResponseSender.send( mContext, HttpResponseStatus.REQUEST_TIMEOUT, null );
            }
        } 
        else if( cause instanceof NotSslRecordException || cause.getCause() instanceof NotSslRecordException ) {
            String causeMsg = cause.toString();
            String excTitle;
            if( causeMsg != null ) {
                // Long messages are cut to 80 characters plus "...".
                excTitle = ( causeMsg.length() > 80 )? causeMsg.substring( 0, 80 ) +"...": causeMsg;
            } else {
                excTitle = NotSslRecordException.class.getName();
            } 
            String errMsg = excTitle +": "
                            +"the server is configured to use TLS/SSL but it appears that the"
                            +" client didn't establish TLS/SSL connection";

            LOGGER.error( methodSpec +": "+ errMsg );

            // And close the connection
            if( ctx.channel().isActive() ) ctx.close();
        }
        else if( cause instanceof RejectedExecutionException ) {
            // Only logged when debugging is enabled; no response is sent
            if( LOGGER.isDebugEnabled() ) {
                String causeMsg = cause.toString();
                LOGGER.error( methodSpec +": "+ causeMsg, cause );
            }
        }
        else {
            String excMsg = cause.toString();
            // The stack trace is logged only with debug enabled.
            if( LOGGER.isDebugEnabled() ) 
                LOGGER.error( methodSpec +": "+ excMsg, cause );
            else
                LOGGER.error( methodSpec +": "+ excMsg );
            // The exception text becomes the body of the 500 response.
            NettyHttpResponseSender.send( mContext, HttpResponseStatus.INTERNAL_SERVER_ERROR, excMsg );
        }
    }


    /**
     * Handles the incoming HTTP request (input) running it against the simulation
     * and writes out the result (output) to the channel.
     * @param httpReq HTTP request message to run
     */
    private void handleFullHttpRequest( final FullHttpRequest httpReq )
            throws Exception
    {
        // Method info for logging
        String methodSpec = CLASS_NAME +".handleFullHttpRequest(ChannelHandlerContext, FullHttpRequest)";

        SimletOutputStream streamOut = null;
        try {
            // - Setup the output codec to use and latch the Accept-Encoding header from the input request.

            if( mOutputCodec == null ) mOutputCodec = new NettyDirectHttpSimletOutputCodec();
            String acceptEncoding = httpReq.headers().get( Http1Header.ACCEPT_ENCODING.toString() );
            // Set per request on the shared codec, so each request sees its own Accept-Encoding
            // and keep-alive.
            mOutputCodec.setAcceptableContentEncoding( acceptEncoding );

            // - Latch on whether to keep the connection alive after response completes.

            boolean keepAlive = HttpUtil.isKeepAlive( httpReq );
            mOutputCodec.setKeepAlive( keepAlive );

            // - Setup the output codec to use a Codec Output that writes each non-empty output
            //   chunk to the channel and closes the connection when closed.

            SimletOutputCodec.CodecOutput<ByteBuf> codecOut = new SimletOutputCodec.CodecOutput<ByteBuf>() {
                @Override
                public void output(ByteBuf bytes) throws IOException {
                    // Empty chunks are skipped; every other chunk is flushed as soon as it is
                    // written.
                    if( bytes != null && bytes.isReadable() ) writeOut( bytes, true, false );
                }

                @Override
                public void close() throws IOException {
                    if( LOGGER.isDebugEnabled() ) {
                        String className = CLASS_NAME +'$'+ SimletOutputCodec.CodecOutput.class.getName();
                        String methodName = "close()";
                        String infoMsg = className +'.'+ methodName +": closing the connection";
                        LOGGER.debug( infoMsg );
                    }
                    // The empty write lets CLOSE run after the writes already queued ahead of it.
                    mContext.write( Unpooled.EMPTY_BUFFER ).addListener( ChannelFutureListener.CLOSE );
                }
            };
            // Replaced on every request; it writes through mContext.
            mOutputCodec.setCodecOutput( codecOut );

            // - Setup the output stream to use the output codec.

            streamOut = new SimletOutputStream( mOutputBufferSizeBytes );
            streamOut.setOutputCodec( mOutputCodec );

            // - Run the simulation and dump the output to the channel.

            mSimulation.simulate( httpReq, streamOut );

            // - Flush remaining output.

            streamOut.flush();
        }
        catch( Exception e ) {
            if( LOGGER.isDebugEnabled() ) 
                LOGGER.error( methodSpec +": "+ e, e );
            else
                LOGGER.error( methodSpec +": "+ e );
            // Rethrown so callers can catch NoOutputForInputException; that case is still logged
            // as an error here.
            throw e;
        }
        finally {
            // Closed even on failure; an IOException from close is dropped.
            if( streamOut != null ) try { streamOut.close(); } catch( IOException ignore ) {}
        }
    }

    /**
     * Writes out the given buffer into the context's channel.
     * @param buf buffer to be written out
     * @param flush flag which if true causes the written buffer to be flushed out
     * @param closeAfterWrite flag which if true closes the channel after the write
     * @return channel future associated with the write operation
     */
    private ChannelFuture writeOut( ByteBuf buf, boolean flush, boolean closeAfterWrite ) {
        if( mCheckChannelSaturation ) {
            // Check to make sure the output isn't saturated
            Channel channel = mContext.channel();
            // Polls every 2 ms on the calling thread until the channel is writable again or
            // inactive. An interrupt is swallowed and polling continues.
            while( !channel.isWritable() ) {
                if( !channel.isActive() ) {
                    // An inactive channel ends the wait, and the write is still attempted.
                    break;
                }
                try { Thread.sleep( 2 ); } catch( InterruptedException ignore ) {}
            }
        }

        // output the buffer
        return ChannelUtils.output( mContext, buf, flush, closeAfterWrite );
    }

}
