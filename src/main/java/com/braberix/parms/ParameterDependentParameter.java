package com.braberix.parms;

import com.braberix.context.Context;
import com.braberix.context.SimAttribute;

import java.util.List;
import java.util.Map;

/**
 * A parameter whose value is another parameter's value or, with 'key', its map entry or list
 * element at that key.
 */
public class ParameterDependentParameter extends ParameterBase {

    private Parameter mParameter = null;
    private String mKey = null;

    public void setParameter(Parameter parameter) {
        mParameter = parameter;
    }

    public void setKey(String key) {
        mKey = key;
    }

    @Override
    protected Object doGetValue(Context c) {
        Object value = valueOf(mParameter, c);
        // With no key, the value is returned as it is.
        if (mKey == null || value == null) {
            return value;
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).get(mKey);
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            // A list key must be an integer, with whitespace allowed. Other text throws
            // NumberFormatException, and an index out of range gives null.
            int index = Integer.parseInt(mKey.trim());
            return (index >= 0 && index < list.size()) ? list.get(index) : null;
        }
        // With a key, values that are neither a map nor a list give null.
        return null;
    }

    /**
     * The parameter's value as already collected in the context, else evaluated now and collected,
     * so a parameter listed later keeps the same value.
     */
    @SuppressWarnings("unchecked")
    static Object valueOf(Parameter parameter, Context c) {
        // With no collection map, or an unnamed parameter, the value is evaluated every time and
        // not kept.
        Map<String, Object> parameters = c.get(SimAttribute.PARAMETERS, Map.class);
        String name = parameter.getName();
        if (parameters == null || name == null) {
            return parameter.getValue(c);
        }
        // containsKey rather than get, so a collected null is kept, not evaluated again.
        if (!parameters.containsKey(name)) {
            parameters.put(name, parameter.getValue(c));
        }
        return parameters.get(name);
    }

    /**
     * A one-element list gives its element; anything else is returned as is.
     */
    public static Object scalarOf(Object value) {
        // Empty lists and lists of two or more elements are returned unchanged.
        if (value instanceof List && ((List<?>) value).size() == 1) {
            return ((List<?>) value).get(0);
        }
        return value;
    }
}
