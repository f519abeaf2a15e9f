/*
 * Stand-in for ksoap2-android's SoapObject (see org.ksoap2.SoapEnvelope): a named element with
 * ordered properties, used both for requests and for parsed replies.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject
{
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject()
    {
        this("", "");
    }

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value)
    {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index)
    {
        return values.get(index);
    }

    public int getPropertyCount()
    {
        return values.size();
    }

    /** The text of the named child; an empty child element reads as "". */
    public String getPrimitivePropertyAsString(String name)
    {
        int index = names.indexOf(name);
        if(index < 0)
            throw new RuntimeException("illegal property: " + name);
        Object value = values.get(index);
        return value instanceof SoapPrimitive || value instanceof String ? value.toString() : "";
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder(name).append('{');
        for(int i = 0; i < names.size(); i++)
            text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        return text.append('}').toString();
    }
}
