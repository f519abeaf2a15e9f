/*
 * Supplies the SOAP endpoint URL, read from the hpposmanager.soap.url system property with a
 * built-in default, and the namespace; toString returns the raw value.
 */
package com.hp.HPPOSManager;

public enum WebServiceEndpoint {
    WEB_SERVICE_URL(System.getProperty("hpposmanager.soap.url", "https://soap.example/Endpoint.asmx")),
    WEB_SERVICE_NAME_SPACE("http://tempuri.org/");

    private String value;

    WebServiceEndpoint(String value) {
        this.value = value;
    }
    @Override
    public String toString()
    {
        return this.value;
    }
}
