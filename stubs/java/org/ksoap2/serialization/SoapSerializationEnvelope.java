/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): writes
 * the request body as SOAP 1.1 XML and reads the reply body back into SoapObject/SoapPrimitive.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a SOAP 1.1 request from the SoapObject given to setOutputSoapObject, where registered
 * marshals take precedence over the built-in XSD types, and parses the reply into nested
 * SoapObject and SoapPrimitive values that getResponse reads.
 */
public class SoapSerializationEnvelope extends SoapEnvelope
{
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** .NET services expect the method's namespace as the default namespace of the body element. */
    public boolean dotNet;
    final List<Marshal> marshals = new ArrayList<>();

    public SoapSerializationEnvelope(int version)
    {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject)
    {
        bodyOut = soapObject;
    }

    /** The first child of the reply's body element: its result. */
    public Object getResponse() throws IOException
    {
        if(!(bodyIn instanceof SoapObject))
            return null;
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public byte[] toXml()
    {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        if(dotNet)
            xml.append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
        else
            xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(request.namespace).append("\">");
        for(int i = 0; i < request.getPropertyCount(); i++)
            writeProperty(xml, request.names.get(i), request.values.get(i));
        xml.append(dotNet ? "</" : "</n0:").append(request.name).append("></v:Body></v:Envelope>");
        return xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private void writeProperty(StringBuilder xml, String name, Object value)
    {
        xml.append('<').append(name);
        if(value == null)
        {
            xml.append(" i:nil=\"true\" />");
            return;
        }
        String type = null, text = null;
        for(Marshal marshal : marshals)
            if(marshal.handles(value))
            {
                type = marshal.xsdType(value);
                text = marshal.write(value);
            }
        if(text == null)
        {
            if(value instanceof byte[] || value instanceof java.util.Date)
                throw new RuntimeException("Cannot serialize: " + value);
            type = value instanceof Integer ? "int" : value instanceof Long ? "long" : value instanceof Boolean ? "boolean"
                    : value instanceof Double ? "double" : value instanceof Float ? "float" : "string";
            text = value.toString();
        }
        xml.append(" i:type=\"d:").append(type).append("\">").append(escape(text)).append("</").append(name).append('>');
    }

    static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Reads a reply: the body's first element becomes bodyIn; a Fault is thrown as IOException. */
    public void parse(byte[] reply) throws IOException, XmlPullParserException
    {
        Element envelope;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply)).getDocumentElement();
        }
        catch(Exception e)
        {
            throw new XmlPullParserException("unreadable reply: " + e.getMessage());
        }
        Element body = firstElement(envelope, "Body");
        Element content = body == null ? null : firstElement(body, null);
        if(content == null)
            throw new IOException("no SOAP body in reply");
        // A Fault is thrown here as a plain IOException that carries only the faultstring, unlike
        // ksoap2, which keeps it as a SoapFault in bodyIn and throws it from getResponse.
        if("Fault".equals(content.getLocalName()))
        {
            Element reason = firstElement(content, "faultstring");
            throw new IOException("SoapFault: " + (reason == null ? "" : reason.getTextContent()));
        }
        bodyIn = read(content);
    }

    private static Element firstElement(Element parent, String localName)
    {
        for(Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
            if(child instanceof Element && (localName == null || localName.equals(child.getLocalName())))
                return (Element) child;
        return null;
    }

    /** An element with child elements, or with no content at all, is an object; one with text, a primitive. */
    private static Object read(Element element)
    {
        String name = element.getLocalName();
        if(firstElement(element, null) == null && !element.getTextContent().isEmpty())
            return new SoapPrimitive(name, element.getTextContent());
        SoapObject object = new SoapObject(element.getNamespaceURI() == null ? "" : element.getNamespaceURI(), name);
        for(Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
            if(child instanceof Element)
                object.addProperty(child.getLocalName(), read((Element) child));
        return object;
    }
}
