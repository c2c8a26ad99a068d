package com.weather.pangea.util.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Helpers for walking a document with an {@link XmlPullParser}. Unless said otherwise each method expects the
 * parser on a start tag and leaves it on the matching end tag.
 */
@ThreadSafe
public final class XmlPullParserUtil {

    private XmlPullParserUtil() {
        // no instances
    }

    /**
     * Skips the current element with everything in it.
     */
    public static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        returnToDepth(parser, parser.getDepth());
    }

    /**
     * @return the text of the current element (the text of nested elements included), trimmed
     */
    public static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        int depth = parser.getDepth();
        StringBuilder text = new StringBuilder();
        while (!isEndOf(parser, parser.next(), depth)) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return text.toString().trim();
    }

    /**
     * Reads the text of the first element named {@code tag} inside the current element.
     *
     * @return the text, empty if there is no such element
     */
    public static String readTextForTag(XmlPullParser parser, String tag, @Nullable String namespace)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        String text = moveToStartOfTag(parser, tag, namespace) ? readText(parser) : "";
        returnToDepth(parser, depth);
        return text;
    }

    /**
     * Moves to the start tag of the first element named {@code tag} inside the current element.
     *
     * @return true if found (the parser is on its start tag), false if the current element ended first (the
     * parser is on its end tag)
     */
    public static boolean moveToStartOfTag(XmlPullParser parser, String tag, @Nullable String namespace)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int event;
        while (!isEndOf(parser, event = parser.next(), depth)) {
            if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())
                    && (namespace == null || namespace.equals(parser.getNamespace()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves to the end tag of the element at {@code depth} that holds the parser's position (stays if the parser
     * is already on it).
     */
    public static void returnToDepth(XmlPullParser parser, int depth) throws XmlPullParserException, IOException {
        int event = parser.getEventType();
        if (event == XmlPullParser.START_TAG && parser.getDepth() == depth) {
            event = parser.next();
        }
        while (!isEndOf(parser, event, depth)) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Document ended inside an element");
            }
            event = parser.next();
        }
    }

    private static boolean isEndOf(XmlPullParser parser, int event, int depth) {
        return event == XmlPullParser.END_TAG && parser.getDepth() == depth;
    }
}
