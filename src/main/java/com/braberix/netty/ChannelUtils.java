package com.braberix.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

/**
 * Channel output helpers.
 */
public final class ChannelUtils {

    /**
     * Writes the buffer through the given context (so only the handlers before it see the
     * write), never releasing it.
     * @param ctx context to write through
     * @param buf buffer to write out
     * @param flush if true, the write is flushed
     * @param closeAfterWrite if true, the channel is closed once the write completes
     * @return future of the write operation
     */
    public static ChannelFuture output( ChannelHandlerContext ctx, ByteBuf buf, boolean flush, boolean closeAfterWrite ) {
        // Without flush, the write stays buffered and its future does not complete until a later
        // flush.
        ChannelFuture future = flush ? ctx.writeAndFlush( buf ) : ctx.write( buf );
        // CLOSE closes the channel whether the write succeeded or failed.
        if( closeAfterWrite ) future.addListener( ChannelFutureListener.CLOSE );
        return future;
    }


    private ChannelUtils() {}
}
