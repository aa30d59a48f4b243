package com.braberix.http.netty;

import com.braberix.http.HttpResponse;
import com.braberix.io.BufferedOutputStreamAdapter;
import com.braberix.netty.BArrayToByteBufDecoder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpResponseDecoder;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.util.ReferenceCountUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

/**
 * An HttpResponse decoder which accepts streamed raw HTTP response output and decodes it into
 * an instance of {@code HttpResponse}.
 */
public class NettyHttpResponseStreamDecoder extends BufferedOutputStreamAdapter {
    // Constants
    private static final Class<?> CLASS = NettyHttpResponseStreamDecoder.class;
    private static final String CLASS_NAME = CLASS.getName();

    // Member vars
    private ByteArrayOutputStream mBodyOutputStream = new ByteArrayOutputStream(1024);

    private HttpResponse mDecodedHttpResponse = null;
    public HttpResponse response() { return mDecodedHttpResponse; }

    private HttpResponseDecoderConfig mDecoderConfig = null;
    private EmbeddedChannel mDecoderChannel = null;

    private boolean mHttpResponseProcessed = false;
    private boolean mLastHttpContentProcessed = false;


    /**
     * Constructor with default decoder in-memory buffer size.
     */
    public NettyHttpResponseStreamDecoder() {
        this(null, null);
    }

    /**
     * Constructor with configurable decoder size limits.
     *
     * @param config  Specific in-memory buffer size(s). If null a default one will be created.
     */
    public NettyHttpResponseStreamDecoder(HttpResponseDecoderConfig config) {
        this(config, null);
    }

    /**
     * Constructor with supplied HTTP response. This allows to avoid creation of an
     * additional object and use the one supplied by the caller.
     *
     * @param response  Supplied HTTP response. If null a default one will be created.
     */
    public NettyHttpResponseStreamDecoder(HttpResponse response) {
        this(null, response);
    }

    /**
     * Constructor with configurable decoder size limits and supplied HTTP response. This allows
     * to avoid creation of an additional object and use the one supplied by the caller.
     *
     * @param config  Specific in-memory buffer size(s). If null a default one will be created.
     * @param response  Supplied HTTP response. If null a default one will be created.
     */
    public NettyHttpResponseStreamDecoder(HttpResponseDecoderConfig config, HttpResponse response) {
        // The parent's write buffer defaults to 4096 bytes when no config is given.
        super((config != null)? config.getBufferSize() : HttpResponseDecoderConfig.DFLT_BUFFER_SIZE);
        if(config == null) mDecoderConfig = new HttpResponseDecoderConfig();
        else mDecoderConfig = config;
        mDecoderChannel = initDecoderChannel(mDecoderConfig);
        if(response == null) mDecodedHttpResponse = new HttpResponse();
        else mDecodedHttpResponse = response;
        // A sentinel status of -1 marks that no status line has been decoded yet; it stays if the
        // input never contains one.
        mDecodedHttpResponse.status(-1, "Unknown");
    }

    private EmbeddedChannel initDecoderChannel(HttpResponseDecoderConfig decoderConfig) {
        int maxInitialLineLength = decoderConfig.getResponseMaxInitialLineBytes();
        int maxHeaderSize = decoderConfig.getResponseMaxHeaderBytes();
        int maxChunkSize = decoderConfig.getResponseMaxChunkBytes();
        // Byte arrays written to the channel must become ByteBufs before the response decoder can
        // read them.
        ChannelHandler[] parsingChannelHandlers = new ChannelHandler[] {
                new BArrayToByteBufDecoder(),
                new HttpResponseDecoder(maxInitialLineLength, maxHeaderSize, maxChunkSize)
        };
        return new EmbeddedChannel(parsingChannelHandlers);
    }

    /**
     * Close the stream and process the response body, if present.
     *
     * @throws IOException  Any exception during processing.
     */
    @Override
    public void close() throws IOException {
        super.close();

        // If content parsing hasn't been completed inject LastHttpContent using empty
        // HttpContent instance.
        if(mHttpResponseProcessed && (false == mLastHttpContentProcessed)) {
            processResponsePart(LastHttpContent.EMPTY_LAST_CONTENT);
        }

        // Complete parsing
        if(mDecoderChannel != null) {
            // finish() signals end of input, which lets the decoder emit whatever it still holds;
            // queued messages are drained even when finish() reports none, in case content is
            // still pending.
            if (mDecoderChannel.finish() || (false == mLastHttpContentProcessed)) {
                processQueuedInboundMessages();
            }
            cleanup(mDecoderChannel);
            mDecoderChannel = null;
        }

        // Copy the decoded HTTP response body into the response object
        byte[] body = mBodyOutputStream.toByteArray();
        mDecodedHttpResponse.body(body);
    }

