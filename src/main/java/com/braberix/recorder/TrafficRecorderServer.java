package com.braberix.recorder;

import java.net.InetSocketAddress;

/**
 * A server that accepts connections and records their traffic.
 */
public interface TrafficRecorderServer {

    /**
     * Binds and begins accepting; getLocalAddress() is non-null only after this returns.
     */
    void start() throws Exception;

    /**
     * Stops accepting, closes open connections and their recordings; may be called many times.
     */
    void stop();

    /**
     * @return the address the server is bound to, or null if it is not started
     */
    InetSocketAddress getLocalAddress();
}
