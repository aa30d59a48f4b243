package com.braberix.proxy;

import java.net.InetSocketAddress;

/**
 * Makes the handler that connects through an upstream proxy.
 * @param <T> type of the proxy handler
 */
public interface NetworkProxyFactory<T> {

    /**
     * @param dest destination to reach
     * @return a new proxy handler for the destination, or null to connect directly
     */
    T create( InetSocketAddress dest );
}
