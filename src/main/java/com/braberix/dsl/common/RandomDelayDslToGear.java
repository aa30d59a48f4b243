/*
 * Turns a 'delay' entry with integer 'min' and 'max' into one singleton RandomDelay gear named
 * "delay", with the bounds as 'minMillis' and 'maxMillis'. Bounds out of order, or a negative
 * 'min', raise IllegalArgumentException.
 */
package com.braberix.dsl.common;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.simlet.RandomDelay;

import java.util.List;
import java.util.Map;

/**
 * Deserializes 'delay: {min: ms, max: ms}' to the 'delay' gear.
 *
 */
public class RandomDelayDslToGear extends UniStruct2Gear
{
    private static final Class<?> CLASS = RandomDelayDslToGear.class;
    private static final String CLASS_NAME = CLASS.getName();

    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> map) {
        final String method = CLASS_NAME + ".deserialize(int level, String name, Map<String,Object>)";

        if (!"delay".equalsIgnoreCase(name)) {
            return null;
        }
        Integer min = getOptionalInteger(map, "min");
        Integer max = getOptionalInteger(map, "max");
        // Both bounds are needed. With only one, null is returned rather than an error, so the
        // entry stays unclaimed.
        if (min == null || max == null) {
            return null;
        }
        // Equal bounds pass. For example, min=100, max=100 is accepted, while min=200, max=100 and
        // min=-1, max=5 both throw.
        if (min < 0 || min > max) {
            throw new IllegalArgumentException(method + ": " +
                    "expected 0 <= min <= max but got min=" + min + ", max=" + max);
        }

        Gear gear = new Gear();
        gear.setName("delay");
        gear.setType(RandomDelay.class.getName());
        gear.setScope("singleton");
        gear.addProp("minMillis", min);
        gear.addProp("maxMillis", max);
        return single(gear);
    }
}
