/*
 * Passes simlet output bytes straight through as Netty buffers: each non-empty input array is
 * copied into a new unpooled ByteBuf and handed to output.
 */
package com.braberix.http.netty;

import com.braberix.http.HttpSimletOutputCodecBase;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

public class NettyDirectHttpSimletOutputCodec extends HttpSimletOutputCodecBase<ByteBuf> {

    @Override
    public void input( byte[] inBytes ) throws IOException {
        if( inBytes == null || inBytes.length == 0 ) return;

        output( Unpooled.copiedBuffer( inBytes ) );
    }
}
