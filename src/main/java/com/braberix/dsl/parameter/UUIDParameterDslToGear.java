package com.braberix.dsl.parameter;

import com.braberix.gear.Gear;
import com.braberix.parms.UUIDParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts 'uuid' parameter (a random UUID) to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * </ul>
 */
public class UUIDParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "uuid";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gear, Map<String, Object> struct) {
        gear.setType(UUIDParameter.class.getName());
        // Only 'is' and 'from' are read. The gear carries just the name, family and type set here
        // and in the base.
        gear.setScope("singleton");

        return single(gear);
    }
}
