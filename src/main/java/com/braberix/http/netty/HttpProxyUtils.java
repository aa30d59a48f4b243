package com.braberix.http.netty;

import com.braberix.http.Http1Header;

import io.netty.handler.codec.http.HttpRequest;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Common proxy methods.
 */
public class HttpProxyUtils {

    // Class info
    private static final Class<?> CLASS = HttpProxyUtils.class;
    private static final String CLASS_NAME = CLASS.getName();
    
    // Constants
    public static final int DFLT_HTTP_PORT = 80;
    public static final int DFLT_HTTPS_PORT = 443;


    /**
     * Extracts the destination socket address for the given HTTP request the
     * client wants a proxy to forward the request to.
     * @param request HTTP request from the client
     * @param dfltPort Default port for resolving the destination address
     * @return InetSocketAddress for the destination
     */
    public static InetSocketAddress extractDestinationAddress( HttpRequest request, int dfltPort ) {
        // Method info for logging
        String methodName = "extractDestinationAddress(HttpRequest, int dfltPort)";
        String methodSpec = CLASS_NAME +'.'+ methodName;

        InetSocketAddress destAddr = null;

        // Prefer the Host header which has the host and an optional port

        String hostHdrVal = request.headers().get( Http1Header.HOST.toString() );
        if( hostHdrVal != null ) {
            String host = hostHdrVal;
            int port = dfltPort;
            // The port follows the last colon, unless that colon is inside an IPv6 literal
            int portSep = hostHdrVal.lastIndexOf(":");
            // "example.com:8080" splits into example.com and 8080. "[::1]" is not split, because
            // its last ':' comes before ']'. A leading ':' is never taken as a separator.
            if( portSep > 0 && portSep > hostHdrVal.lastIndexOf("]") ) {
                host = hostHdrVal.substring( 0, portSep );
                // A non-numeric or empty port, as in "host:", throws NumberFormatException, which
                // is an IllegalArgumentException.
                port = Integer.valueOf( hostHdrVal.substring( portSep +1 ) );
            }
            // This constructor tries to resolve the host and throws IllegalArgumentException for a
            // port outside 0..65535.
            destAddr = new InetSocketAddress( host, port );
        }
        else {
            // Else resort to the request URI which is typically just the path
            // and query but may be absolute for example during tuneling

            String uriVal = request.uri();
            if( uriVal != null ) {
                destAddr = extractAddressFromUri( uriVal, dfltPort );

            }
            else {
                // We don't know where to forward the request
                String errMsg = "HTTP request has no host header or URI";
                throw new IllegalArgumentException( methodSpec +": "+ errMsg );
            }
        }
        return destAddr;
    }

    /**
     * Extracts the host portion of an URI and returns as an InetSocketAddress.
     * @param uriText URI as a string
     * @param dfltPort Default port for constructing the address
     * @return InetSocketAddress constructed from the host and port
     * @throws IllegalArgumentException if uriText is invalid URI
     */
    public static InetSocketAddress extractAddressFromUri( String uriText, int dfltPort ) 
            throws IllegalArgumentException  
    {
        // A CONNECT target is authority-form (host:port), read as a network-path reference
        URI uri = URI.create( uriText.contains( "/" )? uriText : "//"+ uriText );
        String host = uri.getHost();
        int port = uri.getPort();
        // getPort() is -1 when the URI has no port.
        if( port < 0 ) { port = dfltPort; }
        return new InetSocketAddress( host, port );
    }

    /**
     * Replaces the destination address in the given HTTP request, as a proxy
     * client forwarding the request would.
     * @param request HTTP request from the client
     * @param host Destination host
     * @param port Destination port
     * @throws IllegalArgumentException if the request URI is invalid or the new URI cannot be built
     */
    public static void replaceDestinationAddress( HttpRequest request, String host, int port ) 
            throws IllegalArgumentException  
    {
        // Replace the address in the Host header.

        String authority = host+ ":" +port;
        // The port is always written, even a default one, e.g. "example.com:80".
        request.headers().set( Http1Header.HOST.toString(), authority );

        // If necessary, replace the address in the URI.

        URI uri = URI.create( request.uri() );
        String uriHost = uri.getHost();

        // An origin-form URI such as "/a?b=1" has no host and is left as is.
        if( uriHost != null ) {
            String scheme = uri.getScheme();
            String userInfo = uri.getUserInfo();
            String path = uri.getRawPath();
            String query = uri.getRawQuery();
            String fragment = uri.getRawFragment();
            try {
                // The path, query and fragment stay as sent: rebuilt from their decoded forms, an
                // escaped '&', '=' or '%' would change their meaning
                uri = URI.create( new URI( scheme, userInfo, host, port, null, null, null ) + path
                    + ( query != null ? "?"+ query : "" ) + ( fragment != null ? "#"+ fragment : "" ) );
            }
            catch( URISyntaxException e ) {
                throw new IllegalArgumentException( "", e );
            }
            // Assign the new URI to the request
            request.setUri( uri.toString() );
        }
    }


    private HttpProxyUtils() {}
    
}
