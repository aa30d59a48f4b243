package com.braberix.simulation;

import com.braberix.config.AppConfigFactory;
import com.braberix.context.SimAttribute;
import com.braberix.input.InputMatcherConfig;

/**
 * Matches the input against the simlets' input matchers and puts the matched simlet's AppConfig
 * under {@link SimAttribute#SIMLET_CONFIG}.
 */
public class MatchInputSimulationStep extends SimulationStepBase {

    // Class info
    private static final String CLASS_NAME = MatchInputSimulationStep.class.getName();

    private InputMatcherConfig mInputMatcherConfig = null;
    private AppConfigFactory mAppConfigFactory = null;

    /**
     * Both setters must be called before the first execution; doExecute() uses the two fields
     * without checks.
     */
    public void setInputMatcherConfig( InputMatcherConfig inputMatcherConfig ) {
        mInputMatcherConfig = inputMatcherConfig;
    }

    public void setAppConfigFactory( AppConfigFactory appConfigFactory ) {
        mAppConfigFactory = appConfigFactory;
    }

    /**
     * @throws NoOutputForInputException if no simlet matches, before any output is written
     */
    @Override
    protected void doExecute( SimulationContext simCtx ) throws SimulationException {
        // The matcher returns the matched simlet's name
        Object simletName = mInputMatcherConfig.getInputMatcher( mAppConfigFactory.getAppConfig() ).match( simCtx );
        // A null name means no match. The exception stops the simulation, so no later step runs.
        if( simletName == null ) {
            throw new NoOutputForInputException( CLASS_NAME +".doExecute(SimulationContext): "
                                                 +"no simlet matches the input" );
        }
        // The name is looked up as a string, so any object whose toString() is the simlet name
        // will match.
        simCtx.put( SimAttribute.SIMLET_CONFIG, mAppConfigFactory.getAppConfig( simletName.toString() ) );
    }

}
