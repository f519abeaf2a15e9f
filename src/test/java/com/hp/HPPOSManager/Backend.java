package com.hp.HPPOSManager;

import java.io.IOException;

import backend.SoapBackend;

/** Starts the SOAP back end stand-in once for the test run and points the app at it. */
final class Backend
{
    private static SoapBackend instance;

    static synchronized SoapBackend get() throws IOException
    {
        if(instance == null)
        {
            instance = SoapBackend.start(0);
            System.setProperty("hpposmanager.soap.url", instance.url());
            System.setProperty("hpposmanager.probe.url", instance.url());
            System.setProperty("hpposmanager.bot.url", instance.url().replace("Endpoint.asmx", "POSAPI/api/"));
            System.setProperty("hpposmanager.manuals.url", instance.url().replace("/Endpoint.asmx", ""));
            System.setProperty("hpposmanager.viewer.url", instance.url().replace("Endpoint.asmx", "viewer?embedded=true&url="));
        }
        return instance;
    }
}
