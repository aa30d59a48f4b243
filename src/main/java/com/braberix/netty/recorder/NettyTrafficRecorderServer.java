package com.braberix.netty.recorder;

import com.braberix.recorder.TrafficRecorderServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * Netty server of a traffic recorder: every accepted channel is set up by the given child handler.
 */
public class NettyTrafficRecorderServer implements TrafficRecorderServer {

    private final String mHost;
    private final int mPort;
    private final ChannelHandler mChildHandler;

    private EventLoopGroup mBossGroup = null;
    private EventLoopGroup mWorkerGroup = null;
    private Channel mServerChannel = null;

    /**
     * @param childHandler handler added to every accepted channel, normally a ChannelInitializer
     */
    public NettyTrafficRecorderServer(String host, int port, ChannelHandler childHandler) {
        mHost = host;
        mPort = port;
        mChildHandler = childHandler;
    }

    /**
     * Binds the listener; on a bind failure the event loops are shut down and the failure is
     * rethrown.
     */
    @Override
    public synchronized void start() throws Exception {
        // One boss thread suffices for the single listening channel.
        mBossGroup = new NioEventLoopGroup(1);
        mWorkerGroup = new NioEventLoopGroup();
        try {
            ServerBootstrap bootstrap = new ServerBootstrap()
                .group(mBossGroup, mWorkerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(mChildHandler);
            // sync waits for the bind and rethrows its failure.
            mServerChannel = bootstrap.bind(mHost, mPort).sync().channel();
        } catch (Exception e) {
            // mServerChannel is still null here, so stop only shuts down the groups.
            stop();
            throw e;
        }
    }

    /**
     * Closes the listener and shuts down the event loops, which closes the open channels and so
     * their recordings. Waits until that is done.
     */
    @Override
    public synchronized void stop() {
        if (mServerChannel != null) {
            // Closed first so no channel is accepted while the workers shut down.
            mServerChannel.close().syncUninterruptibly();
            mServerChannel = null;
        }
        if (mBossGroup != null) {
            // No quiet period. Each group is forced down after at most 5 seconds.
            mBossGroup.shutdownGracefully(0, 5, TimeUnit.SECONDS);
            mWorkerGroup.shutdownGracefully(0, 5, TimeUnit.SECONDS);
            // Both shutdowns are started before waiting, so they run together.
            mBossGroup.terminationFuture().syncUninterruptibly();
            mWorkerGroup.terminationFuture().syncUninterruptibly();
            mBossGroup = null;
            mWorkerGroup = null;
        }
    }

    @Override
    public synchronized InetSocketAddress getLocalAddress() {
        // Null unless started. Gives the port actually bound, also when 0 was asked for.
        return (mServerChannel == null) ? null : (InetSocketAddress) mServerChannel.localAddress();
    }
}
