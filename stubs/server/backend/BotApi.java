/*
 * Stand-in for the assistant's REST service (BotFrameworkActivity's .../POSAPI/api/ addresses),
 * served by SoapBackend's server under /POSAPI/api/. Form POSTs, JSON replies:
 *   LoginApi      email, password of a BOT_ACCOUNTS row -> {"token": a new token kept in BOT_TOKENS};
 *                 other credentials -> 401
 *   BotInsertLog  token issued by LoginApi -> the form kept as a BOT_LOGS row, {"result": "1"};
 *                 other tokens -> 401
 * Requests are kept in SoapBackend.received like the SOAP ones. The bot itself is not rebuilt.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BotApi implements HttpHandler
{
    private final SoapBackend backend;

    BotApi(SoapBackend backend)
    {
        this.backend = backend;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new LinkedHashMap<>();
        form.put("operation", path.substring(path.lastIndexOf('/') + 1));
        for(String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            if(!pair.isEmpty())
                form.put(URLDecoder.decode(pair.split("=", 2)[0], "UTF-8"), URLDecoder.decode(pair.split("=", 2).length > 1 ? pair.split("=", 2)[1] : "", "UTF-8"));
        String reply = null;
        synchronized(backend)
        {
            backend.received.add(form);
            if(form.get("operation").equals("LoginApi") && find("BOT_ACCOUNTS", "EMAIL", form.get("email"), "PASSWORD", form.get("password")))
            {
                String token = UUID.randomUUID().toString();
                add("BOT_TOKENS", token, form.get("email"), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
                reply = "{\"token\":\"" + token + "\"}";
            }
            else if(form.get("operation").equals("BotInsertLog") && find("BOT_TOKENS", "TOKEN", form.get("token"), "TOKEN", form.get("token")))
            {
                SoapBackend.Table logs = backend.tables.get("BOT_LOGS");
                String[] values = new String[logs.columns.size() - 1];
                for(int i = 1; i < logs.columns.size(); i++)
                    values[i - 1] = form.getOrDefault(logs.columns.get(i), "");
                add("BOT_LOGS", values);
                reply = "{\"result\":\"1\"}";
            }
        }
        byte[] body = (reply != null ? reply : "{\"message\":\"Authorization has been denied for this request.\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply != null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_UNAUTHORIZED, body.length);
        try(OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /** Whether a row of the table has both column values. */
    private boolean find(String table, String column1, String value1, String column2, String value2)
    {
        SoapBackend.Table rows = backend.tables.get(table);
        for(String[] row : rows.rows)
            if(rows.get(row, column1).equals(value1) && rows.get(row, column2).equals(value2))
                return true;
        return false;
    }

    /** Adds a row with the next key and the given values for the other columns. */
    private void add(String table, String... values)
    {
        SoapBackend.Table rows = backend.tables.get(table);
        String[] row = new String[values.length + 1];
        row[0] = String.valueOf(rows.rows.size() + 1);
        System.arraycopy(values, 0, row, 1, values.length);
        rows.rows.add(row);
    }
}
