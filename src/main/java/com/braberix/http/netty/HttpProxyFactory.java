package com.braberix.http.netty;

import com.braberix.proxy.NetworkProxyFactory;
import com.braberix.proxy.ProxyConfigs;

import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.handler.proxy.ProxyHandler;

import java.net.InetSocketAddress;

/**
 * Makes the handler that reaches a destination through the configured upstream HTTP proxy.
 */
public class HttpProxyFactory implements NetworkProxyFactory<ProxyHandler> {

    private final ProxyConfigs mProxyConfigs;


    public HttpProxyFactory( ProxyConfigs proxyConfigs ) {
        mProxyConfigs = proxyConfigs;
    }

    /**
     * @return a new HTTP proxy handler, or null when the destination is reached directly
     */
    @Override
    public ProxyHandler create( InetSocketAddress dest ) {
        // getHostString gives the literal or name as given, with no reverse lookup. Null tells the
        // caller to connect without a proxy.
        if( mProxyConfigs.isDirect( dest.getHostString() ) ) return null;
        // A new handler on every call.
        return new HttpProxyHandler( mProxyConfigs.getHttpProxy() );
    }
}
