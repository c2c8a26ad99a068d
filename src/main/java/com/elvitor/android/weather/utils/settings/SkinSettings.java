/*
 * Builds a skin description for the weather screens by walking a compiled Android XML resource
 * once with a pull parser, entirely inside the constructor. Start tags of leaf elements such as
 * sizes, colours, stroke colours, fonts and paddings become value objects parked in a scratch map
 * keyed by tag name. End tags of container elements such as panels and text views then take their
 * parts out of that map and assemble the finished object into a field. A stack of scratch maps
 * lets the hour-text and video containers collect their own parts and then restore the enclosing
 * map. The logo, weather icons, background image, local layer colour and map type go straight into
 * fields, and the getters only expose the result.
 */
package com.elvitor.android.weather.utils.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.MapViewType;
import com.belronor.android.framework.settings.skins.CurrentCondition;
import com.belronor.android.framework.settings.skins.ElementSize;
import com.belronor.android.framework.settings.skins.HourlyContentPanel;
import com.belronor.android.framework.settings.skins.HourlyHeaderPanel;
import com.belronor.android.framework.settings.skins.Icon;
import com.belronor.android.framework.settings.skins.Location;
import com.belronor.android.framework.settings.skins.Padding;
import com.belronor.android.framework.settings.skins.RGBColor;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.SimpleWeatherPanel;
import com.belronor.android.framework.settings.skins.StrokeColor;
import com.belronor.android.framework.settings.skins.TenDayDetailView;
import com.belronor.android.framework.settings.skins.TenDayPanel;
import com.belronor.android.framework.settings.skins.TextFont;
import com.belronor.android.framework.settings.skins.VideoListView;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.UnitsConvertor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A part missing from the XML leaves its getter returning null. The exceptions are the icon list,
 * which stays empty, and the local layer colour and map type, which keep their field defaults.
 */
public class SkinSettings {

    private static final String TAG = SkinSettings.class.getSimpleName();

    /**
     * Element names recognised in the skin XML. Leaf values are stored under parser.getName(), so
     * these names also act as keys into the scratch map that container end tags read back.
     */
    public static final String E_SKINNING = "Skinning";
    public static final String E_DEFAULT_LOCATION = "DefaultLocation";
    public static final String E_LOCATION = "Location";
    public static final String E_LOGO = "Logo";
    public static final String E_WX = "wx";
    public static final String E_BACKGROUND_IMAGE = "BackgroundImage";
    public static final String E_BACKGROUND_COLOR = "BackgroundColor";
    public static final String E_SIZE = "Size";
    public static final String E_STROKE_COLOR = "StrokeColor";
    public static final String E_OUTLINE_COLOR = "OutlineColor";
    public static final String E_TOP_SEPARATOR = "TopSeparator";
    public static final String E_BOTTOM_SEPARATOR =  "BottomSeparator";
    public static final String E_ALTERNATIVE_BG = "AlternativeBG";
    public static final String E_HEADER_TOP_SEPARATOR = "HeaderTopSeparator";
    public static final String E_HEADER_BOTTOM_SEPARATOR =  "HeaderBottomSeparator";
    public static final String E_MIDDLE_TOP_SEPARATOR =  "MiddleTopSeparator";
    public static final String E_MIDDLE_BOTTOM_SEPARATOR =  "MiddleBottomSeparator";
    public static final String E_CURRENT_CONDITION = "CurrentCondition";
    public static final String E_WEATHER_PANEL =  "WeatherPanel";
    public static final String E_TEMP_LIMIT_MIN = "TempLimitMin";
    public static final String E_TEMP_LIMIT_MAX = "TempLimitMax";
    public static final String E_TEMP_LIMIT10_MIN = "TempLimit10Min";
    public static final String E_TEMP_LIMIT_10_MAX = "TempLimit10Max";
    public static final String E_TEN_DAY_PANEL = "TenDayPanel";
    public static final String E_TEN_DAY_DETAIL_VIEW = "TenDayDetailView";
    public static final String E_CURRENT_TEXT_FONT = "CurrentTextFont";
    public static final String E_LABELS_TEXT_FONT = "LabelsTextFont";
    public static final String E_VALUES_TEXT_FONT = "ValuesTextFont";
    public static final String E_TEN_DAY_DATE_TEXT_FONT = "TenDayDateTextFont";
    public static final String E_DETAIL_VALUES_TEXT_FONT = "DetailValuesTextFont";
    public static final String E_DETAIL_LABELS_TEXT_FONT = "DetailLabelsTextFont";
    public static final String E_DAY_TEXT_FONT = "DayTextFont";
    public static final String E_POP_TEXT_FONT = "PopTextFont";
    public static final String E_CONDITION_TEXT_FONT = "ConditionTextFont";
    public static final String E_PRECIPITATION_TEXT_FONT = "PrecipitationTextFont";
    public static final String E_WIND_TEXT_FONT = "WindTextFont";
    public static final String E_TEMP_TEXT_FONT = "TempTextFont";
    public static final String E_DATE_TEXT_FONT = "DateTextFont";
    public static final String E_DAY_OF_THE_WEEK_TEXT = "DayOfTheWeekText";
    public static final String E_DAY_OF_THE_WEEK_TEXT_10_DAYS = "DayOfTheWeekText10Days";
    public static final String E_DAY_OF_THE_WEEK_TEXT_10_DAY_DETAIL_VIEW = "DayOfTheWeekText10DayDetailView";
    public static final String E_CURRENT_CONDITION_TITLE = "CurrentConditionTitle";
    public static final String E_HOURLY_CONTENT_PANEL = "HourlyContentPanel";
    public static final String E_HOURLY_HEADER_PANEL = "HourlyHeaderPanel";
    public static final String E_HOURLY_TEMP_PANEL = "HourlyTempPanel";
    public static final String E_HOUR_TEXT = "HourText";
    public static final String E_VIDEO_LIST_VIEW = "Video";
    public static final String E_VIDEO_HEADER_BG_COLOR = "HeaderBackgroundColor";
    public static final String E_VIDEO_HEADER_TEXT_FONT = "HeaderTextFont";
    public static final String E_VIDEO_HEADER_LOGO_PADDING = "HeaderLogoPadding";
    public static final String E_VIDEO_HEADER_TITLE_PADDING = "HeaderTitlePadding";
    public static final String E_LOCAL_LAYER_COLOR = "LocalLayerColor";
    public static final String E_MAP = "Map";