    private static void cleanup(EmbeddedChannel parsingChannel) {
        if (parsingChannel != null) {
            if(parsingChannel.finish()) {
                Object msg = null;
                // Only messages left after close's own draining reach this loop; each one is
                // released so its buffer is freed.
                while ((msg = parsingChannel.readInbound()) != null) {
                    ReferenceCountUtil.release(msg);
                }
            }
            parsingChannel = null;
        }
    }

    /**
     * Parse the raw HTTP data in the buffer and save the results temporarily in local data
     * members, which later are used to build an instance of the {@code HttpResponse} in {@code close}.
     *
     * @param bytes  Raw HTTP response.
     *
     * @throws IOException  Any exception during parsing.
     */
    @Override
    protected void doWrite(byte[] bytes) throws IOException {
        mDecoderChannel.writeInbound(bytes);
        mDecoderChannel.flush();
        // Parts are drained after every write so headers and body chunks are handled as soon as
        // they decode, not only at close.
        processQueuedInboundMessages();
    }

    /**
     * Retrieve the parsed parts of the response and process them.
     *
     * @throws IOException  Any exception during processing.
     */
    private void processQueuedInboundMessages() throws IOException {
        Queue<Object> inboundQueue = mDecoderChannel.inboundMessages();

        while(inboundQueue.size() > 0) {
            HttpObject decodedHttpPart = mDecoderChannel.readInbound();
            processResponsePart(decodedHttpPart);
            // The body was copied out, so the part's buffer is released
            ReferenceCountUtil.release(decodedHttpPart);
        }
    }

    private void processResponsePart(HttpObject decodedHttpPart) throws IOException {
        final String logPrefix = CLASS_NAME + ".processResponsePart(HttpObject)";
        DecoderResult decoderResult = decodedHttpPart.decoderResult();

        // The decoder signals malformed input through the result, not by throwing, so the failure
        // is rethrown here as an IOException.
        if(decoderResult.isFailure()) {
            String failReason = decoderResult.toString(); // more verbose than cause().toString()
            throw new IOException(logPrefix+": "+failReason);
        }

        // One part can be both a response head and content, as with a full response, so both
        // checks below may apply to the same object.
        if(decodedHttpPart instanceof io.netty.handler.codec.http.HttpResponse) {
            mHttpResponseProcessed = true;
            io.netty.handler.codec.http.HttpResponse nHttpResponse =
                    (io.netty.handler.codec.http.HttpResponse)decodedHttpPart;
            // Set status code and reason phrase
            HttpResponseStatus nHttpResponseStatus = nHttpResponse.status();
            int statusCode = nHttpResponseStatus.code();
            String reasonPhrase = nHttpResponseStatus.reasonPhrase();
            mDecodedHttpResponse.status(statusCode, reasonPhrase);
            // Set HTTP version
            String httpVersion = nHttpResponse.protocolVersion().text();
            mDecodedHttpResponse.httpVersion(httpVersion);
            // Add headers
            Iterator<Map.Entry<String,String>> headerIterator = nHttpResponse.headers().iteratorAsString();
            while(headerIterator.hasNext()) {
                Map.Entry<String,String> header = headerIterator.next();
                String headerName = header.getKey();
                String headerValue = header.getValue();
                // Every header entry is passed on, so repeated header names each get their own
                // call in order.
                mDecodedHttpResponse.header(headerName, headerValue);
            }
       }

       // Process response body, if necessary
       if(decodedHttpPart instanceof HttpContent) {
            if(decodedHttpPart instanceof LastHttpContent) {
                mLastHttpContentProcessed = true;
            }

            ByteBuf content = ((HttpContent)decodedHttpPart).content();
            int readableBytes = content.readableBytes();
            // Avoids an additional allocation of new byte[] and copying
            // Also note, this method does not change the reader index
            content.getBytes(0, mBodyOutputStream, readableBytes);
        }
    }
}
