/*
 * Stand-in for ksoap2-android's marshal interface (see org.ksoap2.SoapEnvelope): writes one kind
 * of value that the envelope can't write by itself.
 */
package org.ksoap2.serialization;

public interface Marshal
{
    boolean handles(Object value);

    String xsdType(Object value);

    String write(Object value);

    default void register(SoapSerializationEnvelope envelope)
    {
        envelope.marshals.add(this);
    }
}