    /**
     * Attribute names read from the elements. isShadow also serves as the scratch-map key for the
     * shadow flag, because that flag is stored under the attribute name rather than the tag name.
     */
    public static final String A_WIDTH = "width";
    public static final String A_HEIGHT = "height";
    public static final String A_RED = "red";
    public static final String A_GREEN = "green";
    public static final String A_BLUE = "blue";
    public static final String A_SIZE = "size";
    public static final String A_FONT_NAME = "fontName";
    public static final String A_FONT_SIZE = "fontSize";
    public static final String A_FONT_TYPEFACE = "fontTypeface";
    public static final String A_ZIP_CODE = "zipcode";
    public static final String A_URL = "url";
    public static final String A_IS_SHADOW =  "isShadow";
    public static final String A_FILE_NAME = "filename";
    public static final String A_ALPHA = "alpha";
    public static final String A_LEFT = "left";
    public static final String A_TOP = "top";
    public static final String A_BOTTOM = "bottom";
    public static final String A_TYPE = "type";

    private Location defaultLocation;
    private Icon logo;
    /**
     * Each wx element appends one icon in document order, and duplicates are kept.
     */
    private List<Icon> icons = new ArrayList<Icon>();
    private CurrentCondition currentCondition;
    private SimpleWeatherPanel weatherPanel;
    private WeatherTextPanel tempLimitMax;
    private WeatherTextPanel tempLimitMin;
    private WeatherTextPanel tempLimit10Min;
    private WeatherTextPanel tempLimit10Max;
    private TenDayPanel tenDayPanel;
    private TenDayDetailView tenDayDetailView;
    private SimpleTextView dayOfWeekText;
    private SimpleTextView dayOfWeekText10Days;
    private SimpleTextView dayOfWeekText10DayDetailView;
    private SimpleTextView currentConditionTitle;
    private HourlyContentPanel hourlyContentPanel;
    private HourlyHeaderPanel hourlyHeaderPanel;
    private WeatherTextPanel hourlyTempPanel;
    private VideoListView videoListView;
    /**
     * Drawable resolved from the BackgroundImage element, with its alpha already applied during
     * parsing.
     */
    private Drawable backgroundImage;
    /**
     * Set only while load runs so setBackgroundImage can resolve drawables, and cleared in load's
     * finally block.
     */
    private Context tempContext;
    /**
     * Scratch map for the container being parsed. It is null outside load, so every put or get
     * helper below is valid only during parsing.
     */
    private TopLevelElement curElement;
    /**
     * Holds the enclosing scratch maps while a nested hour-text or video container is open.
     */
    private Stack<TopLevelElement> stack;
    /**
     * Kept unless a LocalLayerColor element supplies its own red, green and blue.
     */
    private RGBColor localLayerColor = new RGBColor(50, 72, 114);
    /**
     * Replaced only when a Map element is parsed.
     */
    private MapViewType mapViewType = MapViewType.HYBRID;

