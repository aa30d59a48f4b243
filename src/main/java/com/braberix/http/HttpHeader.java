package com.braberix.http;

/**
 * Class <code>HttpHeader</code> is the abstraction of an HTTP header.
 *
 */
public abstract class  HttpHeader
{
    //
    // Data members
    //
    protected String mName = "";

    /**
     * Stores the name unchanged; toString returns it as both the output text and the lookup key.
     */
    protected HttpHeader(String name)
    {
        mName = name;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
