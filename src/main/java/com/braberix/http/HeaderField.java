/*
 * Holds one header line for HttpHeaders: either a name and value pair, or a nameless raw value
 * with an optional flag.
 */
package com.braberix.http;

class HeaderField
{
    String  _name  = "";
    String  _value = "";
    boolean _optional = false;

    HeaderField(String name, String value)
    {
        _name  = name;
        _value = value;
        _optional = false;
    }

    HeaderField(String value, boolean optional)
    {
        _name = null;
        _value = value;
        _optional = optional;
    }
}
