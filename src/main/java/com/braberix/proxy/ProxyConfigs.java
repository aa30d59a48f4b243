package com.braberix.proxy;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Upstream proxy settings: the HTTP proxy and the hosts reached directly. Empty means every
 * host is reached directly.
 */
public class ProxyConfigs {

    private InetSocketAddress mHttpProxy = null;
    private final List<Pattern> mNonProxyHosts = new ArrayList<>();


    public InetSocketAddress getHttpProxy() {
        return mHttpProxy;
    }

    public void setHttpProxy( InetSocketAddress httpProxy ) {
        mHttpProxy = httpProxy;
    }

    /**
     * @param nonProxyHosts hosts reached directly, separated by '|' or ',', where '*' matches
     *                      any characters (e.g. "localhost|127.*|*.example.com"); null for none
     */
    public void setNonProxyHosts( String nonProxyHosts ) {
        // Each call replaces the whole list.
        mNonProxyHosts.clear();
        if( nonProxyHosts == null ) return;
        // Empty entries, as in "a||b", are skipped.
        for( String host : nonProxyHosts.split( "[|,]" ) ) {
            host = host.trim();
            if( host.isEmpty() ) continue;
            // Quoting keeps '.' literal. For example, "*.example.com" matches "a.example.com" but
            // not "example.com".
            String regex = ( "\\Q"+ host +"\\E" ).replace( "*", "\\E.*\\Q" );
            // Case-insensitive, as host names are.
            mNonProxyHosts.add( Pattern.compile( regex, Pattern.CASE_INSENSITIVE ) );
        }
    }

    /**
     * @return true if the host is reached without the proxy: no proxy is set, or the host
     *         matches a non-proxy host
     */
    public boolean isDirect( String host ) {
        // With no proxy, every host is direct, whatever the non-proxy hosts.
        if( mHttpProxy == null ) return true;
        for( Pattern pattern : mNonProxyHosts ) {
            // matches() needs the whole host to match, not just a part.
            if( pattern.matcher( host ).matches() ) return true;
        }
        return false;
    }
}
