package com.braberix.http.netty;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.dom.DomUtils;
import com.braberix.http.dom.HttpInputStreamToDomParser;
import com.braberix.netty.BArrayToByteBufDecoder;

import io.netty.channel.ChannelHandler;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.CodecException;
import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.w3c.dom.Document;

/**
 * Parses an HTTP request from an InputStream into an API Simulator context representation (XML DOM).
 * <br/><br/>
 *
 * <strong>Dependencies:</strong><br/>
 * <ul>
 *     <li>Netty [http]</li>
 * </ul>
 * <br/>
 *
 * @see com.braberix.http.dom.HttpInputStreamToDomParser
 * @see com.braberix.http.netty.NettyFullHttpRequestToDomConverter
 */
public class NettyHttpInputStreamToDomParser implements HttpInputStreamToDomParser {
    // Constants
    private static final Class<?> CLASS = NettyHttpInputStreamToDomParser.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    // Default value for the size of read buffer
    public static final int DFLT_READ_BUFFER_SIZE = 10 * 1024;

    // Default value for the max content length of HTTP request body
    public static final int DFLT_MAX_CONTENT_LENGTH = 1024 * 1024;

    // Member vars
    private int mReadBufferSize = DFLT_READ_BUFFER_SIZE;
    private int mMaxContentLength = DFLT_MAX_CONTENT_LENGTH;


    /**
     * Constructor with default max content length. See {@code #DFLT_MAX_CONTENT_LENGTH}.
     */
    public NettyHttpInputStreamToDomParser() {
        this(DFLT_MAX_CONTENT_LENGTH);
    }

    /**
     * Constructor with configurable max content length.
     *
     * @param maxContentLength Max length of HTTP request body. The body with greater length will be
     *                         rejected during parsing.
     */
    public NettyHttpInputStreamToDomParser(int maxContentLength) {
        // A zero or negative limit falls back to the default, so the aggregator below is never
        // built with a non-positive maximum; the setter further down has no such check.
        mMaxContentLength = maxContentLength > 0? maxContentLength : DFLT_MAX_CONTENT_LENGTH;
    }

    /**
     * Get current size of InputStream read buffer.
     *
     * @return Current size of read buffer
     */
    public int getReadBufferSize() { return mReadBufferSize; }

    /**
     * Set the size of InputStream read buffer.
     *
     * @param mReadBufferSize Size of read buffer (in bytes)
     */
    public void setReadBufferSize(int mReadBufferSize) {
        // Non-positive sizes are ignored and the previous value stays, since the read buffer array
        // must have at least one byte for the read loop to make progress.
        if(mReadBufferSize > 0) this.mReadBufferSize = mReadBufferSize;
    }

    /**
     * Get max content length setting. The length defines the max size of HTTP request body.
     * Greater size of the body causes rejection of parsing and {@code IOException}
     * with specific message is thrown.
     *
     * @return Max content length
     */
    @Override
    public int getMaxContentLength() { return mMaxContentLength; }

    /**
     * Set max content length for HTTP request body.
     *
     * @param maxContentLength Max length of the body
     */
    @Override
    public void setMaxContentLength(int maxContentLength) { mMaxContentLength = maxContentLength; }

