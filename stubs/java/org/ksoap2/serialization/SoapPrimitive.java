/*
 * Stand-in for ksoap2-android's SoapPrimitive (see org.ksoap2.SoapEnvelope): a text-only element.
 */
package org.ksoap2.serialization;

public class SoapPrimitive
{
    final String name;
    final String value;

    public SoapPrimitive(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
