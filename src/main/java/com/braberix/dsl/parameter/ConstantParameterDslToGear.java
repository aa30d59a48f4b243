package com.braberix.dsl.parameter;

import com.braberix.gear.Gear;
import com.braberix.parms.ConstantParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts 'constant' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>value (required) = the constant value
 * </ul>
 */
public class ConstantParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        // Compared with 'from' ignoring case, so 'Constant' selects this class too.
        return "constant";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gear, Map<String, Object> struct) {
        gear.setType(ConstantParameter.class.getName());
        gear.setScope("singleton");
        // DefaultParametersDslToGear puts each of its map values under this key, so those entries
        // must meet this requirement as well.
        gear.addProp("value", getRequiredString(struct, "value"));

        return single(gear);
    }
}
