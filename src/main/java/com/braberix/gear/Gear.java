package com.braberix.gear;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The definition of one runtime object, built from the simlet DSL and turned into a Spring bean.
 * <p>
 * Property and argument values are Strings, Booleans, Integers, null, Gears, Lists or Maps of
 * these. A gear with a reference stands for the named gear.
 */
public class Gear
{
    private String mName = null;
    private String mType = null;
    private String mScope = null;
    private String mParent = null;
    private String mReference = null;
    private FactoryGear mFactory = null;
    private GearFamily mFamily = null;
    /**
     * Insertion order becomes the order of the property elements. Replacing a value keeps its
     * first position.
     */
    private final Map<String,Object> mProps = new LinkedHashMap<>();
    /**
     * Arguments are positional: the list index becomes the constructor-arg index, so the order of
     * addArg calls matters.
     */
    private final List<Object> mArgs = new ArrayList<>();

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /** Returns the class name; nested classes use '$'. */
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    /** Returns "singleton", "prototype" or null. */
    public String getScope() {
        return mScope;
    }

    public void setScope(String scope) {
        mScope = scope;
    }

    /** Returns the name of the parent gear, or null. */
    public String getParent() {
        return mParent;
    }

    public void setParent(String parent) {
        mParent = parent;
    }

    /** Returns the name of the gear this one refers to, or null. */
    public String getReference() {
        return mReference;
    }

    public void setReference(String reference) {
        mReference = reference;
    }

    public FactoryGear getFactory() {
        return mFactory;
    }

    public void setFactory(FactoryGear factory) {
        mFactory = factory;
    }

    public GearFamily getFamily() {
        return mFamily;
    }

    public void setFamily(GearFamily family) {
        mFamily = family;
    }

    /** Sets a property; a later value for the same name replaces the earlier one. */
    public void addProp(String name, Object value) {
        // A null value is stored and later written as <null/>. Use addPropIfNotNull to leave the
        // property unset instead.
        mProps.put(name, value);
    }

    /** Sets a property unless the value is null. */
    public void addPropIfNotNull(String name, Object value) {
        if (value != null) {
            mProps.put(name, value);
        }
    }

    /** Appends a constructor argument. */
    public void addArg(Object value) {
        mArgs.add(value);
    }

    /** Returns the properties in the order they were first set. */
    public Map<String,Object> getProps() {
        // This is the live map, not a copy; changes through it change the gear.
        return mProps;
    }

    /**
     * This is the live list; its order is the constructor argument order.
     */
    public List<Object> getArgs() {
        return mArgs;
    }
}
