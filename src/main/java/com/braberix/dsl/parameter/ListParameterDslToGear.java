/*
 * Builds a ListParameter gear from a 'list' parameter definition after the base class has claimed
 * the entry and named the gear. It checks that 'list' is present and non-empty, and that 'pick',
 * when given, matches one of ListParameter's two pick constants. It then stores every value as
 * text. Invalid input raises IllegalArgumentException with this method as context.
 */
package com.braberix.dsl.parameter;

import com.braberix.gear.Gear;
import com.braberix.parms.ListParameter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Converts 'list' parameter (one value picked from a list) to gear.
 * <p>Supported fields:
 * <ul>
 * <li>is (required) = parameter
 * <li>list (required) = the values
 * <li>pick (optional) = random (default) or sequential
 * </ul>
 */
public class ListParameterDslToGear extends ParameterDslToGearBase {
    private static final Class<?> CLASS = ListParameterDslToGear.class;
    private static final String CLASS_NAME = CLASS.getName();

    // -------------------------------------------------------------------------
    // Method declared in base
    // -------------------------------------------------------------------------

    @Override
    protected String getParameterKind() {
        return "list";
    }

    @Override
    protected List<Gear> doDeserialize(int level, Gear gear, Map<String, Object> struct) {
        final String context = CLASS_NAME + ".doDeserialize(int level, Gear gear, Map<String, Object>)";

        // A missing list and an empty list are both rejected, so the gear always holds at least
        // one value.
        List<?> list = getOptionalValue(struct, "list", List.class);
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException(context + ": " + "missing or empty '" + "list" + "'");
        }
        // The comparison ignores case, but 'pick' is stored as written. For example, 'Sequential'
        // passes and is kept unchanged.
        String pick = getOptionalString(struct, "pick");
        if (pick != null && !ListParameter.PICK_RANDOM.equalsIgnoreCase(pick) &&
            !ListParameter.PICK_SEQUENTIAL.equalsIgnoreCase(pick)) {
            throw new IllegalArgumentException(context + ": " + "'" + "pick" + "' is expected to be '" +
                    ListParameter.PICK_RANDOM + "' or '" + ListParameter.PICK_SEQUENTIAL + "' but got '" + pick + "'");
        }

        // The values are kept as text.
        List<Object> values = new LinkedList<>();
        // String.valueOf turns 42 into "42" and a null element into the text "null".
        for (Object value : list) {
            values.add(String.valueOf(value));
        }

        gear.setType(ListParameter.class.getName());
        gear.setScope("singleton");
        gear.addProp("list", values);
        // Without 'pick', no property is set.
        gear.addPropIfNotNull("pick", pick);

        return single(gear);
    }
}
