package com.braberix.simulator;

import com.braberix.common.type.Builder;
import com.braberix.netty.ChannelHandlerElement;
import com.braberix.netty.ChannelHandlersFactory;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.net.InetSocketAddress;
import java.util.Iterator;

/**
 * The simulator's server: per connection, a pipeline of the handlers given by the
 * ChannelHandlersFactory, after a server TLS handler named "TLS" when a TLS handler factory is set.
 */
public class SimulatorServer {

    /**
     * Binds every local interface by default.
     */
    private String mHost = "0.0.0.0";
    private int mPort = 6090;
    private ChannelHandlersFactory mChannelHandlersFactory = null;
    private Builder<? extends ChannelHandler> mTlsHandlerFactory = null;

    private EventLoopGroup mBossGroup = null;
    private EventLoopGroup mWorkerGroup = null;
    private Channel mServerChannel = null;

    public void setHost( String host ) {
        mHost = host;
    }

    public void setPort( int port ) {
        mPort = port;
    }

    /**
     * Returns the port bound once started (useful with port 0), else the configured port.
     */
    public int getPort() {
        // With port 0 the configured value stays 0, so only the bound channel gives the real port.
        return ( mServerChannel != null )? ((InetSocketAddress) mServerChannel.localAddress()).getPort(): mPort;
    }

    public void setChannelHandlersFactory( ChannelHandlersFactory channelHandlersFactory ) {
        mChannelHandlersFactory = channelHandlersFactory;
    }

    /**
     * Sets the builder of a server TLS handler per connection; null (the default) means plain text.
     */
    public void setTlsHandlerFactory( Builder<? extends ChannelHandler> tlsHandlerFactory ) {
        mTlsHandlerFactory = tlsHandlerFactory;
    }

    /**
     * Binds the server, then returns.
     */
    public void start() throws InterruptedException {
        // One thread is enough for the single listening channel; the worker group uses Netty's
        // default thread count.
        mBossGroup = new NioEventLoopGroup( 1 );
        mWorkerGroup = new NioEventLoopGroup();
        ServerBootstrap b = new ServerBootstrap();
        b.group( mBossGroup, mWorkerGroup )
         .channel( NioServerSocketChannel.class )
         .childHandler( new ChannelInitializer<SocketChannel>() {
             @Override
             protected void initChannel( SocketChannel ch ) throws Exception {
                 ChannelPipeline p = ch.pipeline();
                 // Added first so it decrypts before any other handler sees the bytes. It is built
                 // anew for each connection because a TLS handler holds that connection's state.
                 if( mTlsHandlerFactory != null ) p.addLast( "TLS", mTlsHandlerFactory.build() );
                 // The factory must be set before start(), since it is read for every new
                 // connection.
                 for( Iterator<ChannelHandlerElement> it = mChannelHandlersFactory.getChannelHandlers(); it.hasNext(); ) {
                     ChannelHandlerElement e = it.next();
                     // A null executor group runs the handler on the channel's event loop. A group
                     // moves the handler off that loop, as the simulation handler needs for its
                     // blocking work.
                     p.addLast( e.getExecutorGroup(), e.getName(), e.getChannelHandler() );
                 }
             }
         } );
        // sync() waits for the bind and rethrows its failure, e.g. a port already in use.
        mServerChannel = b.bind( mHost, mPort ).sync().channel();
    }

    /**
     * Closes the server channel, then shuts the event loops down.
     */
    public void stop() {
        // Closed first so no connection is accepted while the loops shut down; the boss group is
        // not waited on.
        if( mServerChannel != null ) mServerChannel.close().syncUninterruptibly();
        if( mBossGroup != null ) mBossGroup.shutdownGracefully();
        if( mWorkerGroup != null ) mWorkerGroup.shutdownGracefully().syncUninterruptibly();
    }

    /**
     * Waits until the server channel is closed.
     */
    public void awaitClose() throws InterruptedException {
        // Returns at once if start() was never called.
        if( mServerChannel != null ) mServerChannel.closeFuture().sync();
    }

    /**
     * Reports a read timeout without closing the channel: the simulation handler answers 408 and
     * closes. It runs on another executor, so a close here would come before its answer.
     */
    public static class ReadTimeoutReporter extends ReadTimeoutHandler {
        public ReadTimeoutReporter( int timeoutSeconds ) {
            super( timeoutSeconds );
        }

        @Override
        protected void readTimedOut( ChannelHandlerContext ctx ) {
            // The base handler closes the channel here, and this one does not. The shared INSTANCE
            // is passed, so no exception object is created per timeout.
            ctx.fireExceptionCaught( ReadTimeoutException.INSTANCE );
        }
    }

    /**
     * Encodes only the HttpObjects that handlers such as HttpObjectAggregator write (100 Continue,
     * 413); the simulated responses are raw ByteBufs and pass through untouched.
     */
    public static class HttpObjectResponseEncoder extends HttpResponseEncoder {
        @Override
        public boolean acceptOutboundMessage( Object msg ) throws Exception {
            // Returning false lets the ByteBuf responses pass unencoded; the base check still
            // decides among HttpObjects.
            return msg instanceof HttpObject && super.acceptOutboundMessage( msg );
        }
    }

}
