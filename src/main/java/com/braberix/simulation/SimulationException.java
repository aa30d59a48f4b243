/*
 * Checked exception thrown by the steps and Simulation.simulate; the two-argument form keeps the
 * underlying cause.
 */
package com.braberix.simulation;

/**
 * A simulation step failed.
 */
public class SimulationException extends Exception {

    public SimulationException( String message ) {
        super( message );
    }

    public SimulationException( String message, Throwable cause ) {
        super( message, cause );
    }

}
