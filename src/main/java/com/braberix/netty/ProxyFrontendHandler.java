package com.braberix.netty;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.proxy.NetworkProxyFactory;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.proxy.ProxyHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;
import io.netty.resolver.NoopAddressResolverGroup;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Relays the traffic of the channel it is added to (the frontend) to a connection it opens to
 * a destination (the backend), and the backend's replies back unchanged. It connects as soon
 * as it is added to an active channel; messages read before the connection is up are queued.
 * Not sharable.
 */
public class ProxyFrontendHandler extends ChannelInboundHandlerAdapter {

    // Class info
    private static final Class<?> CLASS = ProxyFrontendHandler.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger( CLASS );

    // Client TLS context trusting any server, built on first use
    private static SslContext sClientSslContext = null;

    private final InetSocketAddress mDestAddr;
    private final boolean mUseSsl;
    private NetworkProxyFactory<ProxyHandler> mProxyFactory = null;

    /**
     * Set once, by connect; non-null means a connect attempt was started.
     */
    private Channel mBackendChannel = null;
    // Messages read before the connect attempt ended; null once it has ended
    private List<Object> mPending = new ArrayList<>();


    /**
     * @param destAddr destination to connect to
     * @param useSsl if true, TLS is used towards the destination
     */
    public ProxyFrontendHandler( InetSocketAddress destAddr, boolean useSsl ) {
        mDestAddr = destAddr;
        mUseSsl = useSsl;
    }

    /**
     * @param proxyFactory factory of the upstream proxy handler per destination, or null for
     *                     direct connections
     */
    public void setProxyFactory( NetworkProxyFactory<ProxyHandler> proxyFactory ) {
        mProxyFactory = proxyFactory;
    }

    /**
     * Adds the codec of the backend channel, before the relay. Does nothing by default.
     */
    protected void addCodec( SocketChannel backendCh ) {}

    /**
     * Called after the backend connected and the queued messages were sent.
     */
    protected void connectAttemptSucceeded( ChannelHandlerContext ctx ) {}

    /**
     * Called when the backend could not be connected. Closes the frontend by default.
     */
    protected void connectAttemptFailed( ChannelHandlerContext ctx ) {
        ctx.close();
    }

    @Override
    public void handlerAdded( ChannelHandlerContext ctx ) throws Exception {
        // If the channel is not active yet, channelActive connects instead; the guard in connect
        // keeps this to one attempt.
        if( ctx.channel().isActive() ) connect( ctx );
    }

    @Override
    public void channelActive( ChannelHandlerContext ctx ) throws Exception {
        connect( ctx );
        ctx.fireChannelActive();
    }

    @Override
    public void channelRead( ChannelHandlerContext ctx, Object msg ) throws Exception {
        // Messages are not passed further down the pipeline. This handler owns them: it queues
        // them during connect, forwards them once connected, and releases them when the backend is
        // gone.
        if( mPending != null ) mPending.add( msg );
        else if( mBackendChannel.isActive() ) mBackendChannel.writeAndFlush( msg );
        else ReferenceCountUtil.release( msg );
    }

    @Override
    public void channelInactive( ChannelHandlerContext ctx ) throws Exception {
        // mPending stays non-null after this, so the connect listener later finds an empty list.
        releasePending();
        // Lets data already written reach the backend before it closes.
        if( mBackendChannel != null ) closeOnFlush( mBackendChannel );
        ctx.fireChannelInactive();
    }

    @Override
    public void exceptionCaught( ChannelHandlerContext ctx, Throwable cause ) throws Exception {
        LOGGER.error( CLASS_NAME +".exceptionCaught(ChannelHandlerContext, Throwable): "+ cause );
        // Closing the backend too keeps it from outliving the frontend.
        if( mBackendChannel != null ) mBackendChannel.close();
        ctx.close();
    }

