/*
 * Wraps one SOAP 1.1 operation against a fixed service URL. The constructor builds a request
 * element in the service namespace, addProperty fills in its parameters, and one of the call
 * methods sends it and stores the reply in a field that the matching getter returns. Complex
 * replies go to response, simple values to primitiveResponse and base64 replies to binaryResponse,
 * so a caller must read the getter that matches the call it made. Each call builds its own
 * envelope and transport, but the request object persists, so calling again resends the same
 * parameters.
 */
package com.hp.HPPOSManager;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapRequest
{
    /**
     * Sent as the SOAPAction value on every call.
     */
    String soapAction;
    String methodName;
    SoapObject request;
    /**
     * Starts as an empty SoapObject, so getResponse returns a non-null object before any
     * object-returning call succeeds; the two primitive fields stay null until their own calls
     * succeed.
     */
    SoapObject response;    
    SoapPrimitive binaryResponse;
    SoapPrimitive primitiveResponse;
    
    public SoapRequest(String action, String method)
    {
        methodName = method;
        soapAction = action;
        response = new SoapObject();
        request = new SoapObject(WebServiceEndpoint.WEB_SERVICE_NAME_SPACE.toString(), method);
    }
    
    public SoapObject getResponse()
    {
        return response;
    }
    
    /**
     * Properties are serialised in the order they are added and must be set before a call method
     * runs; the request keeps them across calls.
     */
    public void addProperty(java.lang.String propertyName, java.lang.Object value)
    {
        request.addProperty(propertyName, value);
    }
    
    public SoapPrimitive getBinaryResponse()
    {
        return binaryResponse;
    }
    
    public SoapPrimitive getPrimitiveResponse()
    {
        return primitiveResponse;
    }
    
    public void call() throws IOException, XmlPullParserException
    {
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.setOutputSoapObject(request);
        // Switches the envelope to ksoap2's .NET-compatible encoding for the request body.
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceEndpoint.WEB_SERVICE_URL.toString());
        try
        {
            androidHttpTransport.call(soapAction, envelope);
            // getResponse returns the first element of the reply body and throws SoapFault, an
            // IOException, when the server answers with a fault; the cast throws
            // ClassCastException if the reply is a simple value, which callPrimitive handles
            // instead.
            response = (SoapObject) envelope.getResponse();
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
            // Rethrowing the caught Exception compiles under the narrow throws clause because
            // Java's precise rethrow lets only the checked IOException and XmlPullParserException,
            // plus unchecked exceptions, escape the try block.
            throw e;
        }
    }

    public void callWithTimeout() throws IOException, XmlPullParserException
    {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        // The second argument is the timeout in milliseconds, so this waits up to 90 seconds,
        // where call uses the transport's default.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceEndpoint.WEB_SERVICE_URL.toString(), 90000);
        try
        {
            androidHttpTransport.call(soapAction, envelope);
            response = (SoapObject) envelope.getResponse();
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
            throw e;
        }
    }

    
    public void callPrimitive() throws IOException, XmlPullParserException
    {
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        
        HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceEndpoint.WEB_SERVICE_URL.toString());
        try
        {
            androidHttpTransport.call(soapAction, envelope);
            // Used for operations whose reply is a single value; reading it through getResponse
            // would return the initial empty object instead.
            primitiveResponse = (SoapPrimitive) envelope.getResponse();
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
            throw e;
        }
    }

    
    public void callPrimitiveWithTimeout() throws IOException, XmlPullParserException
    {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceEndpoint.WEB_SERVICE_URL.toString(), 90000);
        try
        {
            androidHttpTransport.call(soapAction, envelope);
            primitiveResponse = (SoapPrimitive) envelope.getResponse();
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
            throw e;
        }
    }
    
    public void callPrimitiveWithDates() throws IOException, XmlPullParserException
    {
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        
        HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceEndpoint.WEB_SERVICE_URL.toString());
        try
        {

            // The marshals are registered on this envelope only, and before the call, so float,
            // double and Date values are written as XML Schema values in the request and parsed
            // back from the reply; without them ksoap2 cannot serialise these types.
            new MarshalFloat().register(envelope);
            new MarshalDate().register(envelope);
            
            androidHttpTransport.call(soapAction, envelope);
            
            primitiveResponse = (SoapPrimitive) envelope.getResponse();
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
            throw e;
        }
    }

    
    public void callPrimitiveWithDatesAndTimeout() throws IOException, XmlPullParserException
    {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceEndpoint.WEB_SERVICE_URL.toString(), 90000);
        try
        {

            new MarshalFloat().register(envelope);
            new MarshalDate().register(envelope);
            // Adds base64 handling for byte arrays on top of the float and date marshals used by
            // callPrimitiveWithDates.
            new MarshalBase64().register(envelope);
            
            androidHttpTransport.call(soapAction, envelope);
            
            primitiveResponse = (SoapPrimitive) envelope.getResponse();
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
            throw e;
        }
    }

    
    public void callBinary() throws IOException, XmlPullParserException
    {
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        
        HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceEndpoint.WEB_SERVICE_URL.toString());
        try
        {
            
            // Lets byte[] parameters be sent as base64 text and base64 values in the reply be
            // recognised.
            new MarshalBase64().register(envelope);
            
            androidHttpTransport.call(soapAction, envelope);
            
            // Stored in binaryResponse rather than primitiveResponse, so a result from an earlier
            // primitive call is not overwritten.
            binaryResponse = (SoapPrimitive) envelope.getResponse();
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
            throw e;
        }
    }
}
