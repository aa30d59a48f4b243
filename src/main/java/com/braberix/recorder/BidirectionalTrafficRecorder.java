package com.braberix.recorder;

import java.io.IOException;

/**
 * Records both directions of one connection: inbound (requests) and outbound (responses).
 *
 * @param <T> type of the traffic units recorded
 */
public interface BidirectionalTrafficRecorder<T> {

    /**
     * Prepares the recording; may be called many times.
     */
    void init() throws IOException;

    /**
     * Flushes and closes the recording; may be called many times.
     */
    void stop() throws IOException;

    /**
     * Records the requests.
     */
    TrafficRecorder<T> getInboundTrafficRecorder();

    /**
     * Records the responses.
     */
    TrafficRecorder<T> getOutboundTrafficRecorder();
}