    /**
     * May throw Resources.NotFoundException from Resources.getXml when skinRes names no XML
     * resource. A null context parses nothing and leaves every field at its initial value.
     */
    public SkinSettings(int skinRes, Context context) throws Resources.NotFoundException {
        super();
        load(skinRes, context);
    }

    /**
     * Runs the pull-parser event loop and dispatches each event to the start-tag, end-tag or text
     * handler. Instance fields are filled as a side effect of that dispatch.
     */
    private void load(int skinRes, Context context) throws Resources.NotFoundException {
        if (context != null) {
            // A fresh stack and root map are made for this pass and dropped again in the finally
            // block.
            stack = new Stack<TopLevelElement>();
            curElement = new TopLevelElement();

            final Resources res = context.getResources();
            final XmlResourceParser parser = res.getXml(skinRes);
            try {
                tempContext = context;
                // Each pass reads the current event, dispatches it and only then advances. The
                // event tested for END_DOCUMENT is therefore the one just handled, so the last
                // event is dispatched before the loop stops.
                while (true) {
                    try {
                        int eventType = parser.getEventType();
                        switch (eventType) {
                            case XmlResourceParser.START_DOCUMENT: {
                                break;
                            }
                            case XmlResourceParser.START_TAG: {
                                processStartTag(parser);
                                break;
                            }
                            case XmlResourceParser.END_TAG: {
                                processEndTag(parser);
                                break;
                            }
                            case XmlResourceParser.TEXT: {
                                processTextNode(parser);
                                break;
                            }
                            default:
                                // Do nothing
                                break;
                        }
                        // Stops at END_DOCUMENT without calling next() again.
                        if (eventType == XmlResourceParser.END_DOCUMENT) {
                            break;
                        } else {
                            parser.next();
                        }
                    } catch (final XmlPullParserException xppe) {
                        // Malformed XML is logged and the loop continues with the next
                        // getEventType call, so values already assigned to fields are kept.
                        logError(xppe.toString());
                    }
                }
            } catch (final IOException ioe) {
                // An IOException ends parsing, and fields keep whatever had been assigned up to
                // that point.
                Log.e(SkinSettings.class.getSimpleName(), ioe.toString());
            } finally {
                // Runs whether parsing finished or failed: the parser is released and the scratch
                // state is cleared, so the put and get helpers must not be called after load
                // returns.
                parser.close();
                tempContext = null;
                curElement = null;
                stack = null;
            }
        }
    }

