package com.braberix.http.netty;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpRequest;

import java.net.InetSocketAddress;
import java.net.URI;

/**
 * An {@link HttpProxyFrontendHandler} that sends requests to the destination in origin-form:
 * an absolute request URI (as sent to a proxy) is cut down to its path and query.
 */
public class HttpRequestProxyFrontendHandler extends HttpProxyFrontendHandler {

    public HttpRequestProxyFrontendHandler( InetSocketAddress destAddr, boolean useSsl ) {
        super( destAddr, useSsl );
    }

    @Override
    public void channelRead( ChannelHandlerContext ctx, Object msg ) throws Exception {
        if( msg instanceof HttpRequest ) {
            HttpRequest request = (HttpRequest) msg;
            try {
                URI uri = URI.create( request.uri() );
                if( uri.isAbsolute() ) {
                    String path = uri.getRawPath();
                    String query = uri.getRawQuery();
                    request.setUri( ( ( path == null || path.isEmpty() )? "/" : path )
                                    + ( ( query != null )? "?"+ query : "" ) );
                }
            } catch( IllegalArgumentException e ) {
                // Not a valid URI: sent on as it is
            }
        }
        // Passed on whether or not the URI was rewritten.
        super.channelRead( ctx, msg );
    }
}
