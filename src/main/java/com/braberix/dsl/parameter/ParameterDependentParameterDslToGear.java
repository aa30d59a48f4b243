package com.braberix.dsl.parameter;

import com.braberix.gear.Gear;
import com.braberix.parms.ParameterDependentParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts 'parameter' parameter (the value of another parameter, or a part of it) to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>named (required) = name of the other parameter
 * <li>key (optional) = map key, or list index, into the other parameter's value
 * </ul>
 */
public class ParameterDependentParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "parameter";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gear, Map<String, Object> struct) {
        Gear ref = new Gear();
        // 'named' is required and resolves by gear name, which the base class sets to the other
        // parameter's name.
        ref.setReference(getRequiredString(struct, "named"));

        gear.setType(ParameterDependentParameter.class.getName());
        gear.setScope("singleton");
        gear.addProp("parameter", ref);
        // The key is read as text, so a list index arrives as e.g. "0".
        gear.addPropIfNotNull("key", getOptionalString(struct, "key"));

        return single(gear);
    }
}
