/*
 * Stands in for the push server of the weather alerts (push.wxreport.example): it keeps which device tokens are
 * registered for which kinds of alerts at which locations. Sending the alerts is not done.
 */
package wxservice;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * /Push/Register?token=T&types=A,B&locations=lat,lon;lat,lon registers the token (again); /Push/Unregister?token=T
 * drops it. Both answer {@code <Registered/>} or {@code <Unregistered/>}.
 */
public class PushRegistry {

    private final Map<String, String> registrations = new ConcurrentHashMap<String, String>();

    static PushRegistry register(WxServer server) {
        PushRegistry registry = new PushRegistry();
        server.handle("/Push/Register", registry::register);
        server.handle("/Push/Unregister", registry::unregister);
        return registry;
    }

    /**
     * @return the registered tokens, each with its query ("types=...&locations=...")
     */
    public Map<String, String> getRegistrations() {
        return registrations;
    }

    private void register(HttpExchange exchange, Matcher path) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String token = token(query);
        registrations.put(token, URLDecoder.decode(query.replaceFirst("(^|&)token=[^&]*&?", ""),
                StandardCharsets.UTF_8));
        WxServer.sendXml(exchange, "<Registered token=\"" + WxServer.escape(token) + "\"/>");
    }

    private void unregister(HttpExchange exchange, Matcher path) throws IOException {
        registrations.remove(token(exchange.getRequestURI().getRawQuery()));
        WxServer.sendXml(exchange, "<Unregistered/>");
    }

    private static String token(String query) {
        for (String param : query.split("&")) {
            if (param.startsWith("token=")) {
                return URLDecoder.decode(param.substring(6), StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