    /**
     * Handles leaf elements and the two containers that need their own scratch map. Names with no
     * branch here, including most containers, are ignored at the start tag and only matter at
     * their end tag. A null name from getElementName matches nothing.
     */
    private void processStartTag(final XmlResourceParser parser)
            throws XmlPullParserException, IOException {
        final String name = getElementName(parser);
        if (E_LOGO.equals(name)) {
            logo = getIcon(parser);
        } else if (E_BACKGROUND_IMAGE.equals(name)) {
            // The alpha attribute goes through getFloatValue, so a missing or unparseable alpha
            // becomes 0.
            setBackgroundImage(parser.getAttributeValue(null, A_FILE_NAME),
                    getFloatValue(parser.getAttributeValue(null, A_ALPHA)));
        } else if (E_SIZE.equals(name)) {
            putElementSizeToCurElement(parser);
        } else if (E_BACKGROUND_COLOR.equals(name)) {
            // Many colour tags share this helper. They stay distinct in the map because each is
            // stored under its own tag name.
            putRGBColorToCurElement(parser);
        } else if (E_ALTERNATIVE_BG.equals(name)) {
            putRGBColorToCurElement(parser);
        } else if (E_STROKE_COLOR.equals(name)) {
            putStrokeColorToCurElement(parser);
        } else if(E_OUTLINE_COLOR.equals(name)) {
            putRGBColorToCurElement(parser);
        } else if(E_HEADER_TOP_SEPARATOR.equals(name)) {
            putRGBColorToCurElement(parser);
        } else if(E_HEADER_BOTTOM_SEPARATOR.equals(name)) {
            putRGBColorToCurElement(parser);
        } else if(E_MIDDLE_TOP_SEPARATOR.equals(name)) {
            putRGBColorToCurElement(parser);
        } else if(E_MIDDLE_BOTTOM_SEPARATOR.equals(name)) {
            putRGBColorToCurElement(parser);
        } else if (E_TOP_SEPARATOR.equals(name)) {
            putRGBColorToCurElement(parser);
        } else if (E_BOTTOM_SEPARATOR.equals(name)) {
            putRGBColorToCurElement(parser);
        } else if (E_CURRENT_TEXT_FONT.equals(name)) {
            // The font tags likewise share one helper, keyed by tag name. A container later picks
            // out only the font keys its constructor needs.
            putTextFontToCurElement(parser);
        } else if (E_LABELS_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_VALUES_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_TEN_DAY_DATE_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_DETAIL_VALUES_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_DETAIL_LABELS_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_DAY_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_POP_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_CONDITION_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_PRECIPITATION_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_WIND_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_TEMP_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_DATE_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_DAY_OF_THE_WEEK_TEXT.equals(name)) {
            // The shadow flag goes into the current map, and the matching end tag turns it, with
            // that map's StrokeColor and CurrentTextFont, into a SimpleTextView.
            putIsShadowAttrToCurElement(parser);
        } else if (E_DAY_OF_THE_WEEK_TEXT_10_DAYS.equals(name)) {
            putIsShadowAttrToCurElement(parser);
        } else if (E_DAY_OF_THE_WEEK_TEXT_10_DAY_DETAIL_VIEW.equals(name)) {
            putIsShadowAttrToCurElement(parser);
        } else if (E_CURRENT_CONDITION_TITLE.equals(name)) {
            putIsShadowAttrToCurElement(parser);
        } else if (E_HOUR_TEXT.equals(name)) {
            // The push must come before the flag is stored, so the flag and the hour text's child
            // StrokeColor and CurrentTextFont land in a new map. This keeps them apart from the
            // enclosing hourly panel's entries.
            pushTopLevelElementToStack();
            putIsShadowAttrToCurElement(parser);
        } else if (E_VIDEO_LIST_VIEW.equals(name)) {
            // The video header parts collect in their own map, which the Video end tag consumes
            // and then pops.
            pushTopLevelElementToStack();
        } else if (E_VIDEO_HEADER_BG_COLOR.equals(name)) {
            putRGBColorToCurElement(parser);
        } else if (E_VIDEO_HEADER_TEXT_FONT.equals(name)) {
            putTextFontToCurElement(parser);
        } else if (E_VIDEO_HEADER_LOGO_PADDING.equals(name)) {
            putPaddingToCurElement(parser);
        } else if (E_VIDEO_HEADER_TITLE_PADDING.equals(name)) {
            putPaddingToCurElement(parser);
        } else if (E_LOCATION.equals(name)) {
            // The Location is parked in the scratch map until the DefaultLocation end tag takes
            // it.
            curElement.put(name, new Location(parser.getAttributeValue(null, A_ZIP_CODE)));
        } else if (E_WX.equals(name)) {
            icons.add(getIcon(parser));
        } else if (E_LOCAL_LAYER_COLOR.equals(name)) {
            localLayerColor = getRGBColor(parser);
        } else if (E_MAP.equals(name)) {
            // The type attribute string is handed to MapViewType.getTypeFromString, and its result
            // replaces the HYBRID default.
            mapViewType = MapViewType.getTypeFromString(parser.getAttributeValue(null, A_TYPE));
        }
    }

