package com.braberix.recorder;

/**
 * Gives a new recorder per connection. Implementations must be thread-safe.
 *
 * @param <T> type of the traffic units recorded
 */
public interface BidirectionalTrafficRecorderFactory<T> {

    /**
     * Called once per connection; each call returns a recorder for that connection alone.
     */
    BidirectionalTrafficRecorder<T> getTrafficRecorder();
}
