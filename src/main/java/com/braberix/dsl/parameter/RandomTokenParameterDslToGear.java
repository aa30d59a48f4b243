package com.braberix.dsl.parameter;

import com.braberix.gear.Gear;
import com.braberix.parms.RandomTokenParameter;

import java.util.List;
import java.util.Map;

/**
 * Converts 'randomToken' parameter to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>length (optional) = token length, 16 by default
 * <li>chars (optional) = characters to pick from, letters and digits by default
 * </ul>
 */
public class RandomTokenParameterDslToGear extends ParameterDslToGearBase {

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        // Compared with 'from' ignoring case, so 'randomtoken' matches too.
        return "randomToken";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gear, Map<String, Object> struct) {
        gear.setType(RandomTokenParameter.class.getName());
        gear.setScope("singleton");
        // 'length' is read as an integer and 'chars' as text. Either can be left out, keeping the
        // parameter's default.
        gear.addPropIfNotNull("length", getOptionalInteger(struct, "length"));
        gear.addPropIfNotNull("chars", getOptionalString(struct, "chars"));

        return single(gear);
    }
}
