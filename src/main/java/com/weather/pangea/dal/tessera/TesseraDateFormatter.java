package com.weather.pangea.dal.tessera;

import java.text.ParseException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Reads and writes the UTC timestamps of Tessera capabilities and tile URLs, e.g. {@code 20260601T120000Z}.
 * Timestamps in this form sort as text in time order.
 */
@ThreadSafe
final class TesseraDateFormatter {
    private static final DateTimeFormatter FORMAT =
            DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);

    private TesseraDateFormatter() {
        // no instances
    }

    /**
     * @return the time in milliseconds since the epoch
     * @throws ParseException if the text is not a Tessera timestamp
     */
    static long parse(String timestamp) throws ParseException {
        try {
            return Instant.from(FORMAT.parse(timestamp)).toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new ParseException("Not a Tessera timestamp: " + timestamp, e.getErrorIndex());
        }
    }

    static String format(long time) {
        return FORMAT.format(Instant.ofEpochMilli(time));
    }
}
