/*
 * Stands in for the geodata feeds of the weather service (services.intellicast.com GeoData):
 * the features list, and each feature's items (earthquakes, storm cells, hurricanes,
 * watch/warnings) from a data file, dated today, keeping those that lie in the requested bounding box.
 */
package wxservice;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Features list: data/geodata/features.xml. A feature: data/geodata/FEATURE.xml, filtered by the
 * query's bbox=west,south,east,north (degrees; west east of east crosses the 180th meridian): an item
 * is kept if a point of it (lat/lon attributes, "lat,lon ..." lists) lies in the box. An unknown
 * feature is answered with plain text, as the service does for an expired feature.
 */
class GeoDataFeed {

    private final File dir;

    private GeoDataFeed(File dataDir) {
        dir = new File(dataDir, "geodata");
    }

    static void register(WxServer server) {
        GeoDataFeed feed = new GeoDataFeed(server.getDataDir());
        server.handle("/200904-01/[^/]+/GeoData/Features",
                (exchange, path) -> WxServer.sendFile(exchange, new File(feed.dir, "features.xml")));
        server.handle("/200904-01/[^/]+/GeoData/([^/]+)", feed::answer);
    }

    private void answer(HttpExchange exchange, Matcher path) throws IOException {
        File file = new File(dir, path.group(1) + ".xml");
        if (!file.isFile()) {
            WxServer.send(exchange, 200, "text/plain", ("Unknown feature " + path.group(1)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        double[] box = null;
        String query = exchange.getRequestURI().getQuery();
        for (String param : query != null ? query.split("&") : new String[0]) {
            if (param.startsWith("bbox=")) {
                String[] v = param.substring(5).split(",");
                box = new double[] { Double.parseDouble(v[0]), Double.parseDouble(v[1]),
                        Double.parseDouble(v[2]), Double.parseDouble(v[3]) };
            }
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(WxServer.datedToday(file))));
            Element root = doc.getDocumentElement();
            NodeList items = root.getChildNodes();
            for (int i = items.getLength() - 1; i >= 0; i--) {
                Node item = items.item(i);
                if (box != null && item instanceof Element && !inBox((Element) item, box)) {
                    root.removeChild(item);
                }
            }
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            WxServer.sendXml(exchange, out.toString());
        } catch (Exception e) {
            WxServer.sendError(exchange, 500, String.valueOf(e));
        }
    }

    private static boolean inBox(Element e, double[] box) {
        if (e.hasAttribute("lat") && inBox(Double.parseDouble(e.getAttribute("lat")),
                Double.parseDouble(e.getAttribute("lon")), box)) {
            return true;
        }
        boolean hasChildElements = false;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                hasChildElements = true;
                if (inBox((Element) n, box)) {
                    return true;
                }
            }
        }
        if (!hasChildElements && !e.hasAttribute("lat")) {
            for (String pair : e.getTextContent().trim().split("\\s+")) {
                String[] latLon = pair.split(",");
                if (latLon.length == 2 && inBox(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), box)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean inBox(double lat, double lon, double[] box) {
        boolean inLon = box[0] <= box[2] ? (lon >= box[0] && lon <= box[2]) : (lon >= box[0] || lon <= box[2]);
        return inLon && lat >= box[1] && lat <= box[3];
    }
}
