/*
 * Records each connection's two byte streams to a pair of files. The factory hands out one
 * FileRecorder per call, whose inbound and outbound Side views write through that recorder into
 * slot 0 or 1. The files are opened by init, which the first write also calls, and closed by stop.
 * Every access to the streams is synchronized on the FileRecorder, so both directions may record
 * from different threads.
 */
package com.braberix.netty.recorder;

import com.braberix.recorder.BidirectionalTrafficRecorder;
import com.braberix.recorder.BidirectionalTrafficRecorderFactory;
import com.braberix.recorder.DfltRecorderFileSpecPair;
import com.braberix.recorder.TrafficRecorder;

import io.netty.buffer.ByteBuf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Gives per connection a recorder writing the inbound bytes to a request file and the outbound
 * bytes to a response file. The files are taken from the pair naming at the first
 * {@code init}, so a connection that sends nothing leaves no files.
 */
public class NettyBidirectionalTrafficFileRecorderFactory
    implements BidirectionalTrafficRecorderFactory<ByteBuf> {

    private final DfltRecorderFileSpecPair mFileSpecPair;

    public NettyBidirectionalTrafficFileRecorderFactory(DfltRecorderFileSpecPair fileSpecPair) {
        mFileSpecPair = fileSpecPair;
    }

    @Override
    public BidirectionalTrafficRecorder<ByteBuf> getTrafficRecorder() {
        // Each call returns a new recorder with its own streams; only the file-pair naming is
        // shared between recorders.
        return new FileRecorder(mFileSpecPair);
    }


    /**
     * One connection's recording: index 0 is the request file, 1 the response file.
     */
    private static final class FileRecorder implements BidirectionalTrafficRecorder<ByteBuf> {

        private final DfltRecorderFileSpecPair mFileSpecPair;
        private final OutputStream[] mOutputs = new OutputStream[2];
        private final TrafficRecorder<ByteBuf> mInbound = new Side(0);
        private final TrafficRecorder<ByteBuf> mOutbound = new Side(1);
        /**
         * Together these make init one-shot: once stopped, init no longer opens files, so a late
         * write records nothing.
         */
        private boolean mStarted = false;
        private boolean mStopped = false;

        FileRecorder(DfltRecorderFileSpecPair fileSpecPair) {
            mFileSpecPair = fileSpecPair;
        }

        @Override
        public synchronized void init() throws IOException {
            if (mStarted || mStopped) {
                return;
            }
            mStarted = true;
            // If opening the second file throws, the first stream stays in slot 0 and mStarted
            // stays true, so no retry happens and stop later closes that stream.
            File[] files = mFileSpecPair.nextPair();
            mOutputs[0] = new BufferedOutputStream(new FileOutputStream(files[0]));
            mOutputs[1] = new BufferedOutputStream(new FileOutputStream(files[1]));
        }

        @Override
        public synchronized void stop() throws IOException {
            if (mStopped) {
                return;
            }
            mStopped = true;
            // Both streams are closed even if the first close fails; both slots are nulled, and
            // only the last failure is rethrown.
            IOException failure = null;
            for (int i = 0; i < mOutputs.length; i++) {
                if (mOutputs[i] != null) {
                    try {
                        mOutputs[i].close();
                    } catch (IOException e) {
                        failure = e;
                    }
                    mOutputs[i] = null;
                }
            }
            if (failure != null) {
                throw failure;
            }
        }

        @Override
        public TrafficRecorder<ByteBuf> getInboundTrafficRecorder() { return mInbound; }

        @Override
        public TrafficRecorder<ByteBuf> getOutboundTrafficRecorder() { return mOutbound; }

        private synchronized void write(int index, ByteBuf buf) throws IOException {
            // Opens the files on the first write, so callers need not call init beforehand.
            init();
            // Nothing is recorded once stopped
            if (mOutputs[index] != null) {
                // Absolute get: the buffer's indexes and reference count stay as they are
                buf.getBytes(buf.readerIndex(), mOutputs[index], buf.readableBytes());
            }
        }

        private synchronized void flush(int index) throws IOException {
            // A flush before the first write or after stop does nothing, because the slot is still
            // or again null.
            if (mOutputs[index] != null) {
                mOutputs[index].flush();
            }
        }


        /**
         * One direction of the recording.
         */
        private final class Side implements TrafficRecorder<ByteBuf> {

            private final int mIndex;

            Side(int index) {
                mIndex = index;
            }

            @Override
            public void record(ByteBuf traffic) throws IOException {
                // Delegates to the outer recorder, so both sides share its lock and streams.
                write(mIndex, traffic);
            }

            @Override
            public void flush() throws IOException {
                FileRecorder.this.flush(mIndex);
            }
        }
    }
}
