/*
 * Stand-in for ksoap2-android's HttpTransportSE (see org.ksoap2.SoapEnvelope): posts the envelope
 * to the service URL over HTTP and reads the reply into it.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts the envelope's UTF-8 XML with a SOAPAction header and parses the reply. A 500 body is
 * still parsed so that its Fault is reported, while any other status of 400 or above throws
 * IOException.
 */
public class HttpTransportSE
{
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url)
    {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout)
    {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException
    {
        byte[] body = envelope.toXml();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setFixedLengthStreamingMode(body.length);
        try(OutputStream out = connection.getOutputStream())
        {
            out.write(body);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
        if(in == null)
            throw new IOException("HTTP " + status);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try(InputStream stream = in)
        {
            stream.transferTo(reply);
        }
        finally
        {
            connection.disconnect();
        }
        if(status >= HttpURLConnection.HTTP_BAD_REQUEST && status != HttpURLConnection.HTTP_INTERNAL_ERROR)
            throw new IOException("HTTP " + status);
        envelope.parse(reply.toByteArray());
    }
}
