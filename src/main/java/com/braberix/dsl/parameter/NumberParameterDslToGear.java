package com.braberix.dsl.parameter;

import com.braberix.gear.Gear;
import com.braberix.parms.NumberParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts 'number' parameter (a random whole number) to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>min (optional) = lowest value, 0 by default
 * <li>max (optional) = highest value
 * </ul>
 */
public class NumberParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "number";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gear, Map<String, Object> struct) {
        gear.setType(NumberParameter.class.getName());
        gear.setScope("singleton");
        // Both bounds are read as text and passed on without a range check here. An absent bound
        // adds no property, leaving the parameter's default.
        gear.addPropIfNotNull("min", getOptionalString(struct, "min"));
        gear.addPropIfNotNull("max", getOptionalString(struct, "max"));

        return single(gear);
    }
}
