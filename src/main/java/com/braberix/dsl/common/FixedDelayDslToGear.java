/*
 * Turns a 'delay' entry that has an integer 'fixed' value into one singleton FixedDelay gear named
 * "delay", with that value as its 'millis' property.
 */
package com.braberix.dsl.common;

import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.simlet.FixedDelay;

import java.util.List;
import java.util.Map;

/**
 * Deserializes 'delay: {fixed: ms}' to the 'delay' gear.
 *
 */
public class FixedDelayDslToGear extends UniStruct2Gear
{
    @Override
    public List<Gear> deserialize(int level,
                                  String name,
                                  Map<String,Object> map) {
        if (!"delay".equalsIgnoreCase(name)) {
            return null;
        }
        // A 'delay' entry without 'fixed' gets null back, so this class does not claim it and it
        // stays open to other deserializers.
        Integer fixed = getOptionalInteger(map, "fixed");
        if (fixed == null) {
            return null;
        }

        Gear gear = new Gear();
        gear.setName("delay");
        gear.setType(FixedDelay.class.getName());
        gear.setScope("singleton");
        gear.addProp("millis", fixed);
        return single(gear);
    }
}
