package com.braberix.simulation;

/**
 * One step of a {@link Simulation}, run against the request's {@link SimulationContext}.
 */
public abstract class SimulationStepBase {

    /**
     * The public entry point; subclasses put their work in doExecute().
     */
    public void execute( SimulationContext simCtx ) throws SimulationException {
        doExecute( simCtx );
    }

    protected abstract void doExecute( SimulationContext simCtx ) throws SimulationException;

}
