/*
 * Looks at the first five bytes of a new connection to choose how to build it. Bytes starting with
 * "CONNE" get the tunnel initializer, and any other bytes get the direct initializer. The chosen
 * initializer receives this decoder's settings and builds its handlers. This decoder then removes
 * itself.
 */
package com.braberix.http.netty.recorder;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.netty.recorder.RecorderProxyInitializerBase;
import com.braberix.recorder.BidirectionalTrafficRecorderFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;

public class HttpRecorderProxyInitializer
    extends HttpRecorderInitializerBase {

  // ======================================
  // Class-wide members
  // ======================================

  private static final Class CLASS = HttpRecorderProxyInitializer.class;
  private static final String CLASS_NAME = CLASS.getName();

  private static final Logger LOGGER = LoggerFactory.getLogger(CLASS_NAME);


  // ==============================================
  // Constructor
  // ==============================================

  public HttpRecorderProxyInitializer(BidirectionalTrafficRecorderFactory<ByteBuf> recorderFactory) {
    super(recorderFactory);
  }


  // ==============================================
  // ByteToMessageDecoder implementation
  // ==============================================

  @Override
  protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out)
      throws Exception {

    final String LOC = CLASS_NAME +
        ".decode(ChannelHandlerContext, ByteBuf in, List<Object> out)";

    // With fewer than five bytes nothing is consumed; ByteToMessageDecoder keeps them buffered and
    // calls decode again when more data arrives.
    if (in.readableBytes() < 5) {
      return;
    }

    // getUnsignedByte with an absolute index leaves readerIndex unchanged, so the bytes stay in
    // place for the HTTP decoder added later.
    short b0 = in.getUnsignedByte(in.readerIndex());
    short b1 = in.getUnsignedByte(in.readerIndex() + 1);
    short b2 = in.getUnsignedByte(in.readerIndex() + 2);
    short b3 = in.getUnsignedByte(in.readerIndex() + 3);
    short b4 = in.getUnsignedByte(in.readerIndex() + 4);

    RecorderProxyInitializerBase rpi;

    // Look for the start of the CONNECT method
    if (b0 == 'C' && b1 == 'O' && b2 == 'N' && b3 == 'N' && b4 == 'E') {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(LOC + ": HTTP CONNECT method detected" +
            " - initializing tunnel proxy");
      }
      rpi = new HttpRecorderTunnelProxyInitializer();
    } else {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(LOC + ": initializing direct proxy");
      }
      rpi = new HttpRecorderDirectProxyInitializer();
    }

    // These values must be copied before init, because init reads the recorder factory and builds
    // handlers from the proxy factory.
    rpi.setTrafficRecorderFactory(getRecorderFactory());
    rpi.setTlsHandlerBuilder(getTlsHandlerBuilder());
    rpi.setProxyFactory(getProxyFactory());
    rpi.init(ctx);

    // When ByteToMessageDecoder is removed, it passes its remaining buffered bytes on to the
    // handlers just added, so the request is not lost.
    ctx.pipeline().remove(this);
  }
}
