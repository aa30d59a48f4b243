/*
 * Builds the pipeline for a plain proxied HTTP connection: a recorder handler, an HTTP request
 * decoder and an inline handler that inspects each decoded message. For a request the decoder
 * parsed, the inline handler forces Connection: close and derives the destination from the
 * request, using the default HTTP port when none is given. It answers 400 if that destination
 * matches the channel's local address. Otherwise it appends a forwarding frontend handler that
 * carries the proxy factory. Messages that are not rejected, requests and content alike, are
 * retained and passed down the pipeline.
 */
package com.braberix.http.netty.recorder;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.http.Http1Header;
import com.braberix.http.netty.HttpProxyUtils;
import com.braberix.http.netty.HttpRequestProxyFrontendHandler;
import com.braberix.http.netty.NettyHttpResponseSender;
import com.braberix.net.NetUtils;
import com.braberix.netty.ProxyFrontendHandler;
import com.braberix.netty.recorder.RecorderProxyInitializerBase;
import com.braberix.recorder.BidirectionalTrafficRecorder;
import com.braberix.recorder.BidirectionalTrafficRecorderFactory;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class HttpRecorderDirectProxyInitializer
    extends RecorderProxyInitializerBase {

  // ======================================
  // Class-wide members
  // ======================================

  private static final Class CLASS = HttpRecorderDirectProxyInitializer.class;
  private static final String CLASS_NAME = CLASS.getName();

  private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);


  // ==============================================
  // RecorderProxyInitializerBase implementation
  // ==============================================

  @Override
  public void init(ChannelHandlerContext ctx)
      throws Exception {

    final String LOC = CLASS_NAME + ".init(ChannelHandlerContext)";

    ChannelPipeline p = ctx.pipeline();

    // Create traffic recorder
    BidirectionalTrafficRecorderFactory recorderFactory = getTrafficRecorderFactory();
    // The factory must be set before init; HttpRecorderProxyInitializer sets it just before
    // calling init.
    if (recorderFactory == null) {
      throw new IllegalArgumentException(LOC + ": " +
          "recorder factory is null. Was the setter called with non-null argument?");
    }
    // A recorder is taken from the factory on each init call and is shared by nothing outside this
    // pipeline's recorder handler.
    BidirectionalTrafficRecorder recorder = recorderFactory.getTrafficRecorder();

    // Add traffic recorder
    p.addLast("traffic-recorder", new HttpServerExchangeRecorderHandler(recorder));

    // Add HTTP request decoder
    p.addLast("decoder", new HttpRequestDecoder());

    // Add destination address extractor and request filter
    p.addLast("destAddrExtractor", new SimpleChannelInboundHandler<Object>() {

      // Holds the destination of the most recent request on this connection, since one instance of
      // the handler serves one pipeline.
      private InetSocketAddress _destAddr = null;

      @Override
      protected void channelRead0(ChannelHandlerContext ctx, Object msg)
          throws Exception {

        final String LOC = CLASS_NAME + "$destAddrExtractor" +
            ".channelRead0(ChannelHandlerContext, Object msg)";

        if (msg == null) {
          return;
        } else if (msg instanceof HttpRequest) {
          HttpRequest request = (HttpRequest) msg;
          // If HTTP decoder could not parse the request, it sets the result to failure.
          DecoderResult decoderResult = request.decoderResult();
          // A failed parse is answered with 400 and the message is not forwarded;
          // SimpleChannelInboundHandler still releases it after channelRead0 returns.
          if (!decoderResult.isSuccess()) {
            String errorMsg = "HTTP Request decoder reported unsuccessful parsing";
            LOGGER.error(LOC + ": " + errorMsg);
            NettyHttpResponseSender.sendRaw(ctx, HttpResponseStatus.BAD_REQUEST, errorMsg);
            return;
          }
          // Rewriting keep-alive requests to Connection: close asks each side to end the
          // connection after one exchange.
          if (HttpUtil.isKeepAlive(request)) {
            // Set Connection: close.
            request.headers().set(Http1Header.CONNECTION.toString(), HttpHeaderValues.CLOSE);
          }
          _destAddr = HttpProxyUtils.extractDestinationAddress(request, HttpProxyUtils.DFLT_HTTP_PORT);
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(LOC + ": extracted request destination=" + _destAddr);
          }
          SocketAddress locAddr = ctx.channel().localAddress();
          if (NetUtils.isLocalAddressSame(locAddr, _destAddr)) {
            String errorMsg = "API Recorder detected an attempt to forward a request to itselft" +
                " at '" + _destAddr + "'." +
                " The attempt was aborted to prevent going into a loop.";
            LOGGER.error(LOC + ": " + errorMsg);
            NettyHttpResponseSender.sendRaw(ctx, HttpResponseStatus.BAD_REQUEST, errorMsg);
            return;
          }

          // TLS is assumed only when a handler named "TLS" is already in the pipeline, the name
          // HttpRecorderRouterInitializer uses.
          boolean useTls = p.get("TLS" ) != null;

          // Add HTTP handler that forwards requests/responses to the backend
          ProxyFrontendHandler h =
              new HttpRequestProxyFrontendHandler(_destAddr, useTls);
          h.setProxyFactory(getProxyFactory());
          // The handler goes at the end of the pipeline, after this handler, so the message fired
          // below reaches it; each parsed request adds another one.
          p.addLast(h);
        }
        // SimpleChannelInboundHandler releases msg once channelRead0 returns, so the retain keeps
        // it alive for the handlers after this one; non-request messages such as body content take
        // this path unchanged.
        ReferenceCountUtil.retain(msg);
        ctx.fireChannelRead(msg);
      }
    });
  }
}
