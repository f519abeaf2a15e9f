/* Stand-in for ksoap2-android's MarshalBase64 (see org.ksoap2.SoapEnvelope): byte[] as base64Binary. */
package org.ksoap2.serialization;

import java.util.Base64;

public class MarshalBase64 implements Marshal
{
    public boolean handles(Object value) { return value instanceof byte[]; }

    public String xsdType(Object value) { return "base64Binary"; }

    public String write(Object value) { return Base64.getEncoder().encodeToString((byte[]) value); }
}
