/*
 * Turns each change in the direction of ByteBuf traffic into phase callbacks: a read after a write
 * ends the outbound phase and starts an inbound one, and a write after a read does the reverse.
 * Going inactive ends whichever phase is open. mPhase is the only state these paths share.
 * Callback failures are logged and swallowed, so traffic still moves on.
 */
package com.braberix.netty;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

/**
 * Reports the inbound (request) and outbound (response) phases of the ByteBuf traffic of a
 * server channel to a {@link ServerExchangeCallbackSupport}. Other messages pass through.
 * Not sharable: it keeps the phase of its channel.
 */
public class ServerExchangeChannelHandler extends ChannelDuplexHandler {

    // Class info
    private static final Class<?> CLASS = ServerExchangeChannelHandler.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger( CLASS );

    /**
     * NONE holds before the first ByteBuf and after endPhase; IN and OUT mark an open phase.
     */
    private enum Phase { NONE, IN, OUT }

    private final ServerExchangeCallbackSupport mCallback;
    private Phase mPhase = Phase.NONE;


    public ServerExchangeChannelHandler( ServerExchangeCallbackSupport callback ) {
        mCallback = callback;
    }

    @Override
    public void handlerAdded( ChannelHandlerContext ctx ) throws Exception {
        try {
            mCallback.init( ctx );
        } catch( Exception e ) {
            logError( "handlerAdded", e );
        }
    }

    @Override
    public void channelRead( ChannelHandlerContext ctx, Object msg ) throws Exception {
        if( msg instanceof ByteBuf ) {
            try {
                // Only the first ByteBuf of a run opens a phase: reads A and B, then write C, give
                // onInboundStart once and onInboundRead twice, then onInboundEnd and
                // onOutboundStart before C is written.
                if( mPhase != Phase.IN ) {
                    endPhase( ctx );
                    mCallback.onInboundStart( ctx );
                    mPhase = Phase.IN;
                }
                mCallback.onInboundRead( ctx, (ByteBuf) msg );
            } catch( Exception e ) {
                logError( "channelRead", e );
            }
        }
        // Passed on whether or not a callback threw, and for every message type.
        ctx.fireChannelRead( msg );
    }

    @Override
    public void write( ChannelHandlerContext ctx, Object msg, ChannelPromise promise ) throws Exception {
        boolean written = false;
        if( msg instanceof ByteBuf ) {
            try {
                if( mPhase != Phase.OUT ) {
                    endPhase( ctx );
                    mCallback.onOutboundStart( ctx );
                    mPhase = Phase.OUT;
                }
                written = mCallback.onOutboundWrite( ctx, (ByteBuf) msg );
            } catch( Exception e ) {
                logError( "write", e );
            }
        }
        // A true from the callback drops the original write and its promise here; a thrown
        // exception leaves written false, so the buffer goes out unchanged.
        if( !written ) ctx.write( msg, promise );
    }

    @Override
    public void flush( ChannelHandlerContext ctx ) throws Exception {
        // Flushes outside an outbound phase skip the callback but are still passed on.
        if( mPhase == Phase.OUT ) {
            try {
                mCallback.onOutboundWriteFlush( ctx );
            } catch( Exception e ) {
                logError( "flush", e );
            }
        }
        ctx.flush();
    }

    @Override
    public void channelInactive( ChannelHandlerContext ctx ) throws Exception {
        try {
            endPhase( ctx );
            // Netty fires channelInactive once per channel, so done is called once
            mCallback.done( ctx );
        } catch( Exception e ) {
            logError( "channelInactive", e );
        }
        ctx.fireChannelInactive();
    }

    /**
     * Ends the open phase, if any.
     */
    private void endPhase( ChannelHandlerContext ctx ) throws Exception {
        // The phase is reset before the end callback runs, so a throwing callback still leaves it
        // closed and the next ByteBuf opens a fresh phase.
        Phase phase = mPhase;
        mPhase = Phase.NONE;
        if( phase == Phase.IN ) mCallback.onInboundEnd( ctx );
        else if( phase == Phase.OUT ) mCallback.onOutboundEnd( ctx );
    }

    private static void logError( String methodName, Exception e ) {
        LOGGER.error( CLASS_NAME +'.'+ methodName +"(): exchange callback failed: "+ e, e );
    }
}
