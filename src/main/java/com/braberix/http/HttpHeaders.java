/*
 * Keeps header fields in a list in insertion order and serializes them as HTTP header lines. Named
 * fields match by case-insensitive name; getAll returns every match in order and get returns the
 * first. writeTo writes each field and then a blank line that ends the header block.
 */
package com.braberix.http;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class HttpHeaders
{
    private static final String CRLF = "\r\n";
    private static final String SP = " ";

    /**
     * A list rather than a map, so repeated names such as several Set-Cookie fields, and their
     * order, survive.
     */
    private List<HeaderField> mHeadersList = new LinkedList<>();

    HttpHeaders()
    {
    }

    public void add(String name, String value)
    {
        mHeadersList.add(new HeaderField(name, value));
    }

    /**
     * The field has a null name, so getAll never returns it, since equalsIgnoreCase(null) is
     * false; writeTo emits the value raw.
     */
    public void add(String value, boolean optional)
    {
        mHeadersList.add(new HeaderField(value, optional));
    }

    public void header(HttpHeader header, String value)
    {
        if (header != null)
        {
            String name = header.toString();
            add(name, value);
        }
    }

    public String get(HttpHeader header)
    {
        String name = header.toString();
        return get(name);
    }

    /**
     * Returns null when nothing matches, so an absent field and one stored with a null value look
     * alike.
     */
    public String get(String name)
    {
        List<String> list = getAll(name);
        if (list.size() == 0)
        {
            return null;
        }
        else
        {
            return list.get(0);
        }
    }

    public List<String> getAll(String name)
    {
        List<String> matches = new LinkedList<>();

        if (name == null)
        {
            return matches;
        }

        Iterator<HeaderField> iter = mHeadersList.iterator();
        while (iter.hasNext())
        {
            HeaderField field = iter.next();
            if (name.equalsIgnoreCase(field._name))
            {
                matches.add(field._value);
            }
        }

        return matches;
    }

    public void writeTo(Appendable outputWriter)
            throws IOException
    {
        Iterator<HeaderField> iter = mHeadersList.iterator();
        while (iter.hasNext())
        {
            HeaderField field = iter.next();
            if (field == null) continue;

            String name  = field._name;
            String value = field._value;
            boolean optional = field._optional;

            // A blank name also takes the raw branch. There an optional value gets no CRLF, so the
            // next field continues the line: optional "a" then optional "b" write "ab".
            boolean nullName = (name == null || name.trim().length() <= 0);
            if (nullName == false)
            {
                outputWriter.append(name);
                outputWriter.append(":").append(SP);
                outputWriter.append(value);
                outputWriter.append(CRLF);
            }
            else
            {
                if (value != null && value.trim().length() > 0)
                {
                    outputWriter.append(value);
                    if (optional == false)
                    {
                        outputWriter.append(CRLF);
                    }
                }
            }
        }
        outputWriter.append(CRLF);           // end of header/body delimiter
    }
}
