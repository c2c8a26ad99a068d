/*
 * Stands in for the Brightcove Media API read service (find_video_by_id): answers the video's
 * JSON from data/brightcove/video_ID.json, or "null" for a video it doesn't have.
 */
package wxservice;

import java.io.File;
import java.nio.charset.StandardCharsets;

class BrightcoveLibrary {

    static void register(WxServer server) {
        File dir = new File(server.getDataDir(), "brightcove");
        server.handle("/brightcove/library", (exchange, path) -> {
            String query = exchange.getRequestURI().getQuery();
            String id = query != null ? query.replaceAll(".*(?:^|&)video_id=([0-9]+).*", "$1") : "";
            File file = new File(dir, "video_" + id + ".json");
            if (id.matches("[0-9]+") && file.isFile()) {
                WxServer.sendFile(exchange, file);
            } else {
                WxServer.send(exchange, 200, "application/json", "null".getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