    /**
     * Assembles containers from the scratch map. getElement removes each key it reads, so a stored
     * part is used by the first end tag that asks for it, while keys a container does not read
     * stay in the map. A key never stored yields a null constructor argument.
     */
    private void processEndTag(final XmlResourceParser parser)
            throws XmlPullParserException, IOException {
        final String name = getElementName(parser);
        if (E_CURRENT_CONDITION.equals(name)) {
            // For example, a CurrentCondition containing a Size of width 100 and height 40 is
            // built like this: the Size start tag stored an ElementSize under "Size", and this end
            // tag removes it and passes it in as the first argument.
            currentCondition = new CurrentCondition((ElementSize)curElement.getElement(E_SIZE),
                    (RGBColor)curElement.getElement(E_BACKGROUND_COLOR),
                    (RGBColor)curElement.getElement(E_ALTERNATIVE_BG),
                    (StrokeColor)curElement.getElement(E_STROKE_COLOR),
                    (TextFont)curElement.getElement(E_CURRENT_TEXT_FONT),
                    (TextFont)curElement.getElement(E_VALUES_TEXT_FONT),
                    (TextFont)curElement.getElement(E_LABELS_TEXT_FONT));
        } else if (E_WEATHER_PANEL.equals(name)) {
            weatherPanel = new SimpleWeatherPanel((ElementSize)curElement.getElement(E_SIZE),
                    (RGBColor)curElement.getElement(E_BACKGROUND_COLOR),
                    (StrokeColor)curElement.getElement(E_STROKE_COLOR));
        } else if (E_TEMP_LIMIT_MIN.equals(name)) {
            tempLimitMin = new WeatherTextPanel((ElementSize)curElement.getElement(E_SIZE),
                    (RGBColor)curElement.getElement(E_BACKGROUND_COLOR),
                    (StrokeColor)curElement.getElement(E_STROKE_COLOR),
                    (TextFont)curElement.getElement(E_CURRENT_TEXT_FONT));
        } else if (E_TEMP_LIMIT_MAX.equals(name)) {
            tempLimitMax = new WeatherTextPanel((ElementSize)curElement.getElement(E_SIZE),
                    (RGBColor)curElement.getElement(E_BACKGROUND_COLOR),
                    (StrokeColor)curElement.getElement(E_STROKE_COLOR),
                    (TextFont)curElement.getElement(E_CURRENT_TEXT_FONT));
        } else if (E_TEN_DAY_PANEL.equals(name)) {
            tenDayPanel = new TenDayPanel((ElementSize)curElement.getElement(E_SIZE),
                    (RGBColor)curElement.getElement(E_BACKGROUND_COLOR),
                    (RGBColor)curElement.getElement(E_ALTERNATIVE_BG),
                    (RGBColor)curElement.getElement(E_TOP_SEPARATOR),
                    (RGBColor)curElement.getElement(E_BOTTOM_SEPARATOR),
                    (StrokeColor)curElement.getElement(E_STROKE_COLOR),
                    (TextFont)curElement.getElement(E_DAY_TEXT_FONT),
                    (TextFont)curElement.getElement(E_POP_TEXT_FONT));
        } else if (E_TEN_DAY_DETAIL_VIEW.equals(name)) {
            tenDayDetailView = new TenDayDetailView((RGBColor)curElement.getElement(E_BACKGROUND_COLOR),
                    (RGBColor)curElement.getElement(E_ALTERNATIVE_BG),
                    (RGBColor)curElement.getElement(E_OUTLINE_COLOR),
                    (RGBColor)curElement.getElement(E_HEADER_TOP_SEPARATOR),
                    (RGBColor)curElement.getElement(E_HEADER_BOTTOM_SEPARATOR),
                    (RGBColor)curElement.getElement(E_MIDDLE_TOP_SEPARATOR),
                    (RGBColor)curElement.getElement(E_MIDDLE_BOTTOM_SEPARATOR),
                    (TextFont)curElement.getElement(E_TEN_DAY_DATE_TEXT_FONT),
                    (TextFont)curElement.getElement(E_LABELS_TEXT_FONT),
                    (TextFont)curElement.getElement(E_VALUES_TEXT_FONT),
                    (TextFont)curElement.getElement(E_DETAIL_VALUES_TEXT_FONT),
                    (TextFont)curElement.getElement(E_DETAIL_LABELS_TEXT_FONT));
        } else if (E_TEMP_LIMIT10_MIN.equals(name)) {
            tempLimit10Min = new WeatherTextPanel((ElementSize)curElement.getElement(E_SIZE),
                    (RGBColor)curElement.getElement(E_BACKGROUND_COLOR),
                    (StrokeColor)curElement.getElement(E_STROKE_COLOR),
                    (TextFont)curElement.getElement(E_CURRENT_TEXT_FONT));
        } else if (E_TEMP_LIMIT_10_MAX.equals(name)) {
            tempLimit10Max = new WeatherTextPanel((ElementSize)curElement.getElement(E_SIZE),
                    (RGBColor)curElement.getElement(E_BACKGROUND_COLOR),
                    (StrokeColor)curElement.getElement(E_STROKE_COLOR),
                    (TextFont)curElement.getElement(E_CURRENT_TEXT_FONT));
        } else if (E_DAY_OF_THE_WEEK_TEXT.equals(name)) {
            // The day-of-week views do not push a map, so they read the shadow flag, StrokeColor
            // and CurrentTextFont from whichever map is current.
            dayOfWeekText = getSimpleTextViewFromCurElement();
        } else if (E_DAY_OF_THE_WEEK_TEXT_10_DAYS.equals(name)) {
            dayOfWeekText10Days  = getSimpleTextViewFromCurElement();
        } else if (E_DAY_OF_THE_WEEK_TEXT_10_DAY_DETAIL_VIEW.equals(name)) {
            dayOfWeekText10DayDetailView = getSimpleTextViewFromCurElement();
        } else if (E_CURRENT_CONDITION_TITLE.equals(name)) {
            currentConditionTitle = getSimpleTextViewFromCurElement();
        } else if (E_HOURLY_CONTENT_PANEL.equals(name)) {
            // The E_HOUR_TEXT entry is the SimpleTextView that the HourText end tag placed into
            // this map after popping back to it.
            hourlyContentPanel = new HourlyContentPanel((ElementSize)curElement.getElement(E_SIZE),
                    (RGBColor)curElement.getElement(E_BACKGROUND_COLOR),
                    (StrokeColor)curElement.getElement(E_STROKE_COLOR),
                    (TextFont)curElement.getElement(E_CONDITION_TEXT_FONT),
                    (TextFont)curElement.getElement(E_PRECIPITATION_TEXT_FONT),
                    (TextFont)curElement.getElement(E_WIND_TEXT_FONT),
                    (TextFont)curElement.getElement(E_TEMP_TEXT_FONT),
                    (SimpleTextView)curElement.getElement(E_HOUR_TEXT));
        } else if (E_HOURLY_HEADER_PANEL.equals(name)) {
            hourlyHeaderPanel = new HourlyHeaderPanel((ElementSize)curElement.getElement(E_SIZE),
                    (RGBColor)curElement.getElement(E_BACKGROUND_COLOR),
                    (StrokeColor)curElement.getElement(E_STROKE_COLOR),
                    (TextFont)curElement.getElement(E_CURRENT_TEXT_FONT),
                    (TextFont)curElement.getElement(E_DATE_TEXT_FONT));
        } else if (E_HOURLY_TEMP_PANEL.equals(name)) {
            hourlyTempPanel = new WeatherTextPanel((ElementSize)curElement.getElement(E_SIZE),
                    (RGBColor)curElement.getElement(E_BACKGROUND_COLOR),
                    (StrokeColor)curElement.getElement(E_STROKE_COLOR),
                    (TextFont)curElement.getElement(E_CURRENT_TEXT_FONT));
        } else if (E_VIDEO_LIST_VIEW.equals(name)) {
            videoListView = new VideoListView((RGBColor)curElement.getElement(E_VIDEO_HEADER_BG_COLOR),
                    (TextFont)curElement.getElement(E_VIDEO_HEADER_TEXT_FONT),
                    (Padding)curElement.getElement(E_VIDEO_HEADER_LOGO_PADDING),
                    (Padding)curElement.getElement(E_VIDEO_HEADER_TITLE_PADDING));
            // The pop comes after construction, so the header parts are read from the video's own
            // map before the enclosing map is restored.
            popTopLevelElementFromStack();
        } else if (E_DEFAULT_LOCATION.equals(name)) {
            // Null when no Location element appeared since the key was last consumed.
            defaultLocation = (Location)curElement.getElement(E_LOCATION);
        } else if (E_HOUR_TEXT.equals(name)) {
            // The steps must run in order: build the view from the hour-text map, restore the
            // parent map, then store the view under "HourText" there for the HourlyContentPanel
            // end tag to read.
            SimpleTextView view = getSimpleTextViewFromCurElement();
            popTopLevelElementFromStack();
            putSimpleTextViewToCurElement(parser, view);
        }
    }

