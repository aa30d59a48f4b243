package com.braberix.dsl.parameter;

import com.braberix.gear.Gear;
import com.braberix.gear.GearFamily;
import com.braberix.gear.UniStruct2Gear;

import java.util.List;
import java.util.Map;

/**
 * Base of the parameter deserializers: claims a definition whose 'is' is "parameter" and whose
 * 'from' is {@link #getParameterKind()}, and hands a named PARAMETER gear to the subclass.
 */
public abstract class ParameterDslToGearBase extends UniStruct2Gear {

    // -------------------------------------------------------------------------
    // Methods for subclasses
    // -------------------------------------------------------------------------

    /**
     * The value of 'from' this deserializer accepts (compared ignoring case).
     */
    protected abstract String getParameterKind();

    /**
     * Sets type, scope and properties on the pre-filled gear and returns the gears produced.
     */
    protected abstract List<Gear> doDeserialize(int level, Gear gear, Map<String, Object> struct);

    // -------------------------------------------------------------------------
    // Public method declared in GearDeserializer
    // -------------------------------------------------------------------------

    @Override
    public List<Gear> deserialize(int level, String name, Map<String, Object> struct) {
        // Both checks ignore case, and a missing 'is' or 'from' never matches. The entry is then
        // left to other deserializers.
        if (!"parameter".equalsIgnoreCase(getOptionalString(struct, "is")) ||
            !getParameterKind().equalsIgnoreCase(getOptionalString(struct, "from"))) {
            return null; // not processed
        }

        // The gear name is the bean id that 'named:' references use.
        Gear gear = new Gear();
        gear.setName(name);
        // The family marks the gear as a parameter. The name is also set as a property, so the
        // parameter holds its own name.
        gear.setFamily(GearFamily.PARAMETER);
        gear.addProp("name", name);
        // This method sets neither type nor scope, so every subclass has to set both.
        return doDeserialize(level, gear, struct);
    }
}
