/*
 * Builds a raw HTTP/1.1 response byte by byte in a ByteBuf and hands it to ChannelUtils.output.
 * The full send method writes, in order, the status line, a Date header, an optional Content-Type,
 * Content-Length, an optional Connection: keep-alive, a blank line and the UTF-8 body. Each other
 * overload and both sendRaw methods only fill in defaults and delegate to it. The only state
 * shared across calls is the constant CRLF.
 */
package com.braberix.http.netty;

import com.braberix.http.Http1Header;
import com.braberix.netty.ChannelUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.DateFormatter;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.CharsetUtil;

import java.util.Date;

public class NettyHttpResponseSender {

    private static final byte[] CRLF = new byte[]{(byte)'\r', (byte)'\n'};

    /**
     * Writes one "Name: value" line ending in CRLF, encoding both parts as US-ASCII, so characters
     * outside that set are not written as given.
     */
    private static void writeHeader(ByteBuf byteBuf, String headerName, String headerValue) {
        byteBuf.writeCharSequence(headerName, CharsetUtil.US_ASCII);
        byteBuf.writeByte((byte)':');
        byteBuf.writeByte((byte)' ');
        byteBuf.writeCharSequence(headerValue, CharsetUtil.US_ASCII);
        byteBuf.writeBytes(CRLF);
        }

    public static void send(final ChannelHandlerContext ctx, final HttpResponseStatus httpResponseStatus,
                            final String textContent, String contentType, final boolean keepAlive,
                            final boolean closeConnectionAfterSend) {

        // Do nothing if the channel has already been closed
        if(!ctx.channel().isActive()) {
            // A closed channel gets no response, and no buffer is allocated.
            return;
        };

        // 256 is only the initial capacity; the buffer grows as headers and body are appended.
        ByteBuf byteBuf = Unpooled.buffer(256);

        byteBuf.writeCharSequence(HttpVersion.HTTP_1_1.toString(), CharsetUtil.US_ASCII);
        byteBuf.writeByte((byte)' ');
        // For example, status 404 produces the line "HTTP/1.1 404 Not Found" followed by CRLF.
        byteBuf.writeCharSequence(String.valueOf(httpResponseStatus.code()), CharsetUtil.US_ASCII);
        byteBuf.writeByte((byte)' ');
        byteBuf.writeCharSequence(httpResponseStatus.reasonPhrase(), CharsetUtil.US_ASCII);
        byteBuf.writeBytes(CRLF);

        final String dateValue = DateFormatter.format( new Date() );
        writeHeader(byteBuf, Http1Header.DATE.toString(), dateValue);

        // Set Content-Type if there's text content
        if(textContent != null && textContent.length() > 0) {
            // Set default Content-Type in none is passed explicitly
            if(contentType == null) contentType = HttpHeaderValues.TEXT_PLAIN.toString();
            // Content-Type is written only for non-empty text, so a null or empty body gets none
            // even when a content type is passed.
            writeHeader(byteBuf, Http1Header.CONTENT_TYPE.toString(), contentType);
        }

        // Content-Length
        final byte[] content = (textContent != null)? textContent.getBytes(CharsetUtil.UTF_8) : new byte[0];
        // The length counts UTF-8 bytes, not characters: a body of "é" gives 2, and null text
        // gives 0.
        writeHeader(byteBuf, Http1Header.CONTENT_LENGTH.toString(), content.length+"");

        // Set Connection:Keep-Alive if requested
        if(keepAlive) {
            // When keepAlive is false, no Connection header is written at all.
            writeHeader(byteBuf, Http1Header.CONNECTION.toString(), HttpHeaderValues.KEEP_ALIVE.toString());
        }

        // This indicates the end of response headers
        byteBuf.writeBytes(CRLF);

        byteBuf.writeBytes(content);

        // Whether the connection closes depends only on closeConnectionAfterSend, which is set
        // independently of the keepAlive header flag.
        ChannelUtils.output(ctx, byteBuf, true,
                closeConnectionAfterSend);
    }

    public static void send(final ChannelHandlerContext ctx, final HttpResponseStatus httpResponseStatus,
                           final boolean keepAlive) {
        // No body is sent, so the content type is never written; the connection closes exactly
        // when keep-alive is not requested.
        send(ctx, httpResponseStatus,
                null/*no text content*/, "text/plain"/*content type*/, keepAlive, !keepAlive);
    }

    public static void send(final ChannelHandlerContext ctx, final HttpResponseStatus httpResponseStatus,
                            final String textContent) {
        // Always sends without keep-alive and closes the connection afterwards.
        send(ctx, httpResponseStatus, textContent, "text/plain", false, true);
    }

    public static void send(final ChannelHandlerContext ctx, final HttpResponseStatus httpResponseStatus,
                            final String textContent, final boolean keepAlive) {
        send(ctx, httpResponseStatus, textContent, "text/plain"/*content type*/, keepAlive, !keepAlive);
    }

    /**
     * Behaves the same as the three-argument send and adds nothing.
     */
    public static void sendRaw(final ChannelHandlerContext ctx, final HttpResponseStatus httpResponseStatus,
                               final String textContent) {
        send(ctx, httpResponseStatus, textContent);
    }

    public static void sendRaw(final ChannelHandlerContext ctx, final HttpResponseStatus httpResponseStatus,
                               final boolean keepAlive) {
        send(ctx, httpResponseStatus, keepAlive);
    }

    private NettyHttpResponseSender() { /* utility class */ }
}
