package com.braberix.parms;

import com.braberix.context.Context;
import com.braberix.context.SimAttribute;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts a new map under {@link SimAttribute#PARAMETERS}, then fills it with each parameter's name
 * and value in list order, so a parameter can read the values of the ones before it.
 */
public class ParametersCollector implements ParametersProcessor {

    private List<Parameter> mParameters = new ArrayList<>();

    public void setParameters(List<Parameter> parameters) { mParameters = parameters; }

    @Override
    public void process(Context ctx) {
        // Insertion order keeps the parameters in list order.
        Map<String, Object> values = new LinkedHashMap<>();
        // Put into the context before filling, so valueOf during evaluation finds it and adds to
        // it.
        ctx.put(SimAttribute.PARAMETERS, values);
        for (Parameter parameter : mParameters) {
            // A parameter another one read earlier is already there.
            if (!values.containsKey(parameter.getName())) {
                // With a repeated name, the first parameter's value wins.
                values.put(parameter.getName(), parameter.getValue(ctx));
            }
        }
    }

}
