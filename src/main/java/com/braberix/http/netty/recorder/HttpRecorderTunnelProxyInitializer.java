package com.braberix.http.netty.recorder;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.common.type.Builder;
import com.braberix.http.netty.HttpProxyUtils;
import com.braberix.http.netty.NettyHttpResponseSender;
import com.braberix.net.NetUtils;
import com.braberix.netty.ProxyFrontendHandler;
import com.braberix.netty.recorder.RecorderProxyInitializerBase;
import com.braberix.recorder.BidirectionalTrafficRecorder;
import com.braberix.recorder.BidirectionalTrafficRecorderFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.LastHttpContent;

import java.net.InetSocketAddress;

/**
 * An implementation of {@link RecorderProxyInitializerBase} that sets up a channel as a
 * forwarding proxy for HTTPS requests by establishing an "HTTP tunnel" defined as:
 * <ul>
 *   <li>HTTP method: CONNECT</li>
 *   <li>Request target: {@code hostname/ip:port}</li>
 * </ul>
 * <p>
 * An HTTP CONNECT request will look similar to the following after receipt
 * on the wire:
 * <pre>
 * CONNECT www.example.com:443 HTTP/1.1
 * </pre>
 * <p>
 * Once the whole HTTP CONNECT request is received, the HTTP decoder is removed
 * from the pipeline and a TLS handler, a traffic recorder and a
 * {@link ProxyFrontendHandler} are added, so that the decrypted traffic is recorded
 * and forwarded to the destination. When the connection to the destination
 * is established, an HTTP response with an HTTP status code of 200 is sent back
 * to the client. If the connection attempt fails, an HTTP response with an HTTP
 * status code of 502 (bad gateway) is sent back.
 */
public class HttpRecorderTunnelProxyInitializer extends RecorderProxyInitializerBase {

    private final static Class<?> CLASS = HttpRecorderTunnelProxyInitializer.class;
    private final static String CLASS_NAME = CLASS.getName();
    private final static Logger LOGGER = LoggerFactory.getLogger(CLASS_NAME);

    //
    // Member Variables
    //

    private boolean mRecordConnectExchange = false;

    //
    // Public Methods
    //

    public boolean getRecordConnectExchange() {
        // False unless setRecordConnectExchange(true) was called; init reads it, so it must be set
        // before the channel is initialized.
        return mRecordConnectExchange;
    }

    /**
     * Turns on/off recording of HTTP CONNECT control and its response exchange. By default
     * this setting is turned off, meaning that the setup HTTP CONNECT exchange is not recorded.
     *
     * @param recordConnectExchange If true, the recorder will record the HTTP
     *     CONNECT and response exchange that sets up the tunnel that is used
     *     for HTTPS request forwarding. The default is false.
     */
    public void setRecordConnectExchange(boolean recordConnectExchange) {
        mRecordConnectExchange = recordConnectExchange;
    }

    //
    // Overridable Template Methods
    //

