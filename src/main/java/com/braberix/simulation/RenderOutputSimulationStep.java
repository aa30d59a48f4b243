package com.braberix.simulation;

import com.braberix.config.AppConfig;
import com.braberix.context.SimAttribute;
import com.braberix.groovy.GroovyScript;
import com.braberix.simlet.Delay;
import com.braberix.simlet.SimletOutputCodec;
import com.braberix.simlet.SimletOutputStream;
import com.braberix.spring.config.SpringOutputRenderingFactory;
import com.braberix.spring.config.SpringSimletConfig;

import java.io.IOException;
import java.util.Map;

/**
 * Writes the matched simlet's response: waits its delay, runs its optional script on the
 * parameters, applies its output codec config, then renders its template into the output stream.
 */
public class RenderOutputSimulationStep extends SimulationStepBase {

    // Class info
    private static final String CLASS_NAME = RenderOutputSimulationStep.class.getName();

    @Override
    @SuppressWarnings( "unchecked" )
    protected void doExecute( SimulationContext simCtx ) throws SimulationException {
        String methodSpec = CLASS_NAME +".doExecute(SimulationContext)";

        AppConfig simletCfg = simCtx.get( SimAttribute.SIMLET_CONFIG, AppConfig.class );
        SpringSimletConfig simletBeans = SpringSimletConfig.getInstance();
        SimletOutputStream streamOut = simCtx.getOutputStream();
        try {
            // Runs on the simulation's executor group, not on the channel's event loop
            Delay delay = (Delay) simletBeans.getObject( simletCfg, "delay", Delay.class, false );
            // No delay bean, or a value of zero or less, means the response is written without
            // waiting.
            long delayMillis = ( delay != null )? delay.getDelayMillis(): 0;
            // Blocks this thread for the whole delay. An interrupt ends the step with a
            // SimulationException before anything is written.
            if( delayMillis > 0 ) Thread.sleep( delayMillis );

            GroovyScript script = (GroovyScript) simletBeans.getObject( simletCfg, "script", GroovyScript.class, false );
            // The script gets null when no collector put a Map under PARAMETERS.
            if( script != null ) script.run( simCtx.get( SimAttribute.PARAMETERS, Map.class ) );

            // Before the first byte: the stream initializes the codec on its first write
            SimletOutputCodec.CodecConfig codecCfg = (SimletOutputCodec.CodecConfig)
                simletBeans.getObject( simletCfg, "outputCodecConfig", SimletOutputCodec.CodecConfig.class, false );
            // Set only when the simlet has a codec config; the stream must already hold a codec.
            if( codecCfg != null ) streamOut.getOutputCodec().setCodecConfig( codecCfg );

            SpringOutputRenderingFactory rendering = SpringOutputRenderingFactory.getInstance();
            rendering.getTemplateRenderer( simletCfg ).render( rendering.getTemplate( simletCfg ),
                    rendering.getOutputContextBuilder( simletCfg ).build( simCtx ), streamOut );
        } catch( InterruptedException | IOException e ) {
            // Both checked exceptions become one SimulationException that keeps the cause.
            throw new SimulationException( methodSpec +": "+ e, e );
        }
    }

}
