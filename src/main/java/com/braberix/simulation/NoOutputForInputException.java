package com.braberix.simulation;

/**
 * No simlet matched the input, so the simulation wrote no output.
 */
public class NoOutputForInputException extends SimulationException {

    /**
     * A subclass, so any catch of SimulationException also catches it.
     */
    public NoOutputForInputException( String message ) {
        super( message );
    }

}
