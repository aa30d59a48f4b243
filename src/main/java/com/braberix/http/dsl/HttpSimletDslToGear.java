package com.braberix.http.dsl;

import com.braberix.config.ListBuilder;
import com.braberix.dsl.common.FixedDelayDslToGear;
import com.braberix.dsl.common.MatchingRankDslToGear;
import com.braberix.dsl.common.RandomDelayDslToGear;
import com.braberix.dsl.common.ScriptDslToGear;
import com.braberix.dsl.common.ScriptExecutorDslToGear;
import com.braberix.dsl.parameter.DefaultParametersDslToGear;
import com.braberix.gear.Gear;
import com.braberix.gear.GearDeserializer;
import com.braberix.gear.GearFamily;
import com.braberix.gear.UniStructToGearDeserializer;
import com.braberix.http.dsl.matcher.HttpMatchersDslToGear;
import com.braberix.http.dsl.parameter.HttpParametersDslToGear;
import com.braberix.http.dsl.response.HttpResponseDslToGear;

import java.util.LinkedList;
import java.util.List;

/**
 * Deserializes and converts a simulet's HTTP DSL to gears.
 *
 */
public class HttpSimletDslToGear
{
    /**
     * Shared by every instance and built once in the static block. The chain stops at the first
     * deserializer that returns a non-null list, so the order of these entries decides which one
     * claims an entry.
     */
    private static final List<GearDeserializer> clDeserializers;

    static {
        // Add the element-specific deserializers in the desired runtime
        // chain-of-responsibility order.
        clDeserializers = new LinkedList<>();
        clDeserializers.add(new HttpMatchersDslToGear());
        clDeserializers.add(new HttpParametersDslToGear());
        clDeserializers.add(new ScriptExecutorDslToGear());
        clDeserializers.add(new ScriptDslToGear());
        clDeserializers.add(new RandomDelayDslToGear());
        clDeserializers.add(new FixedDelayDslToGear());
        clDeserializers.add(new HttpResponseDslToGear());
        clDeserializers.add(new DefaultParametersDslToGear());
        clDeserializers.add(new MatchingRankDslToGear());
    }

    // The universal struct deserializer used internally.
    private UniStructToGearDeserializer mUniStruct2Gear = null;

    // Construction
    public HttpSimletDslToGear() {
        // Each instance wraps the same shared deserializer list, so instances differ only in this
        // wrapper.
        mUniStruct2Gear = new UniStructToGearDeserializer(clDeserializers);
    }

    // Public operations

    public List<Gear> deserialize(Iterable<Object> entries)
    {
        // A null result skips all the post-processing below and is returned as is.
        List<Gear> gears = mUniStruct2Gear.deserialize(entries);
        if (gears != null) {
            // Find all ParameterGears and create a 'parameters' gear
            // that references them. This 'parameters' gear will be a
            // list of {@link Parameter} objects used at runtime.
            List<Gear> parameterGears = new LinkedList<>();
            // Only gears whose family is PARAMETER are collected. They keep the order in which
            // they were deserialized.
            for (Gear gear : gears) {
                GearFamily family = gear.getFamily();
                if (GearFamily.PARAMETER.equals(family)) {
                    Gear parameterRef = new Gear();
                    parameterRef.setReference(gear.getName());
                    parameterGears.add(parameterRef);
                }
            }
            // The 'parameters' list gear is added only when at least one parameter gear exists.
            // With none, no gear of that name is produced.
            if (parameterGears.size() > 0) {
                Gear parametersInstantiator = new Gear();
                parametersInstantiator.setName("parameters");
                parametersInstantiator.setType(ListBuilder.class.getName());
                parametersInstantiator.addProp("sourceList", parameterGears);
                parametersInstantiator.setScope("singleton");
                // This gear is appended after the gears it references, so the list gets longer by
                // one.
                gears.add(parametersInstantiator);
            }

            // Declare a "marker" gear to identify this config as
            // concrete (as opposed to abstract).
            Gear marker = new Gear();
            marker.setName("ConcreteConfigMarker");
            marker.setType(Object.class.getName());
            marker.setScope("singleton");
            gears.add(marker);
        }

        return gears;
    }
}
