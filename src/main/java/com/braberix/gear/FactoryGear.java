package com.braberix.gear;

/**
 * A factory for a gear's object: the method to call on the named factory bean.
 */
public class FactoryGear
{
    /**
     * Either field may stay null. The Spring conversion writes 'factory-bean' only when the name
     * is set.
     */
    private String mName = null;
    private String mMethod = null;

    public String getName() {
        return mName;
    }

    /** Sets the name of the factory bean. */
    public void setName(String name) {
        mName = name;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        mMethod = method;
    }
}
