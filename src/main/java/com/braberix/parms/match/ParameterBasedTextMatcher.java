/*
 * Reads a parameter's value from the context and tests its text against the configured value with
 * the configured operation; subclasses only choose which parameter is read. A collection value is
 * tested element by element and stops at the first hit.
 */
package com.braberix.parms.match;

import com.braberix.context.Context;
import com.braberix.match.TextMatchOp;
import com.braberix.match.TextValueOpMatcherBase;
import com.braberix.parms.Parameter;

import java.util.Collection;

/**
 * Matches the value of a {@link Parameter} with the configured value. A collection value matches
 * if any of its elements does.
 */
public abstract class ParameterBasedTextMatcher extends TextValueOpMatcherBase {

    private static final Class<?> CLASS = ParameterBasedTextMatcher.class;
    private static final String CLASS_NAME = CLASS.getName();

    public ParameterBasedTextMatcher() {}

    public ParameterBasedTextMatcher(TextMatchOp matchOp, String value) {
        super(matchOp, value);
    }

    public ParameterBasedTextMatcher(String matchOpName, String value) {
        super(matchOpName, value);
    }

    /**
     * @return the parameter whose value is matched
     */
    protected abstract Parameter getParameter(Context context);

    @Override
    protected boolean doMatch(Context ctx) {
        // If getParameter returns null, this line throws before any matching.
        Object actual = getParameter(ctx).getValue(ctx);
        TextMatchOp op = getMatchOp();
        if (op == null) {
            throw new IllegalStateException(CLASS_NAME + ".doMatch(Context): "
                + "match operation is null");
        }
        String expected = getValue();
        // An empty collection gives false, and null elements reach the operation as null text.
        if (actual instanceof Collection) {
            for (Object element : (Collection<?>) actual) {
                if (op.match(toText(element), expected)) {
                    return true;
                }
            }
            return false;
        }
        return op.match(toText(actual), expected);
    }

    private static String toText(Object value) {
        // Keeps null as null instead of the text "null", so the operation sees an absent value.
        return (value == null) ? null : String.valueOf(value);
    }

}
