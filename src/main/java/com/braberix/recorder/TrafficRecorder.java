package com.braberix.recorder;

import java.io.IOException;

/**
 * Records the traffic of one direction of an exchange.
 *
 * @param <T> type of the traffic units recorded
 */
public interface TrafficRecorder<T> {

    /**
     * Records a copy of the given unit; the unit itself is left untouched.
     */
    void record(T traffic) throws IOException;

    /**
     * Kept apart from record(), so a recorder may hold units until it is flushed.
     */
    void flush() throws IOException;
}
