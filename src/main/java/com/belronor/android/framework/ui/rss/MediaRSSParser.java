/*
 * Builds a MediaRSSFeed from an RSS document as a SAX content handler, reading the standard item
 * fields along with Media RSS content and thumbnail elements and Brightcove extension elements.
 * startElement clears the text buffer, pushes the element onto the path tracker and creates the
 * pending per-item objects. characters collects text, and endElement reads that text into the
 * channel, the item or the pending objects, attaches those objects when an item closes, and then
 * pops the path. startDocument must run before any element event because it creates the text
 * buffer. The feed is created in the constructor, so a second parse with the same instance adds
 * its items to the same feed.
 */
package com.belronor.android.framework.ui.rss;

import android.util.Log;

import com.belronor.android.framework.ui.rss.helpers.BrightcoveError;
import com.belronor.android.framework.ui.rss.helpers.BrightcoveViewCount;
import com.belronor.android.framework.ui.rss.helpers.BrightcoveViewCountPeriod;
import com.belronor.android.framework.ui.rss.helpers.XmlPath;
import com.belronor.android.framework.wxdata.utils.Statics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MediaRSSParser extends DefaultHandler {

    // common consts
    static final String DATE_FORMAT_1 = "EEE, dd MMM yyyy HH:mm:ss ZZZ";
    /**
     * Fallback pattern for pubDate, used only when DATE_FORMAT_1, which expects a numeric zone
     * offset such as +0000, fails to parse.
     */
    static final String DATE_FORMAT_2 = "EEE, dd MMM yyyy HH:mm:ss V";

    // general NSs
    public static final String MRSS_NS = "http://search.yahoo.com/mrss/";
    /**
     * These URIs are compared with the uri argument of the SAX callbacks. The parser fills that
     * argument only when it is namespace-aware; otherwise none of the Media RSS or Brightcove
     * branches match.
     */
    public static final String BRIGHTCOVE_MRSS_NS = "http://www.brightcove.tv/link";

    // general elements
    public static final String E_ITEM_TITLE = "title";
    public static final String E_ITEM_DESCRIPTION = "description";
    public static final String E_ITEM_PUBDATE = "pubDate";

    // MRSS base NS elements
    public static final String E_CONTENT = "content";
    public static final String E_THUMBNAIL = "thumbnail";
    public static final String E_VIEWCOUNT = "viewcount";

    // MRSS base NS attributes
    public static final String A_URL = "url";
    public static final String A_TYPE = "type";
    public static final String A_FILE_SIZE = "fileSize";
    public static final String A_MEDIUM = "medium";
    public static final String A_IS_DEFAULT = "isDefault";
    public static final String A_EXPRESSION = "expression";
    public static final String A_BIT_RATE = "bitrate";
    public static final String A_FRAME_RATE = "framerate";
    public static final String A_SAMPLING_RATE = "samplingrate";
    public static final String A_CHANNELS = "channels";
    public static final String A_DURATION = "duration";
    public static final String A_HEIGHT = "height";
    public static final String A_WIDTH = "width";
    public static final String A_LANG = "lang";

    // BrightcoveMRSS base NS attributes
    public static final String A_PERIOD = "period";

    // BrightcoveMRSS elements
    public static final String E_BC_PLAYER_ID = "playerid";
    public static final String E_BC_LINEUP_ID = "lineupid";
    public static final String E_BC_TITLE_ID = "titleid";
    public static final String E_BC_VIEW_COUNT = "viewcount";
    public static final String E_BC_DURATION = "duration";
    public static final String E_BC_EMBEDDABLE = "embeddable";
    public static final String E_BC_ERROR_CODE = "code";
    public static final String E_BC_ERROR_MESSAGE = "message";

    private MediaRSSFeed mediaRssFeed;

    /**
     * Filters content elements by their type attribute. A null or empty value accepts every
     * content element.
     */
    private String requiredMediaType;

    // variables for xml parsing
    private StringBuilder curElementText; // cursor for a current element text section
    /**
     * Pending objects for the item being parsed. They fill between the item's start and end tags,
     * are handed to curRssItem when it closes, and are then reset to null.
     */
    private RSSItem curRssItem;
    private MRSSContent curMrssContent;
    private MRSSThumbnail curMrssThumbnail;
    private MRSSBrightcoveExtension curBrightcoveExtension;
    /**
     * Records the open elements as a path, so the branches can tell a channel title from an item
     * title and spot elements nested inside an item.
     */
    private XmlPath curXmlPath = new XmlPath();

    /**
     * Constructor
     *
     * @param requiredMediaType
     *            - required media type for parsing
     */
    public MediaRSSParser(String requiredMediaType) {

        mediaRssFeed = new MediaRSSFeed();

        this.requiredMediaType = requiredMediaType;
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // The buffer is created here rather than in the constructor, so element events arriving
        // before startDocument would fail on it.
        curElementText = new StringBuilder();
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // From here on, getElementText returns null.
        curElementText = null;
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
     * java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        // Each start tag discards the text gathered so far, but end tags do not. Text that follows
        // a child's end tag is therefore appended to that child's text.
        curElementText.setLength(0);
        
        curXmlPath.addElementToPath(localName, uri);

        if (MRSS_NS.equals(uri)) {
            if (E_CONTENT.equals(localName)) {
                String curMediaType = getAttributeValue(A_TYPE, attributes);
                // If several content elements in one item match the type, the last one overwrites
                // the earlier ones.
                if (requiredMediaType == null || "".equals(requiredMediaType)
                        || requiredMediaType.equals(curMediaType)) {
                    curMrssContent = new MRSSContent(getAttributeValue(A_URL, attributes),
                            getIntValue(getAttributeValue(A_FILE_SIZE, attributes)), curMediaType,
                            getAttributeValue(A_MEDIUM, attributes),
                            getBooleanValue(getAttributeValue(A_IS_DEFAULT, attributes)),
                            getAttributeValue(A_EXPRESSION, attributes),
                            getIntValue(getAttributeValue(A_BIT_RATE, attributes)),
                            getIntValue(getAttributeValue(A_FRAME_RATE, attributes)),
                            getIntValue(getAttributeValue(A_SAMPLING_RATE, attributes)),
                            getIntValue(getAttributeValue(A_CHANNELS, attributes)),
                            getIntValue(getAttributeValue(A_DURATION, attributes)),
                            getIntValue(getAttributeValue(A_HEIGHT, attributes)),
                            getIntValue(getAttributeValue(A_WIDTH, attributes)),
                            getAttributeValue(A_LANG, attributes));
                }
            }
            else if (E_THUMBNAIL.equals(localName)) {
                int height = getIntValue(getAttributeValue(A_HEIGHT, attributes));
                int width = getIntValue(getAttributeValue(A_WIDTH, attributes));

                // The first thumbnail of an item is kept unless a later one has positive
                // dimensions that are strictly smaller in both directions. A current 120x90 is
                // replaced by 60x45, but not by 60x100, and not by one with a missing size, which
                // getIntValue turns into 0.
                if (curMrssThumbnail == null
                        || (height > 0 && width > 0
                                && curMrssThumbnail.getHeight() > height 
                                && curMrssThumbnail.getWidth() > width)) {

                    curMrssThumbnail = new MRSSThumbnail(getAttributeValue(A_URL, attributes),
                            height, width);
                }
            }
        }
        else if (BRIGHTCOVE_MRSS_NS.equals(uri)) {
            // Any element in the Brightcove namespace creates the extension lazily, so items
            // without such elements get no extension.
            checkInitBrightcoveExtension();
            if (E_BC_VIEW_COUNT.equals(localName)) {
                // The view count object is created at the start tag with its period attribute; its
                // count is filled in at the matching end tag.
                curBrightcoveExtension.setViewCount(new BrightcoveViewCount(
                        BrightcoveViewCountPeriod.getPeriodFromString(getAttributeValue(A_PERIOD,
                                attributes))));
            }
        }
        else if (curXmlPath.coincides("/rss/channel")) {
            mediaRssFeed.setRssChannel(new RSSChannel());
        }
        else if (curXmlPath.coincides("/rss/channel/item")) {
            curRssItem = new RSSItem();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String,
     * java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // All checks run before the path is popped at the end of this method, so the path still
        // ends with the element being closed.
        if (curXmlPath.coincides("/rss/channel/title")) {
            mediaRssFeed.getRssChannel().setTitle(getElementText());
        }
        else if (curXmlPath.coincides("/rss/channel/item")) {
            // Attaching each pending object and then nulling it keeps one item's media, thumbnail
            // or extension from carrying over into the next item.
            if (curRssItem != null) {
                if (curMrssContent != null) {
                    curRssItem.setMrssContent(curMrssContent);
                    curMrssContent = null;
                }
                if (curMrssThumbnail != null) {
                    curRssItem.setMrssThumbnail(curMrssThumbnail);
                    curMrssThumbnail = null;
                }
                if (curBrightcoveExtension != null) {
                    curRssItem.setBrightcoveExtension(curBrightcoveExtension);
                    curBrightcoveExtension = null;
                }
                mediaRssFeed.addRssItem(curRssItem);
                curRssItem = null;
            }
        }
        else if (curXmlPath.startsWith("/rss/channel/item")) {
            // Media RSS title and description elements are skipped so they do not overwrite the
            // item's own fields. pubDate is accepted in any namespace.
            if (E_ITEM_TITLE.equals(localName) && !MRSS_NS.equals(uri)) {
                curRssItem.setTitle(getElementText());
            }
            else if (E_ITEM_DESCRIPTION.equals(localName) && !MRSS_NS.equals(uri)) {
                curRssItem.setDescription(getElementText());
            }
            else if (E_ITEM_PUBDATE.equals(localName)) {
                // If both patterns fail, the item's date is set to null.
                Date date = parseDate(getElementText(), DATE_FORMAT_1);
                if (date == null) {
                    // try to parse with another pattern, because date can be in a different format.
                    date = parseDate(getElementText(), DATE_FORMAT_2);
                }
                curRssItem.setPubDate(date);
            }
            else if (BRIGHTCOVE_MRSS_NS.equals(curXmlPath.getLastElementNsUri())) {
                if (E_BC_PLAYER_ID.equals(localName)) {
                    curBrightcoveExtension.setPlayerId(getElementText());
                }
                else if (E_BC_LINEUP_ID.equals(localName)) {
                    curBrightcoveExtension.setPlaylistId(getElementText());
                }
                else if (E_BC_TITLE_ID.equals(localName)) {
                    curBrightcoveExtension.setTitleId(getLongValue(getElementText()));
                }
                else if (E_BC_VIEW_COUNT.equals(localName)) {
                    BrightcoveViewCount viewCount = curBrightcoveExtension.getViewCount();
                    // Uses the view count object created at the matching start tag. Text that
                    // cannot be parsed as a number becomes a count of 0.
                    viewCount.setCount(getIntValue(getElementText()));
                }
                else if (E_BC_DURATION.equals(localName)) {
                    curBrightcoveExtension.setDuration(getLongValue(getElementText()));
                }
                else if (E_BC_EMBEDDABLE.equals(localName)) {
                    curBrightcoveExtension.setEmbeddable(getBooleanValue(getElementText()));
                }
                else if (curXmlPath.startsWith("/rss/channel/item/error")) {
                    // The code and message children share one BrightcoveError, which is created
                    // when the first of them closes.
                    BrightcoveError error = curBrightcoveExtension.getError();
                    if (error == null) {
                        error = new BrightcoveError();
                        curBrightcoveExtension.setError(error);
                    }
                    if (E_BC_ERROR_CODE.equals(localName)) {
                        error.setCode(getIntValue(getElementText()));
                    }
                    else if (E_BC_ERROR_MESSAGE.equals(localName)) {
                        error.setMessage(getElementText());
                    }
                }
            }
        }
        // This runs last so that every path check above still sees the closing element on the
        // path.
        curXmlPath.removeLastElementFromPath(localName);
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // SAX may deliver one text node in several chunks, so text is appended rather than
        // assigned.
        curElementText.append(ch, start, length);
    }

    /**
     * Gets the attribute of an element.
     *
     * @param name
     *            - attribute name
     * @param attributes
     *            - attributes object for the element
     * @return String - the value of the attribute (or null)
     */
    private String getAttributeValue(String name, Attributes attributes) {
        // The empty namespace URI selects attributes written without a prefix.
        return getAttributeValue("", name, attributes);
    }

    /**
     * Gets the attribute of an element.
     * 
     * @param nsUri
     *            - namespace URI of the attribute
     * @param name
     *            - attribute name
     * @param attributes
     *            - attributes object for the element
     * @return String - the value of the attribute (or null)
     */
    private String getAttributeValue(String nsUri, String name, Attributes attributes) {
        return attributes.getValue(nsUri, name);
    }

    /**
     * Gets the required integer string as integer.
     *
     * @param value
     *            - String to convert to the int type
     * @return int
     */
    private int getIntValue(String value) {
        // Null, empty, unparsable and out-of-range text all yield 0. For example, "3000000000"
        // exceeds the int range and returns 0 after being logged.
        if (value != null && !"".equals(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                Log.e(MediaRSSParser.class.getSimpleName(), nfe.toString());
            }
        }
        return 0;
    }

    /**
     * Gets the required long string as long.
     *
     * @param value
     *            - String to convert to the long type
     * @return long
     */
    private long getLongValue(String value) {
        if (value != null && !"".equals(value)) {
            try {
                // Follows the same rules as getIntValue, using the long range.
                return Long.parseLong(value);
            } catch (NumberFormatException nfe) {
                Log.e(MediaRSSParser.class.getSimpleName(), nfe.toString());
            }
        }
        return 0;
    }

    /**
     * Parses a string date value to the Date type.
     *
     * @param value
     *            - value
     * @param formatPattern
     *            - date format pattern
     * @return date
     */
    private Date parseDate(String value, String formatPattern) {
        try {
            // A new formatter is built on each call. The locale from Statics governs how day and
            // month names are matched.
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatPattern, Statics.SERVICE_LOCALE);
            return dateFormat.parse(value);
        } catch (IllegalArgumentException iae) {
            Log.d(MediaRSSParser.class.getSimpleName(), "Failed to get a date formatter for "
                    + "the pattern '" + formatPattern + "'. " + iae.toString());
        } catch (ParseException pe) {
            Log.d(MediaRSSParser.class.getSimpleName(), "Failed to parse a string date [" + value
                    + "] with the format pattern '" + formatPattern + "'. " + pe.toString());
        }
        return null;
    }

    /**
     * Parses a boolean value.
     *
     * @param value
     *            - value to parse
     * @return parsed value
     */
    private boolean getBooleanValue(String value) {
        // Returns true only for "true" in any letter case; null, "1" or "yes" give false.
        return Boolean.parseBoolean(value);
    }

    /**
     * Checks if a brightcove extension to the RSS item required and initializes it.
     */
    private void checkInitBrightcoveExtension() {
        if (curBrightcoveExtension == null) {
            curBrightcoveExtension = new MRSSBrightcoveExtension();
        }
    }

    /**
     * @return the mediaRssFeed
     */
    public MediaRSSFeed getMediaRssFeed() {
        return mediaRssFeed;
    }

    /**
     * Returns the text collected for the current element.
     *
     * @return current element text, or null outside of a document
     */
    private String getElementText() {
        // Returns null only before startDocument or after endDocument.
        return (curElementText != null ? curElementText.toString() : null);
    }
}
