/*
 * Stand-in for the app's SOAP back end (WebServiceEndpoint.WEB_SERVICE_URL), which can't be had
 * here: a small SOAP 1.1 server on this machine. It holds tables seeded from the data files
 * stubs/server/*.txt, answers each operation from what it holds and keeps what it is sent.
 * Each operation is a list of steps in those files ("op NAME KIND TABLE ARGS"; a "quoted" ARG may
 * hold spaces):
 *   list / object / value COL / count  read rows matching the filters (a list of rows, the fields
 *                                       of the last row, one column of it, or the count)
 *   values COL                          one COL element a matching row, holding its text (a list
 *                                       of plain values)
 *   insert / update / delete            change rows; COL<prop and COL:=text give the values set,
 *                                       COL+=n (update) adds the number n to COL's
 *   rows TABLE PROP ELEMENT             insert one row per ELEMENT element of the XML document sent
 *                                       as PROP (ELEMENT "," : per comma-separated part of PROP's
 *                                       text); "@attr" is the element's attribute, "@" the part
 *                                       (the count of rows inserted is the reply)
 * Filters: COL=prop matches the prop's value, COL==text a fixed value, FROM..TO=prop rows whose
 * dates FROM to TO hold the prop's date (compared field by field as far as the prop goes, so
 * "2025-3" is a month). A guard prop?=text runs the step only when the prop is text (else the
 * reply stays the previous step's).
 * Props: "@now" the current time (yyyy-MM-ddTHH:mm:ss), "@time" the same as yyyy-MM-dd HH:mm:ss,
 * "@today" the day, "@token" a new random token, "@key" the key the request's last insert gave,
 * "@last" the reply of the operation's previous step; "a|b" takes the first of the props a, b that
 * was sent, and a prop the request left out is empty, as the web service reads it;
 * "TABLE.COL(KEY=prop)" is COL of the first row of TABLE whose KEY is the prop (empty if none);
 * "{prop}" in a := text or in a prop ("{year}-{month}") is replaced by that prop. "@today" in a
 * seeded row is the day the stand-in starts (yyyy-MM-dd). The reply is the last step's.
 * Start it with `java backend.SoapBackend [port]` or from a test with start(0).
 * A GET answers with the file of that path under stubs/server/pages (the manuals the app opens),
 * or else with a short page, as a service's page does (the app's connectivity probe).
 * The same server holds the assistant's REST stand-in under /POSAPI/api/ (BotApi).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapBackend
{
    /** A table: column names and rows of values, in insertion order. */
    public static class Table
    {
        public final List<String> columns;
        public final List<String[]> rows = new java.util.concurrent.CopyOnWriteArrayList<>();

        Table(List<String> columns)
        {
            this.columns = columns;
        }

        int index(String column)
        {
            int i = columns.indexOf(column);
            if(i < 0)
                throw new IllegalArgumentException("no column " + column);
            return i;
        }

        public String get(String[] row, String column)
        {
            return row[index(column)];
        }
    }

    public final Map<String, Table> tables = new LinkedHashMap<>();
    /** Every request received: its operation's name under "operation", then its properties. */
    public final List<Map<String, String>> received = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, List<String[]>> operations = new LinkedHashMap<>();
    private HttpServer server;
    /** The key the current request's last insert gave ("@key"). */
    private String lastKey = "";

    public SoapBackend(String data)
    {
        Table table = null;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for(String line : data.split("\n"))
        {
            line = line.trim();
            if(line.isEmpty() || line.startsWith("#"))
                table = null;
            else if(line.startsWith("table "))
                tables.put(line.substring(6).trim(), table = new Table(new ArrayList<String>()));
            else if(line.startsWith("op "))
                operations.computeIfAbsent(line.split("\\s+")[1], k -> new ArrayList<>()).add(words(line));
            else if(table != null && table.columns.isEmpty())
                table.columns.addAll(Arrays.asList(line.split("\\|", -1)));
            else if(table != null)
                table.rows.add(line.replace("@today", today).split("\\|", -1));
        }
    }

    public static SoapBackend start(int port) throws IOException
    {
        StringBuilder data = new StringBuilder();
        try(java.util.stream.Stream<java.nio.file.Path> files = Files.list(Paths.get("stubs/server")))
        {
            for(java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.filter(f -> f.toString().endsWith(".txt")).sorted()::iterator)
                data.append(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).append("\n\n");
        }
        SoapBackend backend = new SoapBackend(data.toString());
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.createContext("/POSAPI/api/", new BotApi(backend));
        backend.server.start();
        return backend;
    }

    /** The URL to give the app (system property hpposmanager.soap.url). */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Endpoint.asmx";
    }

    public void stop()
    {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        SoapBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("SOAP back end stand-in at " + backend.url());
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        if(exchange.getRequestMethod().equals("GET"))
        {
            java.nio.file.Path file = Paths.get("stubs/server/pages", exchange.getRequestURI().getPath()).normalize();
            byte[] page = file.startsWith(Paths.get("stubs/server/pages")) && Files.isRegularFile(file) ? Files.readAllBytes(file)
                    : "<html><body>SOAP back end stand-in</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, page.length);
            try(OutputStream out = exchange.getResponseBody())
            {
                out.write(page);
            }
            return;
        }
        String reply;
        int status = HttpURLConnection.HTTP_OK;
        try(InputStream in = exchange.getRequestBody())
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
            Element request = child(child(envelope, "Body"), null);
            Map<String, String> properties = new LinkedHashMap<>();
            for(Node node = request.getFirstChild(); node != null; node = node.getNextSibling())
                if(node instanceof Element)
                    properties.put(node.getLocalName().trim(), "true".equals(((Element) node).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? "" : node.getTextContent());
            String name = request.getLocalName();
            reply = "<" + name + "Response xmlns=\"http://tempuri.org/\">" + answer(name, properties) + "</" + name + "Response>";
        }
        catch(Exception e)
        {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try(OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /** Runs the operation's steps on the tables and returns the XML of its Result element. */
    synchronized String answer(String name, Map<String, String> properties)
    {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("operation", name);
        request.putAll(properties);
        received.add(request);
        List<String[]> steps = operations.get(name);
        if(steps == null)
            throw new IllegalArgumentException("unknown operation " + name);
        String result = "";
        for(String[] step : steps)
            properties.put("@last", result = step(step, properties));
        return "<" + name + "Result>" + result + "</" + name + "Result>";
    }

    private String step(String[] step, Map<String, String> properties)
    {
        String kind = step[2];
        Table table = tables.get(step[3]);
        int firstArgument = kind.equals("value") || kind.equals("values") ? 5 : kind.equals("rows") ? step.length : 4;
        List<String[]> matches = new ArrayList<>();
        Map<String, String> values = new LinkedHashMap<>();
        Map<String, String> adds = new LinkedHashMap<>();
        List<String[]> filters = new ArrayList<>();
        for(int i = firstArgument; i < step.length; i++)
        {
            String[] set = step[i].split(":=|<", 2);
            if(step[i].contains(":="))
                values.put(set[0], fill(set[1], properties));
            else if(step[i].contains("<"))
                values.put(set[0], property(properties, set[1]));
            else if(step[i].contains("+="))
                adds.put(step[i].split("\\+=", 2)[0], step[i].split("\\+=", 2)[1]);
            else if(step[i].contains("?="))
            {
                if(!property(properties, step[i].split("\\?=", 2)[0]).equals(step[i].split("\\?=", 2)[1]))
                    return properties.getOrDefault("@last", "");
            }
            else
                filters.add(step[i].split("=", 2));
        }
        for(String[] row : table.rows)
        {
            boolean match = true;
            for(String[] filter : filters)
            {
                String value = filter[1].startsWith("=") ? filter[1].substring(1) : property(properties, filter[1]);
                String[] range = filter[0].split("\\.\\.");
                match &= range.length == 2 ? compareDates(table.get(row, range[0]), value) <= 0 && compareDates(table.get(row, range[1]), value) >= 0
                        : table.get(row, filter[0]).equals(value);
            }
            if(match)
                matches.add(row);
        }
        switch(kind)
        {
            case "list":
                StringBuilder list = new StringBuilder();
                for(String[] row : matches)
                    list.append("<Table>").append(fields(table, row)).append("</Table>");
                return list.toString();
            case "values":
                StringBuilder plain = new StringBuilder();
                for(String[] row : matches)
                    plain.append("<").append(step[4]).append(">").append(escape(table.get(row, step[4]))).append("</").append(step[4]).append(">");
                return plain.toString();
            case "object":
                return matches.isEmpty() ? "" : fields(table, matches.get(matches.size() - 1));
            case "value":
                return matches.isEmpty() ? "0" : escape(table.get(matches.get(0), step[4]));
            case "count":
                return String.valueOf(matches.size());
            case "insert":
                String[] row = new String[table.columns.size()];
                int key = 0;
                for(String[] other : table.rows)
                    key = Math.max(key, Integer.parseInt(other[0]));
                row[0] = lastKey = String.valueOf(key + 1);
                for(int i = 1; i < row.length; i++)
                    row[i] = values.getOrDefault(table.columns.get(i), "");
                table.rows.add(row);
                return row[0];
            case "rows":
                List<Map<String, String>> parts = new ArrayList<>();
                if(step[5].equals(","))
                {
                    for(String part : property(properties, step[4]).split(","))
                        if(!part.trim().isEmpty())
                            parts.add(java.util.Collections.singletonMap("@", part.trim()));
                }
                else
                {
                    NodeList elements = xml(property(properties, step[4])).getElementsByTagName(step[5]);
                    for(int e = 0; e < elements.getLength(); e++)
                    {
                        Map<String, String> attributes = new LinkedHashMap<>();
                        for(int a = 0; a < elements.item(e).getAttributes().getLength(); a++)
                            attributes.put("@" + elements.item(e).getAttributes().item(a).getNodeName(), elements.item(e).getAttributes().item(a).getNodeValue());
                        parts.add(attributes);
                    }
                }
                String[] insert = Arrays.copyOf(step, step.length - 2);
                insert[2] = "insert";
                System.arraycopy(step, 6, insert, 4, step.length - 6);
                for(Map<String, String> part : parts)
                {
                    properties.putAll(part);
                    step(insert, properties);
                }
                return String.valueOf(parts.size());
            case "update":
                for(String[] match : matches)
                {
                    for(Map.Entry<String, String> value : values.entrySet())
                        match[table.index(value.getKey())] = value.getValue();
                    for(Map.Entry<String, String> add : adds.entrySet())
                        match[table.index(add.getKey())] = String.valueOf(Integer.parseInt(match[table.index(add.getKey())]) + Integer.parseInt(add.getValue()));
                }
                return String.valueOf(matches.size());
            case "delete":
                table.rows.removeAll(matches);
                return String.valueOf(matches.size());
            default:
                throw new IllegalArgumentException("unknown step " + kind);
        }
    }

    private String fill(String text, Map<String, String> properties)
    {
        java.util.regex.Matcher prop = java.util.regex.Pattern.compile("\\{([^}]+)}").matcher(text);
        StringBuffer filled = new StringBuffer();
        while(prop.find())
            prop.appendReplacement(filled, java.util.regex.Matcher.quoteReplacement(property(properties, prop.group(1))));
        return prop.appendTail(filled).toString();
    }

    private static final java.util.regex.Pattern LOOKUP = java.util.regex.Pattern.compile("(\\w+)\\.(\\w+)\\((\\w+)=(.+)\\)");

    private String property(Map<String, String> properties, String name)
    {
        java.util.regex.Matcher lookup = LOOKUP.matcher(name);
        if(lookup.matches())
        {
            Table table = tables.get(lookup.group(1));
            String key = property(properties, lookup.group(4));
            for(String[] row : table.rows)
                if(table.get(row, lookup.group(3)).equals(key))
                    return table.get(row, lookup.group(2));
            return "";
        }
        if(name.contains("{"))
            return fill(name, properties);
        if(name.equals("@key"))
            return lastKey;
        if(name.equals("@now") || name.equals("@time") || name.equals("@today"))
            return new SimpleDateFormat(name.equals("@now") ? "yyyy-MM-dd'T'HH:mm:ss" : name.equals("@time") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(new Date());
        if(name.equals("@token"))
            return UUID.randomUUID().toString();
        String value = null;
        for(String alternative : name.split("\\|"))
            value = value == null ? properties.get(alternative) : value;
        return value == null ? "" : value;
    }

    /** Compares a date (yyyy-MM-ddTHH:mm:ss or shorter) with an asked one, field by field as far as the asked one goes. */
    private static int compareDates(String date, String asked)
    {
        String[] fields = date.split("[-T: ]");
        String[] askedFields = asked.split("[-T: ]");
        for(int i = 0; i < askedFields.length; i++)
        {
            int order = i < fields.length && fields[i].matches("\\d+") ? Integer.compare(Integer.parseInt(fields[i]), Integer.parseInt(askedFields[i])) : -1;
            if(order != 0)
                return order;
        }
        return 0;
    }

    /** The words of an op line; a "quoted" word may hold spaces. */
    private static String[] words(String line)
    {
        List<String> words = new ArrayList<>();
        java.util.regex.Matcher word = java.util.regex.Pattern.compile("(?:\"[^\"]*\"|\\S)+").matcher(line);
        while(word.find())
            words.add(word.group().replace("\"", ""));
        return words.toArray(new String[0]);
    }

    private static String fields(Table table, String[] row)
    {
        StringBuilder xml = new StringBuilder();
        for(int i = 0; i < row.length; i++)
            xml.append(row[i].isEmpty() ? "<" + table.columns.get(i) + "/>" : "<" + table.columns.get(i) + ">" + escape(row[i]) + "</" + table.columns.get(i) + ">");
        return xml.toString();
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static org.w3c.dom.Document xml(String text)
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(text)));
        }
        catch(Exception e)
        {
            throw new IllegalArgumentException("not an XML document: " + e.getMessage());
        }
    }

    private static Element child(Element parent, String localName)
    {
        for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if(node instanceof Element && (localName == null || localName.equals(node.getLocalName())))
                return (Element) node;
        throw new IllegalArgumentException("no " + localName + " element");
    }
}
