/*
 * Specializes the generic proxy frontend for HTTP. It appends Netty's request encoder to a given
 * socket channel's pipeline, and when a connect attempt fails it answers through the handler
 * context with a 502 Bad Gateway response.
 */
package com.braberix.http.netty;

import com.braberix.netty.ProxyFrontendHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpRequestEncoder;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.net.InetSocketAddress;

public class HttpProxyFrontendHandler extends ProxyFrontendHandler {

    public HttpProxyFrontendHandler( InetSocketAddress destAddr, boolean useSsl ) {
        super( destAddr, useSsl );
    }

    protected void addCodec( SocketChannel ch ) {
        ch.pipeline().addLast( "httpRequestEncoder", new HttpRequestEncoder() );
    }

    protected void connectAttemptFailed( ChannelHandlerContext ctx ) {
        NettyHttpResponseSender.send( ctx, HttpResponseStatus.BAD_GATEWAY, false );
    }

}
