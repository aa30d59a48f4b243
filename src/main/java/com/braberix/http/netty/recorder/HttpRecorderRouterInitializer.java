package com.braberix.http.netty.recorder;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.common.type.Builder;
import com.braberix.http.Http1Header;
import com.braberix.http.netty.HttpProxyUtils;
import com.braberix.http.netty.HttpRequestProxyFrontendHandler;
import com.braberix.http.netty.NettyHttpResponseSender;
import com.braberix.recorder.BidirectionalTrafficRecorder;
import com.braberix.recorder.BidirectionalTrafficRecorderFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * Forwards every request to one fixed destination and adds TLS handling when the first bytes of
 * the connection look encrypted.
 */
public class HttpRecorderRouterInitializer
    extends HttpRecorderInitializerBase {

  // ======================================
  // Class-wide members
  // ======================================

  private static final Class CLASS = HttpRecorderRouterInitializer.class;
  private static final String CLASS_NAME = CLASS.getName();

  private static final Logger LOGGER = LoggerFactory.getLogger(CLASS_NAME);


  // ======================================
  // Member Variables
  // ======================================

  private final InetSocketAddress mDestination;

  // ==============================================
  // Constructor
  // ==============================================

  public HttpRecorderRouterInitializer(
      InetSocketAddress destination,
      BidirectionalTrafficRecorderFactory<ByteBuf> recorderFactory) {

    super(recorderFactory);

    final String LOC = CLASS_NAME +
        ".HttpRecorderRouterInitializer(InetSocketAddress, BidirectionalTrafficRecorderFactory<ByteBuf>)";

    if (destination == null) {
      throw new IllegalArgumentException(LOC + ": " +
          "null for destination argument");
    }
    mDestination = destination;
  }


  // ==============================================
  // ByteToMessageDecoder Overrides
  // ==============================================

  @Override
  protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out)
      throws Exception {

    final String LOC = CLASS_NAME + ".decode(ChannelHandlerContext, ByteBuf, List<Object>)";

    // SslHandler.isEncrypted needs at least five bytes, the size of a TLS record header. Shorter
    // input stays buffered until more arrives.
    if (in.readableBytes() < 5) {
      return;
    }

    //
    // Look for TLS/SSL and, if it's detected, add TLS/SSL handler
    //

    boolean useTls = SslHandler.isEncrypted(in);

    if (useTls) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(LOC + ": TLS/SSL detected. Adding TLS/SSL handler");
      }
      Builder<ChannelHandler> tlsHandlerBuilder = getTlsHandlerBuilder();
      // A TLS builder is optional at construction but required once encrypted traffic arrives. The
      // bytes are dropped and the channel closed; the failure surfaces as an exception from decode.
      if (tlsHandlerBuilder == null) {
        ctx.close();
        in.skipBytes(in.readableBytes());
        throw new IllegalStateException(LOC + ": " +
            "Detected TLS/SSL traffic but non-null TLS/SSL Handler Builder is not set." +
            " Was the setter called with a non-null argument?"
        );
      }
      ChannelHandler sslHandler = tlsHandlerBuilder.build();
      // Added before the recorder and decoder, so both see decrypted bytes.
      // HttpRecorderDirectProxyInitializer looks for a handler under this name to decide on TLS.
      ctx.pipeline().addLast("TLS", sslHandler);
    } else if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(LOC + ": didn't detect TLS/SSL");
    }

    _initPipeline(ctx, useTls);
  }


  // ======================================
  // Private
  // ======================================

  private void _initPipeline(
      ChannelHandlerContext ctx,
      boolean useTls)
      throws Exception {

    final String LOC = CLASS_NAME + "._initPipeline(ChannelHandlerContext, boolean useTls)";

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(LOC + ": useTls=" + useTls);
    }

    ChannelPipeline p = ctx.pipeline();

    // Create traffic recorder
    BidirectionalTrafficRecorder recorder =
        getRecorderFactory().getTrafficRecorder();

    // Add traffic recorder
    p.addLast("traffic-recorder", new HttpServerExchangeRecorderHandler(recorder));

    // Add HTTP request decoder
    p.addLast("decoder", new HttpRequestDecoder());

    // Runs for every decoded message on the channel. HTTP content parts skip the request logic and
    // are only passed on.
    p.addLast("destAddrReplacer", new SimpleChannelInboundHandler<Object>() {

      @Override
      protected void channelRead0(ChannelHandlerContext ctx, Object msg)
          throws Exception {

        final String LOC = CLASS_NAME + "$destAddrReplacer" +
            ".channelRead0(ChannelHandlerContext, Object msg)";

        if (msg == null) {
          return;
        } else if (msg instanceof HttpRequest) {
          HttpRequest request = (HttpRequest) msg;
          // If HTTP decoder could not parse the request, it sets the result to failure.
          DecoderResult decoderResult = request.decoderResult();
          if (!decoderResult.isSuccess()) {
            String errorMsg = "HTTP Request decoder reported unsuccessful parsing";
            LOGGER.error(LOC + ": " + errorMsg);
            NettyHttpResponseSender.sendRaw(ctx, HttpResponseStatus.BAD_REQUEST, errorMsg);
            return;
          }
          if (HttpUtil.isKeepAlive(request)) {
            // Set Connection: close.
            request.headers().set(Http1Header.CONNECTION.toString(), HttpHeaderValues.CLOSE);
          }

          /*
           * Replace destination address w/ the host specified in call to the router.
           * Also, replace a missing port w/ a port appropriate for the protocol.
           */
          int destPort = mDestination.getPort();
          // Port 0 means none was given, so 443 is used with TLS and 80 without. For example, host
          // "h" with port 0 over TLS becomes h:443.
          if (destPort == 0) {
            destPort = useTls ? HttpProxyUtils.DFLT_HTTPS_PORT : HttpProxyUtils.DFLT_HTTP_PORT;
          }
          String destHost = mDestination.getHostString();
          InetSocketAddress destAddr = new InetSocketAddress(destHost, destPort);

          // Port 443 alone does not turn on TLS. Only TLS detected on the incoming connection
          // does.
          if (LOGGER.isWarnEnabled() && destPort == HttpProxyUtils.DFLT_HTTPS_PORT && !useTls) {
            LOGGER.warn(LOC + ": " +
                "destination port is " + destPort + " for host " + destHost +
                " but won't use TLS/SSL to connect" +
                " because it wasn't detected in the call to the router"
            );
          }

          // The request is updated with the fixed destination host and port before it is
          // forwarded.
          HttpProxyUtils.replaceDestinationAddress(request, destHost, destPort);

          // Add HTTP handler that forwards requests/responses to the backend, after this handler,
          // so the message fired below reaches it; a later request on the connection goes to the
          // one already added.
          if (p.get("httpProxyFrontend") == null) {
            HttpRequestProxyFrontendHandler h = new HttpRequestProxyFrontendHandler(destAddr, useTls);
            h.setProxyFactory(getProxyFactory());
            p.addLast("httpProxyFrontend", h);
          }
        }
        // SimpleChannelInboundHandler releases the message after channelRead0, and the retain
        // keeps it valid for the next handler. Bad requests return early and go no further.
        ReferenceCountUtil.retain(msg);
        ctx.fireChannelRead(msg);
      }
    });

    // Remove handler that we're executing
    p.remove(this);
  }
}
