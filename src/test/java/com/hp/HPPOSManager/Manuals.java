package com.hp.HPPOSManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in on this machine for the host of the visual-trade manuals (https://manuals.example):
 * serves a one-page PDF at /visual-trade/NAME.pdf, and points the app at it through the system
 * property hpposmanager.manuals.url.
 */
final class Manuals
{
    private static String url;

    static synchronized String get() throws IOException
    {
        if(url == null)
        {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/visual-trade/", exchange -> {
                byte[] pdf = ("%PDF-1.4\n% " + exchange.getRequestURI().getPath() + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
                boolean found = exchange.getRequestURI().getPath().endsWith(".pdf");
                exchange.getResponseHeaders().set("Content-Type", "application/pdf");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? pdf.length : -1);
                if(found)
                    try(OutputStream out = exchange.getResponseBody())
                    {
                        out.write(pdf);
                    }
                exchange.close();
            });
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("hpposmanager.manuals.url", url);
        }
        return url;
    }
}
