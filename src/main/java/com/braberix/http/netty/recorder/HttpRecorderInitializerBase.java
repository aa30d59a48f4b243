/*
 * Forms the base of the first handler on a recorder connection. It holds the settings that a
 * subclass's decode passes on when it rebuilds the pipeline. The recorder factory must be supplied
 * at construction, while the TLS handler builder and proxy factory are optional and may stay null.
 * channelActive requests the first read when auto-read is off, so decode can see the opening
 * bytes.
 */
package com.braberix.http.netty.recorder;

import com.braberix.common.type.Builder;
import com.braberix.proxy.NetworkProxyFactory;
import com.braberix.recorder.BidirectionalTrafficRecorderFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.proxy.ProxyHandler;

import java.util.List;

public abstract class HttpRecorderInitializerBase
    extends ByteToMessageDecoder {

  private static final Class CLASS = HttpRecorderInitializerBase.class;
  private static final String CLASS_NAME = CLASS.getName();

  /**
   * Optional; null until setTlsHandlerBuilder is called with a value.
   */
  private Builder<ChannelHandler> mTlsHandlerBuilder = null;
  /**
   * Optional; passed on as is to the forwarding handlers, null included.
   */
  private NetworkProxyFactory<ProxyHandler> mProxyFactory = null;
  private BidirectionalTrafficRecorderFactory<ByteBuf> mRecorderFactory = null;

  // ==============================================
  // Constructor
  // ==============================================

  public HttpRecorderInitializerBase(
      BidirectionalTrafficRecorderFactory<ByteBuf> recorderFactory) {

    final String LOC = CLASS_NAME +
        ".HttpRecorderInitializerBase(BidirectionalTrafficRecorderFactory<ByteBuf>)";

    // Rejecting null here means getRecorderFactory never returns null for any instance.
    if (recorderFactory == null) {
      throw new IllegalArgumentException(LOC + ": " +
          "null for recorder factory argument");
    }
    mRecorderFactory = recorderFactory;
  }


  // ==============================================
  // Getters and Setters
  // ==============================================

  public Builder<ChannelHandler> getTlsHandlerBuilder() { return mTlsHandlerBuilder; }

  public void setTlsHandlerBuilder(Builder<ChannelHandler> builder) {
    mTlsHandlerBuilder = builder;
  }

  public NetworkProxyFactory<ProxyHandler> getProxyFactory() { return mProxyFactory; }

  public void setProxyFactory(NetworkProxyFactory<ProxyHandler> factory) {
    mProxyFactory = factory;
  }

  public BidirectionalTrafficRecorderFactory<ByteBuf> getRecorderFactory() {
    return mRecorderFactory;
  }


  // ==============================================
  // Subclass Hook Methods
  // ==============================================

  @Override
  protected abstract void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out)
      throws Exception;


  // ==============================================
  // ByteToMessageDecoder Overrides
  // ==============================================

  @Override
  public void channelActive(ChannelHandlerContext ctx)
      throws Exception {

    // Request the first read when auto-read is off
    if (!ctx.channel().config().isAutoRead()) {
      // With auto-read off, no bytes arrive unless read is requested, and decode would never run.
      ctx.read();
    }
  }
}
