package com.braberix.simulation;

import com.braberix.context.Context;
import com.braberix.context.SimAttribute;
import com.braberix.simlet.SimletOutputStream;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one simulation: the raw input, the output stream and the attributes the steps put.
 */
public class SimulationContext implements Context {

    /**
     * Supplies the raw input of the simulation.
     */
    public interface InputSupplier {
        Object getInput();
    }

    private final InputSupplier mInputSupplier;
    private final SimletOutputStream mOutputStream;
    /**
     * A plain HashMap, meant for the one simulate() call that creates this context.
     */
    private final Map<SimAttribute,Object> mAttributes = new HashMap<SimAttribute,Object>();

    public SimulationContext( Object input, SimletOutputStream out ) {
        // The input is captured once; the supplier always returns that same object.
        mInputSupplier = () -> input;
        mOutputStream = out;
    }

    public InputSupplier getInputSupplier() {
        return mInputSupplier;
    }

    public SimletOutputStream getOutputStream() {
        return mOutputStream;
    }

    @Override
    public Object get( SimAttribute key ) {
        return mAttributes.get( key );
    }

    @Override
    public <T> T get( SimAttribute key, Class<T> type ) {
        Object value = mAttributes.get( key );
        // Returns null both for a missing key and for a value of another type, so a mistyped
        // attribute reads as absent.
        return type.isInstance( value )? type.cast( value ): null;
    }

    /**
     * Puts the value under the key; a null value removes the key.
     */
    @Override
    public void put( SimAttribute key, Object value ) {
        if( value == null ) mAttributes.remove( key );
        else mAttributes.put( key, value );
    }

}