    /**
     * Parse a valid HTTP request from {@code InputStream} into XML DOM of the API Simulator context
     * representation.
     *
     * @param stream  InputStream with RAW HTTP 1.1 request with headers and plain text body.
     *
     * @return XML DOM of request converted into API Simulator context
     *
     * @exception IOException Any problem during parsing.
     */
    @Override
    public Document parse(InputStream stream) throws EOFException, IOException {
        final String logPrefix = CLASS_NAME+".parse(InputStream)";

        HttpRequestDecoder httpReqDecoder = new HttpRequestDecoder();
        // The second argument makes the aggregator close on an oversized body instead of passing a
        // partial request on, so an overlong body leaves no complete FullHttpRequest and the count
        // check below fails.
        HttpObjectAggregator httpAggregator = new HttpObjectAggregator(mMaxContentLength, true);
        // Order matters: raw byte arrays must become ByteBufs before the HTTP decoder sees them,
        // and the aggregator must follow the decoder to merge its parts into one FullHttpRequest.
        ChannelHandler[] channelHandlers = { new BArrayToByteBufDecoder(), httpReqDecoder, httpAggregator };
        EmbeddedChannel embeddedChannel = null;

        Document document = null;
        try {
            // Create embedded Netty Channel
            embeddedChannel = new EmbeddedChannel(channelHandlers);

            StringBuilder debugContent = new StringBuilder();

            int bytesRead = 0;
            byte[] readBuffer = new byte[mReadBufferSize];
            // The stream is read until end of input, so a caller stream that never ends blocks
            // this method; each chunk is pushed through the pipeline as it arrives.
            while((bytesRead = stream.read(readBuffer)) != -1) {
                // ISO-8859-1 maps every byte to one char, so the debug copy never fails on
                // arbitrary bytes, though non-Latin-1 text shows garbled.
                if (LOGGER.isDebugEnabled()) debugContent.append(
                        new String(readBuffer, 0, bytesRead, "ISO-8859-1"));
                // Stream the data down the Netty Channel
                byte[] data = new byte[bytesRead];
                // Only the filled part of the buffer is copied, because the buffer is reused and a
                // short read leaves stale bytes past bytesRead; for example a 10240-byte buffer
                // with a 300-byte read sends exactly 300 bytes.
                System.arraycopy(readBuffer, 0, data, 0, bytesRead);
                embeddedChannel.writeInbound(data);
                embeddedChannel.flush();
            }

            if(LOGGER.isDebugEnabled()) LOGGER.debug(logPrefix+": raw http input=\n"+debugContent.toString());

            // Check result of stream processing
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(logPrefix + ": " + "result inboundMessages.size=" + embeddedChannel.inboundMessages().size());
            }

            int expectedDecodedReqCount = 1;
            // Zero means the request was incomplete or rejected by the aggregator; more than one
            // means the stream held several pipelined requests, and both are treated as failure.
            int actualDecodedReqCount = embeddedChannel.inboundMessages().size();

            // E N S U R E   C O M P L E T E L Y   &   S U C C E S S F U L   P A R S I N G
            if(actualDecodedReqCount != expectedDecodedReqCount) {
                String reason = "expected "+expectedDecodedReqCount+" decoded http request but got "+actualDecodedReqCount;
                LOGGER.error(logPrefix+": "+reason);
                throw new IOException("HTTP Request parsing failed - "+reason);
            }

            // The aggregator is the last handler, so the single inbound message is expected to be
            // a FullHttpRequest.
            FullHttpRequest nettyHttpRequest = embeddedChannel.readInbound();
            DecoderResult decoderResult = nettyHttpRequest.decoderResult();

            // A request can be emitted despite malformed input; the decoder then marks it failed
            // instead of throwing, so this check is required.
            if(false == decoderResult.isSuccess()) {
                String cause = decoderResult.cause().getMessage();
                String reason = "HTTP decoder reported unsuccessful parsing - "+cause;
                LOGGER.error(logPrefix+": "+reason);
                nettyHttpRequest.release();
                throw new IOException("HTTP Request parsing failed - "+cause);
            }

            // C O N V E R T   to   D O M
            try {
                document = new NettyFullHttpRequestToDomConverter().convert(nettyHttpRequest);
            } finally {
                // Release the Netty request to free up resources, also when the conversion fails
                nettyHttpRequest.release();
            }

            if(LOGGER.isDebugEnabled()) {
                StringWriter strWriter = new StringWriter();
                DomUtils.printDocument(document, strWriter);
                LOGGER.debug(logPrefix+": "+"document=\n"+strWriter.toString());
            }
        } finally {
            // Runs on every exit, including the exceptions above, so buffers still held by the
            // channel get released.
            cleanupEmbeddedChannel(embeddedChannel);
        }

        return document;
    }

    private void cleanupEmbeddedChannel(EmbeddedChannel embeddedChannel) throws IOException {
        if (embeddedChannel != null) {
            // Releases the messages still held by the channel. It throws when the stream ended
            // inside a request body (the aggregator's PrematureChannelClosureException).
            try {
                embeddedChannel.finishAndReleaseAll();
            } catch (CodecException e) {
                throw new IOException("HTTP Request parsing failed - " + e.getMessage(), e);
            }
            embeddedChannel = null;
        }
    }
}
