/*
 * Simulation step that takes the context's input as a Netty FullHttpRequest, converts it to a DOM
 * document and stores that document under SimAttribute.INPUT. Conversion failures are rethrown as
 * SimulationException with the original as cause.
 */
package com.braberix.http.netty;

import com.braberix.context.SimAttribute;
import com.braberix.dom.DomProcessingException;
import com.braberix.simulation.SimulationContext;
import com.braberix.simulation.SimulationException;
import com.braberix.simulation.SimulationStepBase;

import io.netty.handler.codec.http.FullHttpRequest;

import org.w3c.dom.Document;

public class NettyFullHttpRequestToDomSimulationStep extends SimulationStepBase {
    
    // Class info
    private static final String CLASS_NAME = NettyFullHttpRequestToDomSimulationStep.class.getName();
    
    // Processor
    private NettyFullHttpRequestToDomConverter mConverter = new NettyFullHttpRequestToDomConverter();
    
    @Override
    protected void doExecute( SimulationContext simCtx ) 
                    throws SimulationException 
    {   // Method info for logging
        String methodName = "doExecute(SimulationContext)";
        String methodSpec = CLASS_NAME +'.'+ methodName;

        // The cast assumes the supplier holds a FullHttpRequest; any other input type fails here
        // with a ClassCastException before conversion starts.
        FullHttpRequest httpReq = (FullHttpRequest) simCtx.getInputSupplier().getInput();

        Document httpReqDom = null;
        try {
            httpReqDom = mConverter.convert( httpReq );
        } catch( DomProcessingException e ) {
            throw new SimulationException( methodSpec +": "+ e, e );
        }

        simCtx.put( SimAttribute.INPUT, httpReqDom );
    }

}
