package com.braberix.http.netty.recorder;

import com.braberix.netty.ServerExchangeChannelHandler;
import com.braberix.recorder.BidirectionalTrafficRecorder;

import io.netty.buffer.ByteBuf;

/**
 * A Netty Channel Handler suitable for use in a channel's pipeline to record
 * HTTP requests and responses. This handler is a {@link ServerExchangeChannelHandler}
 * using an {@link HttpServerExchangeRecorder} as the exchange callback that does the real work.
 */
class HttpServerExchangeRecorderHandler  extends ServerExchangeChannelHandler {

    /**
     * Each handler gets its own exchange recorder and embedded channels, so it must not be shared
     * across channels.
     */
    public HttpServerExchangeRecorderHandler(BidirectionalTrafficRecorder<ByteBuf> recorder) {
        super(new HttpServerExchangeRecorder(recorder));
    }
}
