/*
 * Stand-in for ksoap2-android, which no registry here serves: a small SOAP 1.1 client with only
 * the members this app calls. Written from the app's calls, not from the library's source.
 */
package org.ksoap2;

/** A SOAP envelope: the body sent (bodyOut) and the body read back (bodyIn). */
public class SoapEnvelope
{
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version)
    {
        this.version = version;
    }
}
