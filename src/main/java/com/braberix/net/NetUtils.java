package com.braberix.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;

/**
 * Network helpers.
 */
public final class NetUtils {

    /**
     * Tells whether a destination is the given local endpoint, e.g. so that a proxy does not
     * forward to itself.
     * @param local local address of a server or of one of its channels
     * @param dest destination address, may be null
     * @return true if both are socket addresses with the same port and dest resolves to local's
     *         address, a loopback or wildcard address, or (when local is a loopback or wildcard
     *         address) an address of a local network interface
     */
    public static boolean isLocalAddressSame( SocketAddress local, SocketAddress dest ) {
        // Also returns false when either address is null.
        if( !( local instanceof InetSocketAddress ) || !( dest instanceof InetSocketAddress ) ) return false;
        InetSocketAddress localSockAddr = (InetSocketAddress) local;
        InetSocketAddress destSockAddr = (InetSocketAddress) dest;
        if( localSockAddr.getPort() != destSockAddr.getPort() ) return false;
        try {
            // An unresolved address is looked up by name here, which may block on DNS.
            InetAddress localAddr = resolve( localSockAddr );
            InetAddress destAddr = resolve( destSockAddr );
            if( destAddr.equals( localAddr ) || destAddr.isLoopbackAddress() || destAddr.isAnyLocalAddress() ) {
                return true;
            }
            // A non-null interface means dest is an address of this host.
            return ( localAddr.isAnyLocalAddress() || localAddr.isLoopbackAddress() )
                    && NetworkInterface.getByInetAddress( destAddr ) != null;
        } catch( Exception e ) {
            // Unresolvable or unreadable: not this endpoint
            return false;
        }
    }

    private static InetAddress resolve( InetSocketAddress sockAddr ) throws Exception {
        // getHostString gives the given name without a reverse lookup.
        return sockAddr.isUnresolved() ? InetAddress.getByName( sockAddr.getHostString() ) : sockAddr.getAddress();
    }


    private NetUtils() {}
}
