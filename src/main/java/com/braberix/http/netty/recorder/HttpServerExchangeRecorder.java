package com.braberix.http.netty.recorder;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.http.Http1Header;
import com.braberix.http.util.HttpUtils;
import com.braberix.netty.ServerExchangeCallbackSupport;
import com.braberix.recorder.BidirectionalTrafficRecorder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.http.HttpContentDecompressor;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.util.AttributeKey;
import io.netty.util.ReferenceCounted;

import java.nio.charset.Charset;
import java.util.List;

/**
 * An implementation of {@link ServerExchangeCallbackSupport} suitable for recording
 * HTTP exchanges. The inbound traffic is recorded as-is; the outbound HTTP response
 * traffic is decoded, decompressed and re-encoded before it is recorded.
 */
class HttpServerExchangeRecorder extends ServerExchangeCallbackSupport {
    private final static Class<?> CLASS = HttpServerExchangeRecorder.class;
    private final static String CLASS_NAME = CLASS.getName();
    private final static Logger LOGGER = LoggerFactory.getLogger(CLASS_NAME);

    private static final String HEADER_NAME_CONTENT_ENCODING = Http1Header.CONTENT_ENCODING.toString();
    private static final String ATTR_NAME_CONTENT_ENCODING_HEADER = "ContentEncodingHeader";
    private static final AttributeKey<String> ATTR_KEY_CONTENT_ENCODING_HEADER =
            AttributeKey.valueOf(ATTR_NAME_CONTENT_ENCODING_HEADER);

    private static final Charset DFLT_CHARSET = HttpUtils.DEFAULT_TEXT_CONTENT_CHARSET;

    //
    // Member Variables
    //

    private EmbeddedChannel mInboundEmbeddedChannel = null;
    /**
     * Re-encodes the decoded and decompressed response objects back into bytes for the recording.
     */
    private EmbeddedChannel mOutboundEmbeddedChannel = null;

    /**
     * Counts every decoded object read across all responses on this instance; used only to label
     * debug output.
     */
    private int mChunkCount = 0;

    private final BidirectionalTrafficRecorder<ByteBuf> mRecorder;

    //
    // Public Constructors
    //

    /**
     * @param recorder The BidirectionalTrafficRecorder that will
     *     record HTTP request and response traffic
     *
     * @throws IllegalArgumentException if supplied BidirectionalTrafficRecorder is {@code null}
     */
    public HttpServerExchangeRecorder(
            BidirectionalTrafficRecorder<ByteBuf> recorder
    ) {
        final String METHOD = "HttpServerExchangeRecorder(BidirectionalTrafficRecorder)";
        final String WHERE = CLASS_NAME + '.' + METHOD;

        if (recorder == null) {
            throw new IllegalArgumentException(WHERE + ": "
                    + "recorder argument is null"
            );
        }
        mRecorder = recorder;

        // Setup and use an HTTP EmbeddedChannel to help extract
        // and record traffic in chunks
        ChannelHandler[] inboundHandlers = new ChannelHandler[] {
                new HttpResponseDecoder(),
                new MessageToMessageDecoder<HttpObject>() {
                    @Override
                    protected void decode(
                            ChannelHandlerContext context,
                            HttpObject msgObj,
                            List<Object> list
                ) throws Exception {
                    // Only the response head carries the header; it is stored on the embedded
                    // channel before the decompressor strips it.
                    if ((msgObj != null) && (msgObj instanceof HttpResponse)) {
                        String contentEnc = ((HttpResponse) msgObj).headers().get(HEADER_NAME_CONTENT_ENCODING);
                        if (contentEnc != null) {
                            // Saved value stays on the channel attribute until the head of this
                            // response is recorded, which takes it.
                            // Store trimmed version of the content encoding header
                            context.channel()
                                    .attr(ATTR_KEY_CONTENT_ENCODING_HEADER)
                                    .set(contentEnc.trim());
                        }
                    }
                    // NOTE: MessageToMessageDecoder releases the message after decode, so it is
                    //     retained here to pass it on; the response encoder releases it once re-encoded
                    if (msgObj instanceof ReferenceCounted) {
                        ((ReferenceCounted) msgObj).retain();
                    }
                    list.add(msgObj);
                }
            },
            new HttpContentDecompressor()
        };
        // Handler order matters: decode to HTTP objects, capture Content-Encoding, then
        // decompress.
        mInboundEmbeddedChannel = new EmbeddedChannel(inboundHandlers);

        // An outbound embedded channel encodes the decoded
        // messages back to bytes to be recorded
        ChannelHandler[] outboundHandlers = new ChannelHandler[] {
                new HttpResponseEncoder()
        };
        mOutboundEmbeddedChannel = new EmbeddedChannel(outboundHandlers);
    }

    private static void debug(String methodName, ChannelHandlerContext context) {
        if (LOGGER.isDebugEnabled()) {
            String WHERE = CLASS_NAME + '.' + methodName;
            LOGGER.debug(WHERE + ": " + "channel=" + context.channel());
        }
    }

    @Override
    public void onInboundRead(final ChannelHandlerContext context, final ByteBuf inboundBuf) throws Exception {
        final String METHOD = "onInboundRead(ChannelHandlerContext, ByteBuf)";
        debug(METHOD, context);

        // Inbound request bytes are recorded unchanged, with no decoding.
        mRecorder.getInboundTrafficRecorder().record(inboundBuf);
    }

