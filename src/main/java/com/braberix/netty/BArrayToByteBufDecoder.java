package com.braberix.netty;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * Turns byte arrays written into a channel into ByteBufs. The bytes are copied, since the caller
 * may reuse its array while a later decoder still holds the buffer.
 */
public class BArrayToByteBufDecoder extends MessageToMessageDecoder<byte[]> {

    @Override
    protected void decode( ChannelHandlerContext ctx, byte[] msg, List<Object> out ) {
        // The copy is a new unpooled buffer owned by the next handler, which must release it.
        out.add( Unpooled.copiedBuffer( msg ) );
    }

}
