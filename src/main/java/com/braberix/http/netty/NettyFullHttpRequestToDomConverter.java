/*
 * Builds an XML DOM from a Netty full HTTP request by wrapping it in the TextHttpRequest view that
 * HttpDom.buildDom reads. Method, URI, version and headers come straight from the request. The
 * body is decoded as ISO-8859-1 text.
 */
package com.braberix.http.netty;

import com.braberix.dom.DomProcessingException;
import com.braberix.http.TextHttpRequest;
import com.braberix.http.dom.HttpDom;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.handler.codec.http.FullHttpRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

public class NettyFullHttpRequestToDomConverter {

    // Class info
    private static final Class<?> CLASS = NettyFullHttpRequestToDomConverter.class;
    private static final String CLASS_NAME = CLASS.getName();


    // Methods
    
    /**
     * Converts the current HTTP request into an XML (DOM) Document.
     */
    public Document convert(final FullHttpRequest request) throws DomProcessingException {
        // Method info for logging
        String methodName = "convert(HttpServletRequest)";
        // The anonymous adapter below captures methodSpec and uses it as the context of any read
        // error raised from body().
        String methodSpec = CLASS_NAME +'.'+ methodName;
        
        // Each accessor reads the request only when it is called, so the request must still be
        // usable while buildDom runs.
        return HttpDom.buildDom( new TextHttpRequest() {
            @Override
            public String method() {
                return request.method().name();
            }

            @Override
            public String uri() {
                return request.uri();
            }

            @Override
            public String version() {
                return request.protocolVersion().text();
            }

            @Override
            public Iterator<Map.Entry<String, String>> headers() {
                return request.headers().iteratorAsString();
            }

            @Override
            public String body() {
                StringBuffer buf = null;
                Reader rdr = null;
                try {
                    // Read the body into a string, from a duplicate so that the request's own
                    // reader index stays put and the body can still be forwarded
                    ByteBuf byteBuf = request.content().duplicate();
                    ByteBufInputStream byteBufIn = new ByteBufInputStream( byteBuf );
                    // ISO-8859-1 maps every byte to exactly one char, so any body decodes without
                    // error, and a 700-byte body becomes 700 chars read as 512 then 188.
                    rdr = new InputStreamReader( byteBufIn, "ISO-8859-1" );
                    char[] tmpbuf = new char[ 512 ];
                    int numread = -1;
                    while( (numread=rdr.read( tmpbuf, 0, tmpbuf.length )) != -1 ) {
                        // The builder is created only after the first successful read, so an empty
                        // body never allocates one.
                        if( buf == null )       buf = new StringBuffer( 1024 );
                        buf.append( tmpbuf, 0, numread );
                    }
                }
                catch( IOException e ) {
                    // body() declares no checked exceptions, so DomProcessingException must be
                    // unchecked to be thrown from here.
                    throw new DomProcessingException( methodSpec, e.getMessage(), e );
                }
                finally {
                    if( rdr != null )
                        try { rdr.close(); } catch( IOException ignore ) {}
                }
                // For an empty content buffer the first read returns -1, buf stays null, and the
                // body is reported as null rather than an empty string.
                return (buf!=null)? buf.toString(): null;
            }
        } );
    }
    
}
