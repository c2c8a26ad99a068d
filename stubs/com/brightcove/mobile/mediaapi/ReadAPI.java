// Stand-in for the Brightcove Media API for Android (com.brightcove.mobile.mediaapi.ReadAPI):
// only the calls the app makes. It asks the local stand-in service (127.0.0.1:8089) for the video.
package com.brightcove.mobile.mediaapi;

import com.brightcove.mobile.mediaapi.model.Rendition;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.VideoCodecEnum;
import com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class ReadAPI {
    /** The service address; the system property "brightcove.readapi.url" overrides it. */
    private static final String SERVICE_URL = "http://127.0.0.1:8089/brightcove/library";

    private final String token;
    private Logger logger;
    private MediaDeliveryTypeEnum mediaDeliveryType = MediaDeliveryTypeEnum.DEFAULT;

    public ReadAPI(String token) {
        this.token = token;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setMediaDeliveryType(MediaDeliveryTypeEnum mediaDeliveryType) {
        this.mediaDeliveryType = mediaDeliveryType;
    }

    /** @return the video, or null when the service has none with that id */
    public Video findVideoById(long videoId, EnumSet<VideoFieldEnum> videoFields, Set<String> customFields)
            throws Exception {
        StringBuilder fields = new StringBuilder();
        for (VideoFieldEnum field : videoFields) {
            fields.append(fields.length() > 0 ? "," : "").append(field.name());
        }
        String url = System.getProperty("brightcove.readapi.url", SERVICE_URL) + "?command=find_video_by_id&video_id=" + videoId
                + "&video_fields=" + fields + "&media_delivery=" + mediaDeliveryType.name().toLowerCase()
                + "&token=" + URLEncoder.encode(token, "UTF-8");
        if (logger != null) {
            logger.fine("find_video_by_id " + videoId);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Brightcove read API answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            String body = out.toString("UTF-8").trim();
            if (body.isEmpty() || "null".equals(body)) {
                return null;
            }
            JSONObject json = new JSONObject(body);
            List<Rendition> renditions = new ArrayList<Rendition>();
            JSONArray array = json.optJSONArray("renditions");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject r = array.getJSONObject(i);
                renditions.add(new Rendition(r.getString("url"), r.getInt("encodingRate"),
                        VideoCodecEnum.valueOf(r.optString("videoCodec", "H264"))));
            }
            return new Video(json.getLong("id"), json.optString("name"), json.optString("FLVURL"), renditions);
        } finally {
            connection.disconnect();
        }
    }
}
