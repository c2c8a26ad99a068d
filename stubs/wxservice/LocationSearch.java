/*
 * Stands in for the city search of the location service (services.intellicast.com Locations/Cities):
 * searches the city list file (data/cities.csv) and answers <Cities><City .../></Cities>, or <Error>.
 */
package wxservice;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;

/**
 * The city list has one city a line, comma separated:
 * Id,Name,StateName,StateAbbr,CountryName,PreferredZipCode,Latitude,Longitude,Airport.
 */
class LocationSearch {

    /** A position finds the nearest city within this distance. */
    private static final double MAX_DISTANCE_KM = 100;

    private static final String[] ATTRIBUTES = {
        "Id", "Name", "StateName", "StateAbbr", "CountryName", "PreferredZipCode", "Latitude", "Longitude"
    };

    private final List<String[]> cities = new ArrayList<String[]>();

    LocationSearch(File cityList) throws IOException {
        for (String line : Files.readAllLines(cityList.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                cities.add(line.split(",", -1));
            }
        }
    }

    void byCityOrZip(HttpExchange exchange, Matcher path) throws IOException {
        String q = path.group(1).trim();
        answer(exchange, c -> c[1].equalsIgnoreCase(q) || c[5].equals(q));
    }

    void byStateAndCity(HttpExchange exchange, Matcher path) throws IOException {
        String state = path.group(1).trim();
        String city = path.group(2).trim();
        answer(exchange, c -> "United States".equals(c[4]) && c[1].equalsIgnoreCase(city)
                && (c[2].equalsIgnoreCase(state) || c[3].equalsIgnoreCase(state)));
    }

    void byAirport(HttpExchange exchange, Matcher path) throws IOException {
        String code = path.group(1).trim();
        answer(exchange, c -> c[8].equalsIgnoreCase(code));
    }

    void byCoordinates(HttpExchange exchange, Matcher path) throws IOException {
        double lat = Double.parseDouble(path.group(1));
        double lon = Double.parseDouble(path.group(2));
        String[] nearest = null;
        double nearestKm = MAX_DISTANCE_KM;
        for (String[] c : cities) {
            double km = distanceKm(lat, lon, Double.parseDouble(c[6]), Double.parseDouble(c[7]));
            if (km <= nearestKm) {
                nearest = c;
                nearestKm = km;
            }
        }
        String[] found = nearest;
        answer(exchange, c -> c == found);
    }

    private void answer(HttpExchange exchange, Predicate<String[]> matches) throws IOException {
        StringBuilder xml = new StringBuilder();
        for (String[] c : cities) {
            if (matches.test(c)) {
                xml.append("<City");
                for (int i = 0; i < ATTRIBUTES.length; i++) {
                    xml.append(' ').append(ATTRIBUTES[i]).append("=\"").append(WxServer.escape(c[i])).append('"');
                }
                xml.append("/>");
            }
        }
        if (xml.length() == 0) {
            WxServer.sendXml(exchange, "<Error>No city found</Error>");
        } else {
            WxServer.sendXml(exchange, "<Cities>" + xml + "</Cities>");
        }
    }

    /** Great-circle distance. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
