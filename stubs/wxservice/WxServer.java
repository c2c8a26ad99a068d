/*
 * Stands in for the weather services the app talks to (weather reports at api.wxreport.example,
 * location search at services.intellicast.com, and the feeds added beside them). A small HTTP server
 * on 127.0.0.1 that answers from the data files under stubs/wxservice/data; the app is pointed at it
 * by the XmlService setting (WSIServerConnector.setServiceHost).
 */
package wxservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers a request with the first handler whose pattern matches the whole request path, else
 * with the data file at that path under the data folder, else with an {@code <Error>} (404).
 * Start: {@code java -cp target/classes wxservice.WxServer [port [dataDir]]} (port 8089 by default).
 * A handler is added with one line: {@code handle("/some/(path)", (exchange, path) -> ...);}.
 */
public class WxServer {

    public static final int DEFAULT_PORT = 8089;

    public static final String DEFAULT_DATA_DIR = "stubs/wxservice/data";

    private static final Pattern DATE = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");

    /** Answers one request; {@code path} is the matched request path with its groups. */
    public interface Answer {
        void answer(HttpExchange exchange, Matcher path) throws IOException;
    }

    private final HttpServer server;

    private final File dataDir;

    private final List<Pattern> patterns = new ArrayList<Pattern>();

    private final List<Answer> answers = new ArrayList<Answer>();

    private final PushRegistry pushRegistry;

    public WxServer(int port) throws IOException {
        this(port, new File(DEFAULT_DATA_DIR));
    }

    /**
     * @param port the port on 127.0.0.1, 0 for any free one
     * @param dataDir the folder the data files are read from
     */
    public WxServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);

        LocationSearch search = new LocationSearch(new File(dataDir, "cities.csv"));
        handle("/200904-01/[^/]+/Locations/Cities/Airport/([^/]+)", search::byAirport);
        handle("/200904-01/[^/]+/Locations/Cities/US/([^/]+)/([^/]+)", search::byStateAndCity);
        handle("/200904-01/[^/]+/Locations/Cities/(-?[0-9.]+)/(-?[0-9.]+)", search::byCoordinates);
        handle("/200904-01/[^/]+/Locations/Cities/([^/]+)", search::byCityOrZip);
        handle("/200904-01/[^/]+/Weather/Report/([^/]+)", this::weatherReport);
        GeoDataFeed.register(this);
        TileImages.register(this);
        BrightcoveLibrary.register(this);
        pushRegistry = PushRegistry.register(this);
    }

    /** Answers the report file of the location id, dated today, or an {@code <Error>} for an unknown id. */
    private void weatherReport(HttpExchange exchange, Matcher path) throws IOException {
        File report = new File(dataDir, "reports/" + path.group(1) + ".xml");
        if (report.isFile()) {
            sendXml(exchange, datedToday(report));
        } else {
            sendXml(exchange, "<Error>Unknown location id " + escape(path.group(1)) + "</Error>");
        }
    }

    /**
     * Reads a data file and moves every date in it (yyyy-MM-dd, as in 2026-12-10T15:00:00 or 2010-12-10 19:30:00)
     * by the whole days between the first of them, the data's day, and today: the service answers about the day on
     * which it answers.
     */
    static String datedToday(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Matcher first = DATE.matcher(text);
        if (!first.find()) {
            return text;
        }
        long days = ChronoUnit.DAYS.between(LocalDate.parse(first.group()), LocalDate.now());
        return first.reset().replaceAll(date -> LocalDate.parse(date.group()).plusDays(days).toString());
    }

    /**
     * Adds a handler for the request paths that match the given regular expression.
     */
    public WxServer handle(String pathRegex, Answer answer) {
        patterns.add(Pattern.compile(pathRegex));
        answers.add(answer);
        return this;
    }

    public PushRegistry getPushRegistry() {
        return pushRegistry;
    }

    public File getDataDir() {
        return dataDir;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * @return the base address to point the app at, e.g. "http://127.0.0.1:8089"
     */
    public String getBaseAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.contains("..")) {
                sendError(exchange, 404, "Not found: " + path);
                return;
            }
            for (int i = 0; i < patterns.size(); i++) {
                Matcher m = patterns.get(i).matcher(path);
                if (m.matches()) {
                    answers.get(i).answer(exchange, m);
                    return;
                }
            }
            sendFile(exchange, new File(dataDir, path));
        } catch (RuntimeException e) {
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * Sends the file, or an {@code <Error>} (404) if there is none.
     */
    public static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            sendError(exchange, 404, "Not found: " + exchange.getRequestURI().getPath());
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".xml") ? "text/xml; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".json") ? "application/json"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    public static void sendXml(HttpExchange exchange, String xml) throws IOException {
        send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    public static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, "text/xml; charset=utf-8",
                ("<Error>" + escape(message) + "</Error>").getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        WxServer server = args.length > 1 ? new WxServer(port, new File(args[1])) : new WxServer(port);
        server.start();
        System.out.println("Weather service stand-in at " + server.getBaseAddress()
                + ", data from " + server.getDataDir().getAbsolutePath());
    }
}
