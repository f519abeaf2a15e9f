package com.hp.HPPOSManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /** The last request of the operation the stand-in received since the given count, or null. */
    static Map<String, String> lastRequest(int since, String operation)
    {
        synchronized(instance)
        {
            for(int i = instance.received.size() - 1; i >= since; i--)
                if(operation.equals(instance.received.get(i).get("operation")))
                    return instance.received.get(i);
            return null;
        }
    }

    /** Steps of a test that may throw. */
    interface Steps
    {
        void run() throws Exception;
    }

    /**
     * Runs the steps while the stand-in lacks the table, so the operations that use it answer with
     * a SOAP fault, as a failing server does.
     */
    static void withoutTable(String table, Steps steps) throws Exception
    {
        SoapBackend.Table held = instance.tables.remove(table);
        try
        {
            steps.run();
        }
        finally
        {
            instance.tables.put(table, held);
        }
    }

    /** The names of the operations the stand-in received since the given count, in order. */
    static List<String> operationsSent(int since)
    {
        List<String> operations = new ArrayList<>();
        for(Map<String, String> request : instance.received.subList(since, instance.received.size()))
            operations.add(request.get("operation"));
        return operations;
    }
}
