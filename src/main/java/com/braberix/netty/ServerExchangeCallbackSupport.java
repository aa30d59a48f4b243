package com.braberix.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

/**
 * Callbacks of a {@link ServerExchangeChannelHandler} for the request (inbound) and response
 * (outbound) phases of the exchanges on a server channel. All defaults do nothing.
 */
public abstract class ServerExchangeCallbackSupport {

    /** Called when the handler is added to the pipeline. */
    public void init( ChannelHandlerContext ctx ) throws Exception {}

    /** Called once, when the channel goes inactive. */
    public void done( ChannelHandlerContext ctx ) throws Exception {}

    /**
     * Called on a ByteBuf read when no inbound phase is open, after any open outbound phase has
     * been ended.
     */
    public void onInboundStart( ChannelHandlerContext ctx ) throws Exception {}

    /**
     * The same buffer is passed on afterwards, so it must not be released or read from.
     */
    public void onInboundRead( ChannelHandlerContext ctx, ByteBuf buf ) throws Exception {}

    public void onInboundEnd( ChannelHandlerContext ctx ) throws Exception {}

    public void onOutboundStart( ChannelHandlerContext ctx ) throws Exception {}

    /**
     * @return true if the callback wrote the buffer on itself, false to have the original
     *         buffer written on unchanged
     */
    public boolean onOutboundWrite( ChannelHandlerContext ctx, ByteBuf buf ) throws Exception {
        // Returning true stops the handler's own write, which leaves the message and its promise
        // to the callback.
        return false;
    }

    /**
     * Only called while the outbound phase is open.
     */
    public void onOutboundWriteFlush( ChannelHandlerContext ctx ) throws Exception {}

    public void onOutboundEnd( ChannelHandlerContext ctx ) throws Exception {}
}
