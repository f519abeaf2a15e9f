/* Stand-in for ksoap2-android's MarshalDate (see org.ksoap2.SoapEnvelope): java.util.Date as dateTime. */
package org.ksoap2.serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MarshalDate implements Marshal
{
    public boolean handles(Object value) { return value instanceof Date; }

    public String xsdType(Object value) { return "dateTime"; }

    /**
     * This stub writes local time with no milliseconds or zone, unlike ksoap2, which writes UTC
     * with milliseconds and a trailing Z.
     */
    public String write(Object value) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format((Date) value); }
}
