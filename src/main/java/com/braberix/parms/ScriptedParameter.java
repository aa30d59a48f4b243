package com.braberix.parms;

import com.braberix.context.Context;
import com.braberix.context.SimAttribute;
import com.braberix.groovy.GroovyEvaluator;

import java.util.HashMap;
import java.util.Map;

/**
 * A parameter whose value is what a Groovy script returns. The script sees the parameters
 * collected so far by name, and 'context'. The script is compiled when set, so a syntax error
 * fails at load.
 */
public class ScriptedParameter extends ParameterBase {

    private String mScript = null;

    public void setScript(String script) {
        // Compiled first, so a rejected script leaves the previous one in place.
        GroovyEvaluator.compile(script);
        mScript = script;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doGetValue(Context c) {
        // A copy, so assignments in the script do not change the collected parameters.
        Map<String, Object> vars = new HashMap<>();
        Map<String, Object> parameters = c.get(SimAttribute.PARAMETERS, Map.class);
        if (parameters != null) {
            // Only parameters collected before this one are visible. The values themselves are
            // shared, not copied.
            vars.putAll(parameters);
        }
        // Put last, so it hides a parameter named "context".
        vars.put("context", c);
        return GroovyEvaluator.evaluate(mScript, vars);
    }
}
