/*
 * Expands each key and value of a 'defaultParameters' map into a constant parameter gear. For each
 * entry it builds the definition map the constant deserializer expects and runs it through that
 * deserializer's full deserialize, so the base class's is/from check and gear naming apply. Gears
 * come back in the map's iteration order.
 */
package com.braberix.dsl.parameter;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Converts 'defaultParameters: {Name: value, ..}' to one constant parameter gear per entry.
 */
public class DefaultParametersDslToGear extends UniStruct2Gear {

    private static final ConstantParameterDslToGear clConstantDslToGear = new ConstantParameterDslToGear();

    // -------------------------------------------------------------------------
    // Public method declared in GearDeserializer
    // -------------------------------------------------------------------------

    @Override
    public List<Gear> deserialize(int level, String name, Map<String, Object> struct) {
        if (!"defaultParameters".equalsIgnoreCase(name)) {
            return null; // not processed
        }

        // An empty map gives an empty list, not null, so the entry still counts as claimed.
        List<Gear> gears = new LinkedList<>();
        for (Map.Entry<String, Object> entry : struct.entrySet()) {
            // For example, OrderId: 42 becomes {is: parameter, from: constant, value: 42} and
            // yields a gear named OrderId.
            Map<String, Object> parmDef = new LinkedHashMap<>();
            parmDef.put("is", "parameter");
            parmDef.put("from", "constant");
            parmDef.put("value", entry.getValue());
            gears.addAll(clConstantDslToGear.deserialize(level + 1, entry.getKey(), parmDef));
        }
        return gears;
    }
}
