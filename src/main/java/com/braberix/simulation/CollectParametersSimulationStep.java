package com.braberix.simulation;

import com.braberix.config.AppConfig;
import com.braberix.context.SimAttribute;
import com.braberix.parms.ParametersProcessor;
import com.braberix.spring.config.SpringParametersCollectorFactory;

/**
 * Runs the matched simlet's parameters collector, if it has one, which puts the parameter values
 * under {@link SimAttribute#PARAMETERS}.
 */
public class CollectParametersSimulationStep extends SimulationStepBase {

    @Override
    protected void doExecute( SimulationContext simCtx ) throws SimulationException {
        // Put by MatchInputSimulationStep, so this step must run after it.
        AppConfig simletCfg = simCtx.get( SimAttribute.SIMLET_CONFIG, AppConfig.class );
        ParametersProcessor collector =
            SpringParametersCollectorFactory.getInstance().getParametersCollector( simletCfg );
        // A simlet without a collector leaves PARAMETERS unset.
        if( collector != null ) collector.process( simCtx );
    }

}