    @Override
    public boolean onOutboundWrite(ChannelHandlerContext context, ByteBuf outboundBuf) throws Exception {
        final String METHOD = "onOutboundWrite(ChannelHandlerContext, ByteBuf)";

        debug(METHOD, context);

        // Record a copy so that the original buffer is written out untouched
        ByteBuf clonedByteBuf = outboundBuf.copy();
        _recordOutboundTraffic(clonedByteBuf);
        // False leaves the original buffer to be written on unchanged by the caller.
        return false;
    }

    private void _recordOutboundTraffic(ByteBuf clonedByteBuf) throws Exception {
        final String METHOD = "_recordOutboundTraffic(ByteBuf)";
        final String WHERE = CLASS_NAME + '.' + METHOD;

        // Write the outbound bytes into the inbound embedded channel for decoding
        if (mInboundEmbeddedChannel.isActive()) {
            // Once the embedded channel is inactive, new bytes are dropped, but messages already
            // queued are still drained below.
            mInboundEmbeddedChannel.writeInbound(clonedByteBuf);
            mInboundEmbeddedChannel.flush();
        }

        // Read chunks converted to messages from the inbound embedded channel as
        // they become available
        Charset charset = DFLT_CHARSET;
        // A single write may yield zero, one or several messages; a partial response yields none
        // until more bytes arrive.
        while (mInboundEmbeddedChannel.inboundMessages().size() > 0) {
            // Get the next message
            Object msgObj = mInboundEmbeddedChannel.readInbound();
            mChunkCount++;

            // If the current message is an HTTP Response, check it for a "content-encoding" header.
            if (msgObj instanceof HttpResponse) {
                HttpResponse response = (HttpResponse) msgObj;
                if (LOGGER.isDebugEnabled()) {
                    // The charset only matters for debug logging, so it is looked up only when
                    // debug is on.
                    charset = HttpUtil.getCharset(response, DFLT_CHARSET);
                }

                // Restore the "Content-Encoding" header saved before the
                // decompression and remove the "Transfer-Encoding" header
                HttpHeaders headers = response.headers();

                String contentEnc = mInboundEmbeddedChannel.attr(ATTR_KEY_CONTENT_ENCODING_HEADER).getAndSet(null);
                if (contentEnc != null) {
                    // Puts back the original encoding name even though the recorded body is
                    // decompressed.
                    headers.set(Http1Header.CONTENT_ENCODING.toString(), contentEnc);
                }

                // The re-encoded body is written as the decoder emitted it, so the original
                // chunked framing header would no longer match.
                headers.remove(Http1Header.TRANSFER_ENCODING.toString());
            }

            // Push it for output encoding back to bytes
            mOutboundEmbeddedChannel.writeOutbound(msgObj);
            mOutboundEmbeddedChannel.flush();

            // Read all output encoded bytes that became available
            // and record those
            while (mOutboundEmbeddedChannel.outboundMessages().size() > 0) {
                // Get the next encoded ByteBuf
                ByteBuf encodedBuf = mOutboundEmbeddedChannel.readOutbound();
                if (encodedBuf != null) {
                    if (LOGGER.isDebugEnabled()) {
                        String chunkText = encodedBuf.toString(charset);
                        LOGGER.debug(WHERE + ": "
                            + "chunk #" + mChunkCount + " follows on new line:" + '\n' + chunkText);
                    }
                    // Record / persist it
                    mRecorder.getOutboundTrafficRecorder()
                            .record(encodedBuf);
                    encodedBuf.release();
                }
            }
        }
    }

    @Override
    public void init(ChannelHandlerContext context) throws Exception {
        final String METHOD = "init(ChannelHandlerContext)";
        debug(METHOD, context);
    }

    @Override
    public void done(ChannelHandlerContext context) throws Exception {
        final String METHOD = "done(ChannelHandlerContext)";
        debug(METHOD, context);
        // Stops the shared recorder; called once the exchange is finished.
        mRecorder.stop();
        // Then releases what the embedded channels still hold
        mInboundEmbeddedChannel.finishAndReleaseAll();
        mOutboundEmbeddedChannel.finishAndReleaseAll();
    }

    @Override
    public void onInboundStart(ChannelHandlerContext context) throws Exception {
        final String METHOD = "onInboundStart(ChannelHandlerContext)";
        debug(METHOD, context);
        // Recorder initialization happens at the start of inbound traffic, before any record call.
        mRecorder.init();
    }

    @Override
    public void onInboundEnd(ChannelHandlerContext context) throws Exception {
        final String METHOD = "onInboundEnd(ChannelHandlerContext)";
        debug(METHOD, context);
        mRecorder.getInboundTrafficRecorder().flush();
    }

    @Override
    public void onOutboundStart(ChannelHandlerContext context) throws Exception {
        final String METHOD = "onOutboundStart(ChannelHandlerContext)";
        debug(METHOD, context);
    }

    @Override
    public void onOutboundWriteFlush(ChannelHandlerContext context) throws Exception {
        final String METHOD = "onOutboundWriteFlush(ChannelHandlerContext)";
        debug(METHOD, context);
        mRecorder.getOutboundTrafficRecorder().flush();
    }

    @Override
    public void onOutboundEnd(ChannelHandlerContext context) throws Exception {
        final String METHOD = "onOutboundEnd(ChannelHandlerContext)";
        debug(METHOD, context);
        mRecorder.getOutboundTrafficRecorder().flush();
    }
}
