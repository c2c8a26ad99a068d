/*
 * Stands in for the radar tile service (services.intellicast.com Tiles): a layer's frame times
 * from data/tiles/LAYER/times.xml and, for any of those times, zoom, x and y, the layer's
 * placeholder image data/tiles/LAYER/tile.png.
 */
package wxservice;

import java.io.File;

class TileImages {

    static void register(WxServer server) {
        File dir = new File(server.getDataDir(), "tiles");
        server.handle("/200904-01/[^/]+/Tiles/([^/]+)/Times",
                (exchange, path) -> WxServer.sendFile(exchange, new File(dir, path.group(1) + "/times.xml")));
        server.handle("/200904-01/[^/]+/Tiles/([^/]+)/[0-9]{12}/[0-9]+/[0-9]+/[0-9]+\\.png",
                (exchange, path) -> WxServer.sendFile(exchange, new File(dir, path.group(1) + "/tile.png")));
    }
}
