/*
 * Keys context attributes by a string name, with equality and hashing on that name, so keys built
 * separately find the same Context entry.
 */
package com.braberix.context;

/**
 * A named {@link SimAttribute}; two attributes with the same name are equal.
 */
public class SimAttributeEnum implements SimAttribute {


    // --------
    // Instance
    // --------

    private final String mName;


    // -----------
    // Constructor
    // -----------

    public SimAttributeEnum(String name) {
        mName = name;
    }


    // -------
    // Methods
    // -------

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        // Equal to any SimAttribute with the same name, so new SimAttributeEnum("braberix.input")
        // equals INPUT.
        return (o == this)
            || ((o instanceof SimAttribute) && mName.equals(((SimAttribute) o).getName()));
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }

    @Override
    public String toString() {
        return mName;
    }

}
