package com.braberix.http.netty;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.http.Http1Header;
import com.braberix.net.NetUtils;
import com.braberix.netty.ProxyFrontendHandler;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;

/**
 * Forwards HTTP requests into a proxied API.
 *
 * <br/><br/>
 *
 * <strong>Dependencies:</strong><br/>
 * <ul>
 *     <li>Netty [http]</li>
 * </ul>
 */
public class NettyHttpRequestForwarder {
    // Constants
    private static final Class<?> CLASS = NettyHttpRequestForwarder.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);


    public void send(ChannelHandlerContext ctx, FullHttpRequest httpRequest) {
        final String logPrefix = CLASS_NAME+".send(ChannelHandlerContext, FullHttpRequest)";

        ChannelPipeline channelPipeline = ctx.pipeline();

        HttpMethod httpMethod = httpRequest.method();

        // F O R W A R D   H T T P S
        if(HttpMethod.CONNECT.equals(httpMethod)) {
            // Extract the destination address from the Request URL
            InetSocketAddress destAddress = HttpProxyUtils.extractDestinationAddress(httpRequest, HttpProxyUtils.DFLT_HTTPS_PORT);

            // Debug print
            if (LOGGER.isDebugEnabled()) LOGGER.debug(logPrefix + ": extracted request destination="+destAddress);

            // Prevent sending requests back to itself
            if(NetUtils.isLocalAddressSame(ctx.channel().localAddress(), destAddress)) {
                String desc = "API Simulator detected an attempt to forward a request to itselft at '"+destAddress+"'. "+
                        "The attempt was aborted to prevent going into a loop.";
                // Logging
                if (LOGGER.isDebugEnabled()) LOGGER.debug(logPrefix + ": " + desc);
                // HTTP response to client
                NettyHttpResponseSender.send(ctx, HttpResponseStatus.BAD_REQUEST, desc);
                return;
            }

            // Remove all the ChannelHandlers from the pipeline but the client's TLS, if any
            while (channelPipeline.last() != channelPipeline.get("TLS")) channelPipeline.removeLast();

            channelPipeline.addLast( new ProxyFrontendHandler(destAddress, false) {
                @Override protected void connectAttemptSucceeded(ChannelHandlerContext context) {
                    // The 200 reply states the client's keep-alive choice, but the connection
                    // stays open either way, since the tunnel runs over it.
                    boolean keepAlivePreference = HttpUtil.isKeepAlive(httpRequest); // Get client preference as part of connection attempt
                    NettyHttpResponseSender.send(ctx, HttpResponseStatus.OK, null, "text/plain", keepAlivePreference, false);
                }
                @Override protected void connectAttemptFailed(ChannelHandlerContext context) {
                    NettyHttpResponseSender.send(ctx, HttpResponseStatus.BAD_GATEWAY, false);
                }
            });

            return;
        }

        // H T T P - F O R W A R D   request to destination host:port
        InetSocketAddress destAddress = HttpProxyUtils.extractDestinationAddress(httpRequest, HttpProxyUtils.DFLT_HTTP_PORT);
        if (LOGGER.isDebugEnabled()) LOGGER.debug(logPrefix+": "+"extracted request destination="+destAddress);

        // Prevent sending requests back to itself
        if(NetUtils.isLocalAddressSame(ctx.channel().localAddress(), destAddress)) {
            String desc = "API Simulator detected an attempt to forward a request to itselft at '"+destAddress+"'. "+
                    "The attempt was aborted to prevent going into a loop.";
            // Logging
            if (LOGGER.isDebugEnabled()) LOGGER.debug(logPrefix+": "+desc);
            // HTTP response to client
            NettyHttpResponseSender.send(ctx, HttpResponseStatus.BAD_REQUEST, desc);
            return;
        }

        // The backend connection uses TLS only when this client connection has a handler
        // registered under the name "TLS".
        boolean tlsEnabled = (channelPipeline.get("TLS") != null);

        HttpProxyFrontendHandler httpProxyFrontend = new HttpRequestProxyFrontendHandler(destAddress, tlsEnabled);

        channelPipeline.addLast( httpProxyFrontend );

        // Set header 'Connection: close' to close the connection from the backend side
        // upon sending of the response.
        if(HttpUtil.isKeepAlive(httpRequest)) {
            httpRequest.headers().set(Http1Header.CONNECTION.toString(), HttpHeaderValues.CLOSE);
        }

        // Forward the request to backend handler
        ReferenceCountUtil.retain(httpRequest);
        ctx.fireChannelRead(httpRequest);
    }
}