    /**
     * Opens the backend connection on the frontend's event loop, once.
     */
    private void connect( final ChannelHandlerContext ctx ) throws Exception {
        // One attempt per handler instance; a failed connect is not retried.
        if( mBackendChannel != null ) return;
        final String methodSpec = CLASS_NAME +".connect(ChannelHandlerContext)";

        // A fresh proxy handler per connection, since a ProxyHandler belongs to one pipeline.
        final ProxyHandler proxyHandler = ( mProxyFactory != null )? mProxyFactory.create( mDestAddr ) : null;
        final SslContext sslContext = mUseSsl ? getClientSslContext() : null;

        Bootstrap bootstrap = new Bootstrap()
                .group( ctx.channel().eventLoop() )
                .channel( NioSocketChannel.class )
                .handler( new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel( SocketChannel ch ) {
                        ChannelPipeline p = ch.pipeline();
                        // The proxy handler comes first, so TLS and the codec run through the
                        // tunnel to the destination.
                        if( proxyHandler != null ) p.addLast( proxyHandler );
                        if( sslContext != null ) {
                            // Host and port give the TLS engine the peer name, which is used for
                            // SNI.
                            p.addLast( "TLS", sslContext.newHandler( ch.alloc(),
                                    mDestAddr.getHostString(), mDestAddr.getPort() ) );
                        }
                        // The codec sits after TLS and before the relay, provided subclasses use
                        // addLast.
                        addCodec( ch );
                        p.addLast( new BackendRelay( ctx ) );
                    }
                } );
        // The upstream proxy resolves the destination
        if( proxyHandler != null ) bootstrap.resolver( NoopAddressResolverGroup.INSTANCE );

        ChannelFuture connectFuture = bootstrap.connect( mDestAddr );
        // Assigned before the listener can run, so channelRead finds it non-null once mPending is
        // null.
        mBackendChannel = connectFuture.channel();
        connectFuture.addListener( (ChannelFutureListener) future -> {
            List<Object> pending = mPending;
            // From here on channelRead writes directly. Queued messages are written first, in
            // arrival order, since both run on the same loop.
            mPending = null;
            if( future.isSuccess() ) {
                if( LOGGER.isDebugEnabled() ) LOGGER.debug( methodSpec +": connected to "+ mDestAddr );
                for( Object msg : pending ) mBackendChannel.write( msg );
                // One flush covers all queued writes.
                mBackendChannel.flush();
                connectAttemptSucceeded( ctx );
            } else {
                LOGGER.error( methodSpec +": cannot connect to "+ mDestAddr +": "+ future.cause() );
                // The queue is released, and later reads are released too, since the backend
                // channel is not active.
                for( Object msg : pending ) ReferenceCountUtil.release( msg );
                connectAttemptFailed( ctx );
            }
        } );
    }

    private void releasePending() {
        if( mPending == null ) return;
        for( Object msg : mPending ) ReferenceCountUtil.release( msg );
        // Cleared rather than nulled, so channelRead keeps queueing and the connect listener still
        // finds a list.
        mPending.clear();
    }

    /**
     * Synchronized because handlers on different event loops may reach this at once. The context
     * is built once and shared by all instances.
     */
    private static synchronized SslContext getClientSslContext() throws Exception {
        if( sClientSslContext == null ) {
            sClientSslContext = SslContextBuilder.forClient()
                    .trustManager( InsecureTrustManagerFactory.INSTANCE ).build();
        }
        return sClientSslContext;
    }

    /**
     * Closes the channel once everything written to it so far is flushed.
     */
    private static void closeOnFlush( Channel channel ) {
        if( channel.isActive() ) {
            // The empty write closes the channel only after earlier writes are flushed; an
            // inactive channel is skipped.
            channel.writeAndFlush( Unpooled.EMPTY_BUFFER ).addListener( ChannelFutureListener.CLOSE );
        }
    }

    /**
     * Last handler of the backend: writes what it reads to the frontend, and closes the
     * frontend when the backend goes inactive.
     */
    private static class BackendRelay extends ChannelInboundHandlerAdapter {
        /**
         * Writing through the frontend handler's context sends replies only through the handlers
         * before it.
         */
        private final ChannelHandlerContext mFrontendContext;

        BackendRelay( ChannelHandlerContext frontendContext ) {
            mFrontendContext = frontendContext;
        }

        @Override
        public void channelRead( ChannelHandlerContext ctx, Object msg ) {
            // Ownership of msg passes to the frontend write; it is not released here.
            mFrontendContext.writeAndFlush( msg );
        }

        @Override
        public void channelInactive( ChannelHandlerContext ctx ) {
            if( mFrontendContext.channel().isActive() ) {
                mFrontendContext.writeAndFlush( Unpooled.EMPTY_BUFFER ).addListener( ChannelFutureListener.CLOSE );
            }
        }

        @Override
        public void exceptionCaught( ChannelHandlerContext ctx, Throwable cause ) {
            LOGGER.error( CLASS_NAME +"$BackendRelay.exceptionCaught(ChannelHandlerContext, Throwable): "+ cause );
            // Closing the backend fires channelInactive above, which then closes the frontend.
            ctx.close();
        }
    }
}
