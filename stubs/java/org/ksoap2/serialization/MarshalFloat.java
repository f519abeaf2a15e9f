/* Stand-in for ksoap2-android's MarshalFloat (see org.ksoap2.SoapEnvelope): float and double. */
package org.ksoap2.serialization;

public class MarshalFloat implements Marshal
{
    public boolean handles(Object value) { return value instanceof Float || value instanceof Double; }

    public String xsdType(Object value) { return value instanceof Float ? "float" : "double"; }

    public String write(Object value) { return value.toString(); }
}
