package com.braberix.netty.recorder;

import com.braberix.common.type.Builder;
import com.braberix.proxy.NetworkProxyFactory;
import com.braberix.recorder.BidirectionalTrafficRecorderFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.proxy.ProxyHandler;

/**
 * Builds the recording pipeline of a proxied channel once its first bytes have been seen. The
 * settings must be set before {@link #init(ChannelHandlerContext)} runs.
 */
public abstract class RecorderProxyInitializerBase {

    /**
     * Plain fields without locking: set them all before the first init and leave them unchanged
     * while channels are served.
     */
    private BidirectionalTrafficRecorderFactory<ByteBuf> mTrafficRecorderFactory = null;
    private Builder<ChannelHandler> mTlsHandlerBuilder = null;
    private NetworkProxyFactory<ProxyHandler> mProxyFactory = null;

    /**
     * Adds the recording and forwarding handlers to the pipeline of the given context.
     */
    public abstract void init(ChannelHandlerContext ctx) throws Exception;

    /**
     * Returns the factory as set, or null if it was never set. Nothing here gives a default.
     */
    public BidirectionalTrafficRecorderFactory<ByteBuf> getTrafficRecorderFactory() {
        return mTrafficRecorderFactory;
    }

    public void setTrafficRecorderFactory(BidirectionalTrafficRecorderFactory<ByteBuf> factory) {
        mTrafficRecorderFactory = factory;
    }

    public Builder<ChannelHandler> getTlsHandlerBuilder() { return mTlsHandlerBuilder; }

    public void setTlsHandlerBuilder(Builder<ChannelHandler> builder) { mTlsHandlerBuilder = builder; }

    public NetworkProxyFactory<ProxyHandler> getProxyFactory() { return mProxyFactory; }

    public void setProxyFactory(NetworkProxyFactory<ProxyHandler> factory) { mProxyFactory = factory; }
}
