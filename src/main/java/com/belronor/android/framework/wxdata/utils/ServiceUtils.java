package com.belronor.android.framework.wxdata.utils;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helpers shared by the data layer: time, URL encoding, date formatting and unit conversion.
 */
public class ServiceUtils {

    /** Relative day of a date, see {@link ServiceUtils#getDay(Date)}. */
    public enum Day {
        YESTERDAY, TODAY, TOMORROW, OTHER
    }

    private static final double KM_PER_MILE = 1.609344;

    /** Length of the equator in km. */
    private static final double EARTH_CIRCUMFERENCE_KM = 40075.016;

    private static final int TILE_SIZE_PX = 256;

    private ServiceUtils() {
    }

    public static long getCurrentTimeMs() {
        return System.currentTimeMillis();
    }

    /**
     * Encodes a string to be used as one segment of a URL path (spaces become %20).
     */
    public static String encodeForUrl(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDateTimeWithZone(long timeMs, String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(timeZone);
        return format.format(new Date(timeMs));
    }

    /**
     * @return true for "true", "yes" or "1" (any case), false otherwise
     */
    public static boolean getBooleanValue(String value) {
        return value != null
               && ("true".equalsIgnoreCase(value.trim()) || "yes".equalsIgnoreCase(value.trim())
                   || "1".equals(value.trim()));
    }

    /**
     * @return the MD5 sum of the data as lower-case hex, null if MD5 is not available
     */
    public static String getMd5Sum(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * @return the date at midnight of the same day
     */
    public static Date removeTimeFromDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * @return the day of the given date relative to today
     */
    public static Day getDay(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(removeTimeFromDate(new Date(getCurrentTimeMs())));
        Date target = removeTimeFromDate(date);
        for (int offset = -1; offset <= 1; offset++) {
            Calendar c = (Calendar) day.clone();
            c.add(Calendar.DAY_OF_MONTH, offset);
            if (c.getTime().equals(target)) {
                return Day.values()[offset + 1];
            }
        }
        return Day.OTHER;
    }

    public static int convertMPHToKPH(int mph) {
        return (int) Math.round(mph * KM_PER_MILE);
    }

    /**
     * @return how many map pixels a km spans at the given zoom level (at the equator)
     */
    public static float getPixelsPerKm(int zoomLevel) {
        return (float) (TILE_SIZE_PX * Math.pow(2, zoomLevel) / EARTH_CIRCUMFERENCE_KM);
    }

    /**
     * Reads the whole file at the given path.
     */
    public static byte[] readBytes(String filePath) throws IOException {
        InputStream in = new FileInputStream(filePath);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * @return the distance in map pixels between two geo objects at the zoom level of the first
     */
    public static int calculatePixelDistance(GeoObject first, GeoObject second) {
        final double size = TILE_SIZE_PX * Math.pow(2, first.getZoomLevel());
        double dx = Math.abs(getMapX(first.getGeoPoint().getLongitudeE6(), size)
                - getMapX(second.getGeoPoint().getLongitudeE6(), size));
        dx = Math.min(dx, size - dx);
        final double dy = getMapY(first.getGeoPoint().getLatitudeE6(), size)
                - getMapY(second.getGeoPoint().getLatitudeE6(), size);
        return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
    }

    private static double getMapX(int longitudeE6, double size) {
        return (longitudeE6 / 1E6 + 180) / 360 * size;
    }

    private static double getMapY(int latitudeE6, double size) {
        final double lat = Math.toRadians(latitudeE6 / 1E6);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
    }
}
