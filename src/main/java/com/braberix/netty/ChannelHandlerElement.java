/*
 * Mutable holder that pairs a Netty handler with the name, order value and optional executor group
 * it is to be added under. All four properties start unset (null or 0), change only through the
 * setters, and are stored without checks.
 */
package com.braberix.netty;

import com.braberix.common.type.Ordered;

import io.netty.channel.ChannelHandler;
import io.netty.util.concurrent.EventExecutorGroup;

/**
 * One pipeline handler: its name, its position (order, lowest first), the handler and the
 * optional executor group it runs on (null = the channel's event loop).
 */
public class ChannelHandlerElement implements Ordered {

    private String mName = null;
    /**
     * Defaults to 0, so elements whose order is never set all carry the same value.
     */
    private int mOrder = 0;
    private ChannelHandler mChannelHandler = null;
    private EventExecutorGroup mExecutorGroup = null;

    public String getName() {
        return mName;
    }

    public void setName( String name ) {
        mName = name;
    }

    @Override
    public int getOrder() {
        return mOrder;
    }

    public void setOrder( int order ) {
        mOrder = order;
    }

    public ChannelHandler getChannelHandler() {
        return mChannelHandler;
    }

    public void setChannelHandler( ChannelHandler channelHandler ) {
        mChannelHandler = channelHandler;
    }

    public EventExecutorGroup getExecutorGroup() {
        return mExecutorGroup;
    }

    public void setExecutorGroup( EventExecutorGroup executorGroup ) {
        mExecutorGroup = executorGroup;
    }

    @Override
    public String toString() {
        // Leaves out the executor group; the handler appears through its own toString.
        return "ChannelHandlerElement[name="+ mName +", order="+ mOrder +", handler="+ mChannelHandler +"]";
    }

}