    @Override
    public void init(final ChannelHandlerContext context) throws Exception {
        final String METHOD = "init(ChannelHandlerContext)";
        String WHERE = CLASS_NAME + '.' + METHOD;

        ChannelPipeline pipeline = context.pipeline();

        // The factory is required; without it no recorder exists for either the CONNECT exchange
        // or the tunnelled traffic.
        BidirectionalTrafficRecorderFactory<ByteBuf> factory = getTrafficRecorderFactory();
        if (factory == null) {
            throw new IllegalArgumentException(WHERE + ": "
                + "recorder factory is null. Was the setter called with non-null argument?");
        }

        // One recorder instance is shared by the CONNECT-exchange handler and the post-TLS traffic
        // handler, so both write into the same recording.
        final BidirectionalTrafficRecorder<ByteBuf> recorder = factory.getTrafficRecorder();

        // Add HTTP traffic recorder just to record the HTTP CONNECT exchange
        if (mRecordConnectExchange) {
            HttpServerExchangeRecorderHandler recorderHandler = new HttpServerExchangeRecorderHandler(recorder);
            // This handler sits ahead of the decoder so it sees the raw CONNECT bytes; it is
            // removed by name once the 200 or 502 reply has been sent.
            pipeline.addLast("httpconnect-traffic-recorder", recorderHandler);
        }

        // Add the HTTP Decoder to help parse the HTTP CONNECT request
        pipeline.addLast("decoder", new HttpRequestDecoder());

        //
        // NOTE: The HTTP CONNECT handler is added after the HTTP Decoder and
        //     both are removed once the whole HTTP CONNECT request is received.
        //
        pipeline.addLast("process-connect", new SimpleChannelInboundHandler<Object>() {

            // The request is needed to decide on the keep-alive of the response
            private HttpRequest _request = null;
            // Set only when a valid CONNECT request arrives; it stays null if the request was
            // rejected, and the LastHttpContent branch then builds no tunnel.
            private InetSocketAddress _destAddr = null;

            @Override
            protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
                // Runs once per decoded HTTP object: first the request head, then content parts
                // ending in LastHttpContent.
                String WHERE = CLASS_NAME + "$process-connect" + '.'
                    + "channelRead0(ChannelHandlerContext, Object msg)";

                if (msg instanceof HttpRequest) {
                    HttpRequest request = (HttpRequest) msg;
                    // Kept before validation so the keep-alive decision later can use it even when
                    // the head was not fully checked.
                    _request = request;

                    if (!request.decoderResult().isSuccess()) {
                        String errorMsg = "HTTP Request Decoder reported unsuccessful parsing";
                        LOGGER.error(WHERE + ": " + errorMsg);
                        // The 400 closes the channel; the following LastHttpContent finds no
                        // destination and builds no tunnel.
                        NettyHttpResponseSender.sendRaw(ctx, HttpResponseStatus.BAD_REQUEST, errorMsg);
                        return;
                    }

                    HttpMethod method = request.method();
                    if (!HttpMethod.CONNECT.equals(method)) {
                        String errorMsg = "Expected HTTP CONNECT method but got " + method;
                        LOGGER.error(WHERE + ": " + errorMsg);
                        NettyHttpResponseSender.sendRaw(ctx, HttpResponseStatus.BAD_REQUEST, errorMsg);
                        return;
                    }

                    // Looks good so far, extract the destination host and port from
                    // the HTTP CONNECT request target
                    _destAddr = HttpProxyUtils.extractDestinationAddress(request, HttpProxyUtils.DFLT_HTTPS_PORT);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(WHERE + ": extracted request destination=" + _destAddr);
                    }
                }
                else if (msg instanceof LastHttpContent) {
                    // We know we got the whole HTTP CONNECT request with all its headers, so
                    // we can now finish the initialization and processing of the incoming traffic
                    // by completing set up of the pipeline.

                    // Remove the HTTP decoder and this custom process-connect handler
                    // so future messages flow more directly through the pipeline
                    pipeline.remove("decoder");
                    // The decoder is removed first; from here on the bytes from the client are TLS
                    // records and must not be parsed as HTTP.
                    pipeline.remove("process-connect");
                    if (_destAddr == null) return;

                    // Make sure we are not trying to forward the request to the same server endpoint:
                    //   pass the main channel and request destination respectively
                    if (NetUtils.isLocalAddressSame(ctx.channel().localAddress(), _destAddr)) {
                        String errorMsg = "API Recorder detected an attempt to forward a request to itselft at '"
                                + _destAddr + "'. The attempt was aborted to prevent going into a loop.";
                        LOGGER.error(WHERE + ": " + errorMsg);
                        NettyHttpResponseSender.sendRaw(ctx, HttpResponseStatus.BAD_REQUEST, errorMsg);
                        return;
                    }

                    // Decrypt the incoming traffic; a TLS handler is required for the tunnel
                    Builder<ChannelHandler> tlsHandlerBldr = getTlsHandlerBuilder();
                    // A tunnel cannot be recorded in clear text without TLS termination, so a
                    // missing builder answers 502, closes and stops setup with an exception.
                    if (tlsHandlerBldr == null) {
                        NettyHttpResponseSender.sendRaw(ctx, HttpResponseStatus.BAD_GATEWAY, false);
                        throw new IllegalStateException(WHERE + ": "
                            + "non-null TLS/SSL Handler Builder not set but required for HTTP CONNECT Tunnel Proxy");
                    }

                    ChannelHandler tlsHandler = tlsHandlerBldr.build();
                    // TLS is appended after the pipeline has dropped the decoder, so it is the
                    // first handler to see later inbound bytes.
                    pipeline.addLast("TLS", tlsHandler);

                    // Record all decrypted, clear-text inbound request traffic
                    // and outbound response traffic
                    // NOTE: Traffic recorder needs to be added after TLS
                    HttpServerExchangeRecorderHandler reqRecorderHandler = new HttpServerExchangeRecorderHandler(recorder);
                    // Must come after TLS so that it records decrypted request and response bytes
                    // rather than ciphertext.
                    pipeline.addLast("traffic-recorder", reqRecorderHandler);

                    // Make sure all future messages are forwarded
                    // as raw bytes to the actual back-end/destination service
                    final ProxyFrontendHandler frontendHandler = new ProxyFrontendHandler(_destAddr, true) {
                        @Override
                        protected void connectAttemptSucceeded(
                                ChannelHandlerContext channelContext
                        ) {
                            String WHERE = CLASS_NAME + "@ProxyFrontendHandler" + '.'
                                + "connectAttemptSucceeded(ChannelHandlerContext)";

                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug(WHERE + ": "
                                    + "connection attempt succeeded for channel=" + channelContext.channel());
                            }

                            // Read from the CONNECT request saved earlier; the 200 reply states it,
                            // but the connection stays open either way, since the tunnel runs over it.
                            boolean keepAlive = HttpUtil.isKeepAlive(_request);

                            // Send an HTTP status code 200 to let the client
                            // know that the connection was established
                            NettyHttpResponseSender.send(ctx, HttpResponseStatus.OK, null, "text/plain", keepAlive, false);
                            // The CONNECT recorder is removed only after the reply is sent, so the
                            // 200 response is part of the recorded exchange.
                            if (mRecordConnectExchange) {
                                // Stop recording now that the HTTP CONNECT exchange is done
                                pipeline.remove("httpconnect-traffic-recorder");
                            }
                        }

                        @Override
                        protected void connectAttemptFailed(
                                ChannelHandlerContext channelContext
                        ) {
                            String WHERE = CLASS_NAME + "@ProxyFrontendHandler" + '.'
                                + "connectAttemptFailed(ChannelHandlerContext)";

                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug(WHERE + ": "
                                    + '[' + Thread.currentThread().getName() + ']' + ": "
                                    + "connection attempt failed for channel=" + channelContext.channel());
                            }

                            // Send an HTTP status code 502, bad gateway
                            NettyHttpResponseSender.sendRaw(ctx, HttpResponseStatus.BAD_GATEWAY, false);
                            // Same removal as on success, so the 502 reply is still recorded with
                            // the CONNECT request.
                            if (mRecordConnectExchange) {
                                // Stop recording now that the HTTP CONNECT exchange is done
                                pipeline.remove("httpconnect-traffic-recorder");
                            }
                        }
                    };
                    frontendHandler.setProxyFactory(getProxyFactory());

                    // Added last so it receives decrypted bytes after they have passed the traffic
                    // recorder.
                    pipeline.addLast(frontendHandler);
                }
                // we read unsupported object type
                else {
                    String errorMsg = "Expected an instance of HttpRequest or LastHttpContent but got " +
                            (msg == null? "null" : msg.getClass().getName());
                    LOGGER.error(WHERE + ": " + errorMsg);
                    // Anything other than a request head or the final content part is rejected
                    // with 400.
                    NettyHttpResponseSender.sendRaw(ctx, HttpResponseStatus.BAD_REQUEST, errorMsg);
                }
            }
        });
    }

}
