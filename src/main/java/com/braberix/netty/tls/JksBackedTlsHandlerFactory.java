package com.braberix.netty.tls;

import com.braberix.common.type.Builder;
import com.braberix.common.type.BuilderException;

import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.ChannelHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLException;

/**
 * Builds a new server TLS handler per call, from a server context made once from the keys of
 * a (JKS) key manager factory. No ALPN is offered, so clients use HTTP/1.1.
 */
public class JksBackedTlsHandlerFactory implements Builder<ChannelHandler> {

    // Class info
    private static final Class<?> CLASS = JksBackedTlsHandlerFactory.class;
    private static final String CLASS_NAME = CLASS.getName();

    private final Builder<KeyManagerFactory> mKeyManagerFactoryBuilder;
    /**
     * Made on the first build and reused. It stays null if that build fails, so the next build
     * tries again.
     */
    private SslContext mSslContext = null;


    /**
     * @param keyManagerFactoryBuilder builder of the key manager factory holding the server keys
     */
    public JksBackedTlsHandlerFactory( Builder<KeyManagerFactory> keyManagerFactoryBuilder ) {
        mKeyManagerFactoryBuilder = keyManagerFactoryBuilder;
    }

    @Override
    public synchronized ChannelHandler build() throws BuilderException {
        if( mSslContext == null ) {
            try {
                // The key store is read only here, once per successfully built context.
                mSslContext = SslContextBuilder.forServer( mKeyManagerFactoryBuilder.build() ).build();
            } catch( SSLException e ) {
                throw new BuilderException( CLASS_NAME +".build(): cannot build the server TLS context: "+ e, e );
            }
        }
        // A new handler each call, since an SslHandler holds one connection's state.
        return mSslContext.newHandler( ByteBufAllocator.DEFAULT );
    }
}