    private void processTextNode(final XmlResourceParser parser)
            throws XmlPullParserException, IOException {
    }

    /**
     * Parses an integer attribute, e.g. "14" gives 14. A null value returns 0 without logging,
     * while "14px" logs the NumberFormatException and also returns 0.
     */
    private int getIntValue(final String value) {
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                logError(nfe.toString());
            }
        }
        return 0;
    }

    /**
     * Parses a float attribute, e.g. "0.5" gives 0.5f. A null or unparseable value returns 0, and
     * only the unparseable case is logged.
     */
    private float getFloatValue(final String value) {
        if (value != null) {
            try {
                return Float.parseFloat(value);
            } catch (NumberFormatException nfe) {
                logError(nfe.toString());
            }
        }
        return 0;
    }

    /**
     * Any ArrayIndexOutOfBoundsException from getName is logged and turned into null, which equals
     * none of the element constants, so the event is ignored.
     */
    private static String getElementName(final XmlResourceParser parser) {
        String result;
        try {
            result = parser.getName();
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            Log.e(TAG, "Failed to get the current element name.", aioobe);
            result = null;
        }
        return result;
    }

    /**
     * Width and height are read in dip and converted to pixels by UnitsConvertor. A missing
     * attribute counts as 0 dip.
     */
    private ElementSize getElementSizeObject(final XmlResourceParser parser) {
        return new ElementSize(
                UnitsConvertor.convertDipToPx(getFloatValue(parser.getAttributeValue(null, A_WIDTH))),
                UnitsConvertor.convertDipToPx(getFloatValue(parser.getAttributeValue(null, A_HEIGHT)))
        );
    }

    /**
     * The url and the size attributes are read from the same element, which is used for both the
     * logo and each wx icon.
     */
    private Icon getIcon(final XmlResourceParser parser) {
        return new Icon(parser.getAttributeValue(null, A_URL), getElementSizeObject(parser));
    }

    private void putElementSizeToCurElement(final XmlResourceParser parser) {
        curElement.put(parser.getName(), getElementSizeObject(parser));
    }

    /**
     * Components come from the red, green and blue attributes of the current element. A missing or
     * unparseable component becomes 0, and no range check is made here.
     */
    private RGBColor getRGBColor(final XmlResourceParser parser) {
        return new RGBColor(
                getIntValue(parser.getAttributeValue(null, A_RED)),
                getIntValue(parser.getAttributeValue(null, A_GREEN)),
                getIntValue(parser.getAttributeValue(null, A_BLUE)) );
    }

    private void putRGBColorToCurElement(final XmlResourceParser parser) {
        curElement.put(parser.getName(), getRGBColor(parser));
    }

    /**
     * The stroke width is an integer in dip, converted to pixels. Its colour comes from the red,
     * green and blue attributes on the same element.
     */
    private void putStrokeColorToCurElement(final XmlResourceParser parser) {
        curElement.put(parser.getName(), new StrokeColor(
                UnitsConvertor.convertDipToPx(getIntValue(parser.getAttributeValue(null, A_SIZE))),
                getRGBColor(parser)
        ));
    }

    /**
     * fontSize is passed through as an integer with no dip conversion, and the font colour comes
     * from the same element's red, green and blue.
     */
    private void putTextFontToCurElement(final XmlResourceParser parser) {
        curElement.put(parser.getName(), new TextFont(
                parser.getAttributeValue(null, A_FONT_NAME),
                getIntValue(parser.getAttributeValue(null, A_FONT_SIZE)),
                parser.getAttributeValue(null, A_FONT_TYPEFACE),
                getRGBColor(parser)));
    }

    /**
     * True only for "1" or for "true" in any letter case. Any other value, including an absent
     * attribute, gives false.
     */
    private Boolean getIsShadow(final XmlResourceParser parser) {
        final String value = parser.getAttributeValue(null, A_IS_SHADOW);
        return new Boolean("1".equals(value) || "true".equalsIgnoreCase(value));
    }

    private void putIsShadowAttrToCurElement(XmlResourceParser parser) {
        // Stored under the attribute name, not the tag name, so a scratch map holds one shadow
        // flag and a later flag overwrites an earlier one.
        curElement.put(A_IS_SHADOW, getIsShadow(parser));
    }

    private void putSimpleTextViewToCurElement(final XmlResourceParser parser,
                                               SimpleTextView view) {
        // The key is the name of the end tag being handled, which for the hour text is "HourText".
        curElement.put(parser.getName(), view);
    }

    /**
     * Takes the shadow flag, StrokeColor and CurrentTextFont out of the current map. Absent parts
     * become false or null.
     */
    private SimpleTextView getSimpleTextViewFromCurElement() {
        return new SimpleTextView(getIsShadowFromCurElement(),
                (StrokeColor)curElement.getElement(E_STROKE_COLOR),
                (TextFont)curElement.getElement(E_CURRENT_TEXT_FONT));
    }

    /**
     * An absent flag reads as false.
     */
    private boolean getIsShadowFromCurElement() {
        final Boolean value = (Boolean)curElement.getElement(A_IS_SHADOW);
        return (value != null && value);
    }

    /**
     * Reads left, top and bottom in dip and converts each to pixels. Missing attributes count as
     * 0.
     */
    private void putPaddingToCurElement(final XmlResourceParser parser) {
        curElement.put(parser.getName(), new Padding(
                UnitsConvertor.convertDipToPx(
                        getIntValue(parser.getAttributeValue(null, A_LEFT))),
                UnitsConvertor.convertDipToPx(
                        getIntValue(parser.getAttributeValue(null, A_TOP))),
                UnitsConvertor.convertDipToPx(
                        getIntValue(parser.getAttributeValue(null, A_BOTTOM)))
        ));
    }

    private void logError(final String str) {
        Log.e(SkinSettings.class.getSimpleName(), str);
    }

    public Icon getLogo() {
        return logo;
    }

    /**
     * Null when the skin has no BackgroundImage or its file name resolved to no drawable.
     */
    public Drawable getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Resolves a drawable by the resource base name of fileName through the context saved for
     * parsing. The alpha is clamped to 0..1 and scaled to the 0..255 range that Drawable.setAlpha
     * takes.
     */
    private void setBackgroundImage(String fileName, float alpha) {
        final String name = ResourceUtils.getResourceBaseName(fileName);
        // A null or empty base name clears the image instead of looking it up.
        if (name != null && !"".equals(name)) {
            backgroundImage = ResourceUtils.getResourceDrawable(name, tempContext);
            if (backgroundImage != null) {
                if (alpha > 1) {
                    alpha = 1;
                } else if (alpha < 0) {
                    alpha = 0;
                }
                // The result is truncated toward zero: 0.5 gives 127, 1.5 is clamped to 1 and
                // gives 255, and -0.2 is clamped to 0.
                final int iAlpha = (int)(255 * alpha);
                backgroundImage.setAlpha(iAlpha);
            } else {
                // backgroundImage already holds the null lookup result here, so the getter returns
                // null.
                logError("Cannot set the background image: " +
                        "no drawable resource for name '" + fileName + "' can be found.");
            }
        } else {
            backgroundImage = null;
        }
    }

    /**
     * Returns the list held by this object, so a caller's changes to it are seen by later callers.
     */
    public List<Icon> getIcons() {
        return icons;
    }

    public CurrentCondition getCurrentCondition() {
        return currentCondition;
    }

    public SimpleWeatherPanel getWeatherPanel() {
        return weatherPanel;
    }

    public WeatherTextPanel getTempLimitMin() {
        return tempLimitMin;
    }

    public WeatherTextPanel getTempLimitMax() {
        return tempLimitMax;
    }
    public WeatherTextPanel getTempLimit10Min() {
        return tempLimit10Min;
    }

    public WeatherTextPanel getTempLimit10Max() {
        return tempLimit10Max;
    }

    public TenDayPanel getTenDayPanel() {
        return tenDayPanel;
    }

    public TenDayDetailView getTenDayDetailView() {
        return tenDayDetailView;
    }

    public SimpleTextView getDayOfWeekText() {
        return dayOfWeekText;
    }

    public SimpleTextView getDayOfWeekText10Days() {
        return dayOfWeekText10Days;
    }

    public SimpleTextView getDayOfWeekText10DayDetailView() {
        return dayOfWeekText10DayDetailView;
    }

    public SimpleTextView getCurrentConditionTitle() {
        return currentConditionTitle;
    }

    public HourlyContentPanel getHourlyContentPanel() {
        return hourlyContentPanel;
    }

    public HourlyHeaderPanel getHourlyHeaderPanel() {
        return hourlyHeaderPanel;
    }

    public WeatherTextPanel getHourlyTempPanel() {
        return hourlyTempPanel;
    }

    public VideoListView getVideoListView() {
        return videoListView;
    }

    public Location getDefaultLocation() {
        return defaultLocation;
    }

    public RGBColor getLocalLayerColor() {
        return localLayerColor;
    }

    /**
     * Saves the current map and starts an empty one for a nested container. It must be balanced by
     * popTopLevelElementFromStack at that container's end tag.
     */
    private void pushTopLevelElementToStack() {
        stack.push(curElement);
        curElement = new TopLevelElement();
    }

    /**
     * Restores the enclosing map. With an empty stack the current map is left in place.
     */
    private void popTopLevelElementFromStack() {
        if (!stack.isEmpty()) {
            final TopLevelElement element = stack.pop();
            curElement = element;
        }
    }

    /**
     * Scratch map from tag name, or the isShadow key, to a parsed part. It is filled at start tags
     * and drained at end tags.
     */
    private class TopLevelElement extends HashMap<String, Object> {

        private static final long serialVersionUID = 1L;

        /**
         * Removes and returns the entry, so each stored part is handed out at most once. A missing
         * key returns null, and the caller's cast picks the expected type.
         */
        @SuppressWarnings("unchecked")
        <T> T getElement(String key) {
            T result;
            try {
                result = (T)remove(key);
            } catch (ClassCastException cce) {
                logError("Incorrect XML: cannot cast an element to a type. " +
                        cce.toString());
                result = null;
            }
            return result;
        }

    }

    public MapViewType getMapViewType() {
        return mapViewType;
    }

}
