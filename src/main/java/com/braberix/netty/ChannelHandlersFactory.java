package com.braberix.netty;

import java.util.Iterator;

/**
 * Supplies the handlers of a new channel's pipeline, in pipeline order.
 */
public interface ChannelHandlersFactory {

    /**
     * Called for each new channel; handlers must come in ascending order.
     */
    Iterator<ChannelHandlerElement> getChannelHandlers();

}
