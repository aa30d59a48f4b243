package com.braberix.simulation;

import com.braberix.simlet.SimletOutputStream;

import java.util.List;

/**
 * Runs its steps in order against a new {@link SimulationContext} per input. Stateless, so one
 * instance serves every channel.
 */
public class Simulation {

    // Steps
    private final List<? extends SimulationStepBase> mSteps;

    public Simulation( List<? extends SimulationStepBase> steps ) {
        mSteps = steps;
    }

    /**
     * Simulates the output for the given input into the given stream.
     * @param input raw input, e.g. a FullHttpRequest
     * @param out stream the output is written to
     * @throws NoOutputForInputException if no simlet matches the input
     */
    public void simulate( Object input, SimletOutputStream out ) throws SimulationException {
        // A new context per call keeps the attributes of one input from reaching another.
        SimulationContext simCtx = new SimulationContext( input, out );
        for( SimulationStepBase step : mSteps ) {
            // Steps run in list order; the first exception stops the rest.
            step.execute( simCtx );
        }
    }

}
