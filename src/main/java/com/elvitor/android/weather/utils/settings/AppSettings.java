/*
 * Reads an XML settings document, either a compiled app resource or a file from the app's private
 * storage, and keeps the parsed values in fields read through getters. Both update methods hand a
 * pull parser to loadData, which walks each event and passes start tags, end tags and text to
 * three handlers. Those handlers share cursor fields (the cur objects, the parameter maps and the
 * isIn flags) that record which element is open. Text is stored on whatever object the enclosing
 * tags created, and finished objects are filed into their collections when their end tag arrives.
 * Values absent from a reloaded document keep what an earlier load set.
 */
package com.elvitor.android.weather.utils.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.belronor.android.framework.settings.Advertising;
import com.belronor.android.framework.settings.ConfigParameters;
import com.belronor.android.framework.settings.GeoOverlay;
import com.belronor.android.framework.settings.GeoOverlays;
import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.settings.LayerTransparency;
import com.belronor.android.framework.settings.LoopingRestrictions;
import com.belronor.android.framework.settings.MRSSVideoSettings;
import com.belronor.android.framework.settings.OverlayCategory;
import com.belronor.android.framework.settings.Polling;
import com.belronor.android.framework.settings.RasterLayers;
import com.belronor.android.framework.settings.Tab;
import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.settings.helpers.AdvertisingType;
import com.belronor.android.framework.settings.helpers.AnalyticsType;
import com.belronor.android.framework.settings.helpers.PollingUnit;
import com.belronor.android.framework.settings.helpers.SpeedUnit;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.settings.helpers.TransparencyUnit;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppSettings {
    public static final String TAG = AppSettings.class.getSimpleName();

    /**
     * Starting capacity given to Tabs when a Tabs element opens; the field itself starts with a
     * capacity of 0, so getTabs returns a non-null collection before any Tabs element is seen.
     */
    public static final int INITIAL_TABS_CAPACITY = 6;
    public static final int INITIAL_PARAMS_CAPACITY = 5;

    // Elements
    public static final String E_COMPANY_NAME = "CompanyName";
    public static final String E_TOKEN_SERVICE = "TokenService";
    public static final String E_SHARED_KEY = "SharedKey";
    public static final String E_MEMBER_ID = "MemberID";
    public static final String E_XML_SERVICE = "XmlService";
    public static final String E_SERVICE_ID = "ServiceID";
    public static final String E_TABS = "Tabs";
    public static final String E_TAB = "Tab";
    public static final String E_TAB_ID = "TabID";
    public static final String E_TITLE = "Title";
    public static final String E_NAME = "Name";
    public static final String E_AD = "Ad";
    public static final String E_TYPE = "Type";
    public static final String E_ID = "ID";
    public static final String E_PARAMETERS = "Parameters";
    public static final String E_PARAMETER = "Parameter";
    public static final String E_ANALYTICS = "Analytics";
    public static final String E_UNIT_DEPENDENT = "UnitDependent";
    public static final String E_OVERRIDE_CONFIG_URL = "OverrideConfigURL";
    public static final String E_MSG = "MSG";

    public static final String E_RASTER_LAYERS = "RasterLayers";
    public static final String E_LAYER = "Layer";
    public static final String E_URL = "Url";
    public static final String E_POLLING = "Polling";
    public static final String E_SHOW_LEGEND = "ShowLegend";
    public static final String E_LEGEND_FILE_NAME = "LegendFileName";
    public static final String E_TRANSPARENCY = "Transparency";
    public static final String E_BUMP_MAPPING = "BumpMapping";
    public static final String E_LOGO_NAME = "LogoName";
    public static final String E_WARNING_TEXT = "WarningText";

    public static final String E_OVERLAYS = "Overlays";
    public static final String E_OVERLAY = "Overlay";
    public static final String E_OVERLAY_ID = "OverlayID";
    public static final String E_USE_SHORT_PHRASE = "UseShortPhrase";
    public static final String E_CATEGORIES = "Categories";
    public static final String E_CATEGORY = "Category";
    public static final String E_FEATURE_ID = "FeatureID";

    public static final String E_LOOPING_RESTRICTIONS = "LoopingRestrictions";
    public static final String E_WIFI = "WIFI";
    public static final String E_CELL = "CELL";

    public static final String E_VIDEOS = "Videos";
    public static final String E_MRSS = "MRSS";
    /**
     * Element names are matched case-sensitively, so this differs from E_URL; it is only honoured
     * while an MRSS element is open.
     */
    public static final String E_VIDEO_URL = "URL";
    /**
     * Compared against an element name in processTextNode, not against the A_TYPE attribute, and
     * only honoured while an MRSS element is open.
     */
    public static final String E_VIDEO_TYPE = "type";
    public static final String E_BRIGHTCOVE = "Brightcove";
    /**
     * Only honoured while the element named by E_BRIGHTCOVE is open.
     */
    public static final String E_BRIGHTCOVE_TOKEN = "token";
    public static final String E_SHOW_LOOP = "ShowLoop";
    public static final String E_WIND_UNIT = "WindUnit";
    public static final String E_TEMPERATURE_UNIT = "TemperatureUnit";
    public static final String E_DISPLAY_ADVERTISING = "DisplayAdvertising";
    public static final String E_CLIENT_ADVERTISING_ID = "ClientAdvertisingID";
    public static final String E_WSI_ADVERTISING_ID = "WSIAdvertisingID";
    public static final String E_FLURRY_API_KEY = "FlurryAPIKey";
    public static final String E_TURNED_ON_BY_DEFAULT = "TurnOnByDefault";
    public static final String E_DECLUTTERING = "Decluttering";

    // Attributes
    public static final String A_NAME = "name";
    /**
     * Read from the start tags of Polling, Transparency and LegendFileName.
     */
    public static final String A_UNITS = "units";
    public static final String A_TYPE = "type";
    public static final String A_POLLING_CURRENT_CONDITIONS = "CurrentConditions";
    public static final String A_POLLING_HOURLY_FORECAST = "HourlyForecast";
    public static final String A_POLLING_DAILY_FORECAST = "DailyForecast";
    public static final String A_POLLING_ALERTS = "Alerts";
    public static final String A_POLLING_CLOUDS = "Clouds";
    public static final String A_POLLING_SUPER_DOPPLER = "SuperDoppler";
    public static final String A_POLLING_ROAD_WEATHER = "RoadWeather";
    public static final String A_POLLING_NO_WRAD = "NOWrad";

    /**
     * Used to reach resources, open private files and resolve logo image ids.
     */
    private Context appContext;

    /**
     * The cur fields hold the object for the element currently open: a start tag sets them, text
     * events fill them, and the matching end tag files or clears them.
     */
    private ConfigParameters curAdParams;
    private ConfigParameters analyticsParameters;
    private HashMap<String, String> curTabParams;
    /**
     * Replaced with a new collection when a Tabs start tag is seen, so a reload that contains Tabs
     * drops every earlier tab, while a document without Tabs leaves them as they were; layers and
     * overlays behave the same way.
     */
    private Tabs tabs = new Tabs(0);
    private RasterLayers layers = new RasterLayers();
    private GeoOverlays overlays = new GeoOverlays();
    private Tab curTab;
    private Advertising curAd;
    private Layer curLayer;
    private GeoOverlay curOverlay;
    private String tokenSharedKey;
    private String tokenMemeberId;
    private String serviceId;
    private String xmlService;
    private String companyName;
    private LoopingRestrictions loopingRestrictions;
    private SpeedUnit windUnit;
    private TemperatureUnit temperatureUnit;
    private MRSSVideoSettings mrssVideo;
    /**
     * Name of the latest start tag since the last end tag; processEndTag nulls it, so text after a
     * closing tag, such as whitespace between siblings, is ignored.
     */
    private String curElementName;
    private String curParamName;
    /**
     * Units attribute of the latest LegendFileName start tag, held until that element's text
     * arrives and then passed with the file name to the layer.
     */
    private String legendFileUnits;
    /**
     * Collect one Category's feature id, name and default flag until its end tag builds the
     * OverlayCategory.
     */
    private String curCategoryFeatureId;
    private String curCategoryName;
    private String clientAdvertisingID;
    private String wsiAdvertisingID;
    private String flurryApiKey;
    private String overrideConfigUrl;
    private String overrideConfigUpdateMessage;

    private boolean useShortPhrase;
    /**
     * These flags route shared child names: Polling, Parameter, Name, TurnOnByDefault, FeatureID
     * and the video elements land in different places depending on which flag is set.
     */
    private boolean isInAnalyticsElement;
    private boolean isInBrightcoveElement;
    private boolean isInMrssElement;
    private boolean isInCategories;
    private boolean isDefaultCategory;
    /**
     * True until a DisplayAdvertising element is seen; an empty element leaves it false, because
     * the start tag clears it and no text follows.
     */
    private boolean displayAdvertising = true;
    private AnalyticsType analyticsType = AnalyticsType.UNKNOWN;


    /**
     * Parses the given resource at once, so a new instance already holds its settings; lookup and
     * XML syntax errors propagate to the caller.
     */
    public AppSettings(int settingsResource, Context context) throws Resources.NotFoundException, XmlPullParserException {
        this.appContext = context;
        updateSettingsFromXmlResource(settingsResource);
    }

    /**
     * IO errors are logged and swallowed, keeping whatever was parsed up to that point; parse
     * errors propagate, but the finally block still closes the parser and clears the cursors.
     * Synchronized so two loads on one instance cannot interleave their use of the shared cursor
     * fields.
     */
    public synchronized void updateSettingsFromXmlResource(int settingsResource) throws Resources.NotFoundException, XmlPullParserException {
        XmlResourceParser settingsParser = appContext.getResources().getXml(settingsResource);

        try {
            loadData(settingsParser);
        } catch (IOException e) {
            logError(e.toString());
        } finally {
            settingsParser.close();
            // Clearing here means a load that stops halfway leaves no half-built tab, layer or ad
            // behind for the next load.
            resetTempCurVariables();
        }
    }

    /**
     * Parses a file from the app's private files directory with a new pull parser reading UTF-8. A
     * missing file throws FileNotFoundException before any parsing, leaving every field as it was;
     * otherwise errors are handled as in updateSettingsFromXmlResource.
     */
    public synchronized void updateSettingsFromXmlFile(String fileName) throws FileNotFoundException, XmlPullParserException {
        FileInputStream fis = appContext.openFileInput(fileName);
        BufferedInputStream bis = new BufferedInputStream(fis);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser settingsParser = factory.newPullParser();
            settingsParser.setInput(bis, "UTF-8");
            loadData(settingsParser);
        } catch (IOException e) {
            logError(e.toString());
        } finally {
            // Closing has its own try, so a close failure is only logged and the cursor reset in
            // the inner finally still runs.
            try {
                bis.close();
                fis.close();
            } catch (IOException e) {
                logError(e.toString());
            } finally {
                resetTempCurVariables();
            }
        }
    }

    /**
     * Clears the per-element cursors after a load; curOverlay, the category fields and the isIn
     * flags are not changed here.
     */
    private void resetTempCurVariables() {
        curElementName = null;
        curLayer = null;
        curTab = null;
        curTabParams = null;
        curAd = null;
        curAdParams = null;
        curParamName = null;
    }


    /**
     * Reads the current event, dispatches it, then advances with next(). START_DOCUMENT and other
     * event types fall to default and are skipped; END_DOCUMENT is the only normal exit, and
     * parser failures leave as exceptions.
     */
    private void loadData(XmlPullParser settingsParser) throws IOException, XmlPullParserException {
        int eventType;

        while (true) {
            eventType = settingsParser.getEventType();

            switch (eventType) {
                case XmlPullParser.END_DOCUMENT:
                    return;

                case XmlPullParser.START_TAG:
                    processStartTag(settingsParser);
                    break;

                case XmlPullParser.END_TAG:
                    processEndTag(settingsParser);
                    break;

                case XmlPullParser.TEXT:
                    processTextNode(settingsParser);
                    break;

                default:
                    break;
            } // switch (eventType)

            // Advancing only here means the handlers must read the current event and never move
            // the parser themselves.
            settingsParser.next();
        }
    }


    /**
     * Records the element name for the text that follows and, for container elements, creates the
     * object that the following children fill. Scalar elements such as SharedKey are reset here,
     * so an element that is present but empty gives null or false instead of keeping a value from
     * an earlier load.
     */
    private void processStartTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        curElementName = parser.getName();

        if (E_RASTER_LAYERS.equals(curElementName)) {
            layers = new RasterLayers();

        } else if (E_OVERLAYS.equals(curElementName)) {
            overlays = new GeoOverlays();

        } else if (E_LAYER.equals(curElementName)) {
            curLayer = new Layer();
            curLayer.setPolling(new Polling());
            curLayer.setTransparency(new LayerTransparency());

        } else if (E_OVERLAY.equals(curElementName)) {
            curOverlay = new GeoOverlay();
            curOverlay.setPolling(new Polling());

        } else if (E_CATEGORIES.equals(curElementName)) {
            if (curOverlay != null) {
                isInCategories = true;
                // An overlay with a Categories element gets the default none category before any
                // configured ones.
                curOverlay.addDefaultNoneCategory();
            }

        } else if (E_POLLING.equals(curElementName)) {
            // MRSS is checked before the layer and overlay cursors, so a Polling inside MRSS
            // always goes to the video settings; the unit comes from this attribute and the
            // interval from the element's text.
            if (isInMrssElement) {
                mrssVideo.getPolling().setPollingUnit(
                        PollingUnit.getUnitFromString(parser.getAttributeValue(null, A_UNITS)));

            } else if (curLayer != null) {
                curLayer.getPolling().setPollingUnit(
                        PollingUnit.getUnitFromString(parser.getAttributeValue(null, A_UNITS)));

            } else if (curOverlay != null) {
                curOverlay.getPolling().setPollingUnit(
                        PollingUnit.getUnitFromString(parser.getAttributeValue(null, A_UNITS)));
            }

        } else if (E_TRANSPARENCY.equals(curElementName)) {
            if (curLayer != null)
                curLayer.getTransparency().setTransparencyUnit(
                        TransparencyUnit.getUnitFromString(parser.getAttributeValue(null, A_UNITS)));

        } else if (E_TABS.equals(curElementName)) {
            tabs = new Tabs(INITIAL_TABS_CAPACITY);

        } else if (E_TAB.equals(curElementName)) {
            curTab = new Tab();

        } else if (E_AD.equals(curElementName)) {
            curAd = new Advertising();

        } else if (E_ANALYTICS.equals(curElementName)) {
            isInAnalyticsElement = true;
            // The type comes from the type attribute, and a new ConfigParameters replaces
            // parameters from any earlier Analytics element.
            analyticsType = AnalyticsType.getTypeFromString(parser.getAttributeValue(null, A_TYPE));
            analyticsParameters = new ConfigParameters();

        } else if (E_PARAMETERS.equals(curElementName)) {
            // An ad is attached to the tab that encloses it, so both cursors are set while inside
            // an ad; checking the ad first sends its parameters to the ad and not to the tab.
            if (curAd != null) {
                curAdParams = new ConfigParameters();

            } else if (curTab != null) {
                curTabParams = new HashMap<String, String>();
            }

        } else if (E_PARAMETER.equals(curElementName)) {
            // The name attribute is kept until the element's text arrives, then becomes the key in
            // whichever parameter map is open.
            curParamName = parser.getAttributeValue(null, A_NAME);

        } else if (E_LEGEND_FILE_NAME.equals(curElementName)) {
            legendFileUnits = parser.getAttributeValue(null, A_UNITS);

        } else if (E_LOOPING_RESTRICTIONS.equals(curElementName)) {
            loopingRestrictions = new LoopingRestrictions();

        } else if (E_VIDEOS.equals(curElementName)) {
            mrssVideo = new MRSSVideoSettings();
            mrssVideo.setPolling(new Polling());

        } else if (E_MRSS.equals(curElementName)) {
            isInMrssElement = true;

        } else if (E_BRIGHTCOVE.equals(curElementName)) {
            isInBrightcoveElement = true;

        } else if (E_SHARED_KEY.equals(curElementName)) {
            tokenSharedKey = null;

        } else if (E_MEMBER_ID.equals(curElementName)) {
            tokenMemeberId = null;

        } else if (E_SERVICE_ID.equals(curElementName)) {
            serviceId = null;

        } else if (E_USE_SHORT_PHRASE.equals(curElementName)) {
            useShortPhrase = false;

        } else if (E_TEMPERATURE_UNIT.equals(curElementName)) {
            temperatureUnit = null;

        } else if (E_WIND_UNIT.equals(curElementName)) {
            windUnit = null;

        } else if (E_DISPLAY_ADVERTISING.equals(curElementName)) {
            displayAdvertising = false;

        } else if (E_CLIENT_ADVERTISING_ID.equals(curElementName)) {
            clientAdvertisingID = null;

        } else if (E_WSI_ADVERTISING_ID.equals(curElementName)) {
            wsiAdvertisingID = null;

        } else if (E_FLURRY_API_KEY.equals(curElementName)) {
            flurryApiKey = null;

        } else if (E_OVERRIDE_CONFIG_URL.equals(curElementName)) {
            overrideConfigUrl = null;

        } else if (E_MSG.equals(curElementName)) {
            overrideConfigUpdateMessage = null;

        } else if (E_COMPANY_NAME.equals(curElementName)) {
            companyName = null;
        }
    }


    /**
     * Files finished objects into their parents and clears the cursor that built them.
     * curElementName is nulled for every end tag, so only the text directly inside a leaf element
     * is stored.
     */
    private void processEndTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        String elementName = parser.getName();
        curElementName = null;

        if (E_LAYER.equals(elementName)) {

            if (curLayer != null) {
                // Layers are keyed by whatever URL their Url child set before this end tag.
                layers.put(curLayer.getUrl(), curLayer);
                curLayer = null;
            }

        } else if (E_OVERLAY.equals(elementName)) {

            if (curOverlay != null) {
                // Overlays are keyed by the type set from their OverlayID text.
                overlays.put(curOverlay.getType(), curOverlay);
                curOverlay = null;
            }

        } else if (E_CATEGORIES.equals(elementName)) {

            isInCategories = false;

        } else if (E_CATEGORY.equals(elementName)) {

            if (curOverlay != null) {
                // Builds the category from the collected name and feature id, passes
                // isDefaultCategory as its default flag, then resets all three so the next
                // Category starts empty.
                curOverlay.addCategory(
                        new OverlayCategory(curCategoryName, curCategoryFeatureId),
                        isDefaultCategory);
                curCategoryName = null;
                curCategoryFeatureId = null;
                isDefaultCategory = false;
            }

        } else if (E_TAB.equals(elementName)) {

            if (curTab != null) {
                // Tabs are keyed by the id parsed from TabID; a TabID that is not an integer gives
                // 0.
                tabs.put(curTab.getId(), curTab);
                curTab = null;
            }

        } else if (E_AD.equals(elementName)) {

            if ((curTab != null) && (curAd != null)) {
                curTab.setAd(curAd);
                curAd = null;
            }

        } else if (E_ANALYTICS.equals(elementName)) {

            isInAnalyticsElement = false;

        } else if (E_PARAMETERS.equals(elementName)) {

            // Same order as the start tag: open ad parameters are closed onto the ad first,
            // otherwise open tab parameters onto the tab.
            if ((curAd != null) && (curAdParams != null)) {
                curAd.setAdParams(curAdParams);
                curAdParams = null;

            } else if ((curTab != null) && (curTabParams != null)) {
                curTab.setParameters(curTabParams);
                curTabParams = null;
            }

        } else if (E_BRIGHTCOVE.equals(elementName)) {

            isInBrightcoveElement = false;

        } else if (E_MRSS.equals(elementName)) {

            isInMrssElement = false;

            // -1 means no polling interval was configured
            Polling mrssPolling = mrssVideo.getPolling();
            if (mrssPolling.getPollingIntervalInMilliseconds() == -1) {
                // For example, an MRSS element with no Polling child ends with an interval of 10
                // and the MIN unit.
                setDefaultPollingInterval(mrssPolling);
            }
        }
    }


    /**
     * Stores the text of the open leaf element on whatever object the cursors and flags point at;
     * text arriving while curElementName is null is dropped.
     */
    private void processTextNode(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (curElementName != null) {

            if (E_NAME.equals(curElementName)) {
                // Name is shared: an open tab takes it first, then a layer, then an overlay, where
                // inside Categories it names the pending category instead of the overlay.
                if (curTab != null) {
                    curTab.setName(parser.getText());

                } else if (curLayer != null) {
                    curLayer.setName(parser.getText());

                } else if (curOverlay != null) {
                    String overlayName = parser.getText();
                    if (isInCategories) {
                        curCategoryName = overlayName;
                    } else {
                        curOverlay.setName(overlayName);
                    }
                }

            } else if (E_URL.equals(curElementName)) {
                if (curLayer != null)
                    curLayer.setUrl(parser.getText());

            } else if (E_POLLING.equals(curElementName)) {
                if (isInMrssElement) {
                    mrssVideo.getPolling().setPollingInterval(getIntValue(parser.getText()));

                } else if (curLayer != null) {
                    curLayer.getPolling().setPollingInterval(getIntValue(parser.getText()));

                } else if (curOverlay != null) {
                    curOverlay.getPolling().setPollingInterval(getIntValue(parser.getText()));
                }

            } else if (E_SHOW_LEGEND.equals(curElementName)) {
                if (curLayer != null)
                    curLayer.setShowLegend(getBooleanValue(parser.getText()));

            } else if (E_SHOW_LOOP.equals(curElementName)) {
                if (curLayer != null)
                    curLayer.setShowLoop(getBooleanValue(parser.getText()));

            } else if (E_LEGEND_FILE_NAME.equals(curElementName)) {
                // Uses the units attribute captured from this element's start tag.
                if (curLayer != null)
                    curLayer.setLegendImageName(legendFileUnits, parser.getText());

            } else if (E_UNIT_DEPENDENT.equals(curElementName)) {
                if (curLayer != null)
                    curLayer.setUnitDependentImage(getBooleanValue(parser.getText()));

            } else if (E_TRANSPARENCY.equals(curElementName)) {
                if (curLayer != null)
                    curLayer.getTransparency().setTransparencyValue(getIntValue(parser.getText()));

            } else if (E_BUMP_MAPPING.equals(curElementName)) {
                if (curLayer != null)
                    curLayer.setBumpMapping(getBooleanValue(parser.getText()));

            } else if (E_LOGO_NAME.equals(curElementName)) {
                // The text is turned into an image resource id rather than stored as text.
                if (curLayer != null)
                    curLayer.setLogoNameResource(getImageResourceIdByName(parser.getText()));

            } else if (E_WARNING_TEXT.equals(curElementName)) {
                if (curLayer != null)
                    curLayer.setWarningText(parser.getText());

            } else if (E_OVERLAY_ID.equals(curElementName)) {
                if (curOverlay != null)
                    curOverlay.setType(GeoDataType.getGeoDataTypeForId(
                            getIntValue(parser.getText())));

            } else if (E_DECLUTTERING.equals(curElementName)) {
                if (curOverlay != null)
                    curOverlay.setUseDecluttering(getBooleanValue(parser.getText()));

            } else if (E_TURNED_ON_BY_DEFAULT.equals(curElementName)) {
                // Inside Categories the flag belongs to the pending category; otherwise it sets
                // the overlay's own default.
                if (null != curOverlay) {
                    boolean turnOnbyDefault = getBooleanValue(parser.getText());
                    if (isInCategories) {
                        isDefaultCategory = turnOnbyDefault;
                    } else {
                        curOverlay.setOnByDefault(turnOnbyDefault);
                    }
                }

            } else if (E_FEATURE_ID.equals(curElementName)) {
                if (isInCategories)
                    curCategoryFeatureId = parser.getText();

            } else if (E_SHARED_KEY.equals(curElementName)) {
                tokenSharedKey = parser.getText();

            } else if (E_MEMBER_ID.equals(curElementName)) {
                tokenMemeberId = parser.getText();

            } else if (E_SERVICE_ID.equals(curElementName)) {
                serviceId = parser.getText();

            } else if (E_XML_SERVICE.equals(curElementName)) {
                xmlService = parser.getText();

            } else if (E_USE_SHORT_PHRASE.equals(curElementName)) {
                useShortPhrase = getBooleanValue(parser.getText());

            } else if (E_TAB_ID.equals(curElementName)) {
                if (curTab != null)
                    curTab.setId(getIntValue(parser.getText()));

            } else if (E_TYPE.equals(curElementName)) {
                if (curAd != null)
                    curAd.setType(AdvertisingType.getTypeFromString(parser.getText()));

            } else if (E_ID.equals(curElementName)) {
                if (curAd != null)
                    curAd.setId(parser.getText());

            } else if (E_PARAMETER.equals(curElementName)) {
                // Parameter text goes to ad parameters first, then tab parameters, then analytics
                // parameters; outside all three it is dropped.
                if (curAdParams != null) {
                    curAdParams.put(curParamName, parser.getText());

                } else if (curTabParams != null) {
                    curTabParams.put(curParamName, parser.getText());

                } else if (isInAnalyticsElement) {
                    analyticsParameters.put(curParamName, parser.getText());
                }

            } else if (E_TITLE.equals(curElementName)) {
                if (curTab != null)
                    curTab.setTitle(parser.getText());

            } else if (E_TEMPERATURE_UNIT.equals(curElementName)) {
                temperatureUnit = TemperatureUnit.getUnitFromStringByName(parser.getText());

            } else if (E_WIND_UNIT.equals(curElementName)) {
                windUnit = SpeedUnit.getUnitFromStringByName(parser.getText());

            } else if (E_WIFI.equals(curElementName)) {
                // Writes into the object created by the latest LoopingRestrictions start tag.
                loopingRestrictions.setWifi(getIntValue(parser.getText()));

            } else if (E_CELL.equals(curElementName)) {
                loopingRestrictions.setMobile(getIntValue(parser.getText()));

            } else if (E_VIDEO_URL.equals(curElementName) && (isInMrssElement)) {
                mrssVideo.setUrl(parser.getText());

            } else if (E_VIDEO_TYPE.equals(curElementName) && (isInMrssElement)) {
                mrssVideo.setVideoType(parser.getText());

            } else if (E_BRIGHTCOVE_TOKEN.equals(curElementName) && (isInBrightcoveElement)) {
                mrssVideo.setBrightcoveToken(parser.getText());

            } else if (E_DISPLAY_ADVERTISING.equals(curElementName)) {
                // parseBoolean already ignores case, so TRUE, True and true all give true.
                displayAdvertising = getBooleanValue(parser.getText().toLowerCase());

            } else if (E_CLIENT_ADVERTISING_ID.equals(curElementName)) {
                clientAdvertisingID = parser.getText();

            } else if (E_WSI_ADVERTISING_ID.equals(curElementName)) {
                wsiAdvertisingID = parser.getText();

            } else if (E_FLURRY_API_KEY.equals(curElementName)) {
                flurryApiKey = parser.getText();

            } else if (E_OVERRIDE_CONFIG_URL.equals(curElementName)) {
                overrideConfigUrl = parser.getText();

            } else if (E_MSG.equals(curElementName)) {
                overrideConfigUpdateMessage = parser.getText();

            } else if (E_COMPANY_NAME.equals(curElementName)) {
                companyName = parser.getText();
            }
        }
    }

    /**
     * Reduces the name to its resource base name and looks the id up through the app context.
     */
    private int getImageResourceIdByName(String imageName) {
        return ResourceUtils.getImageResourceId(
                ResourceUtils.getResourceBaseName(imageName),
                appContext);
    }

    /**
     * Only the text true, in any letter case, gives true; anything else, including yes or 1, gives
     * false.
     */
    private boolean getBooleanValue(String boolStrVal) throws XmlPullParserException, IOException {
        return Boolean.parseBoolean(boolStrVal);
    }

    /**
     * Returns 0 when the text is not a plain decimal integer and logs the element name. Whitespace
     * is not trimmed, so 15 gives 15, while " 5 " or abc give 0.
     */
    private int getIntValue(String intStrVal) throws XmlPullParserException, IOException {
        int value = 0;

        try {
            value = Integer.parseInt(intStrVal);

        } catch (NumberFormatException e) {
            logError("Unable to get an integer value for the element \"" + curElementName + "\": " + e.toString());
        }

        return value;
    }

    /**
     * Sets an interval of 10 with the MIN unit; a null polling is ignored.
     */
    private void setDefaultPollingInterval(Polling polling) {
        if (polling != null) {
            polling.setPollingInterval(10);
            polling.setPollingUnit(PollingUnit.MIN);
        }
    }

    private void logError(String message) {
        Log.e(TAG, message);
    }

    public String getTokenSharedKey() {
        return tokenSharedKey;
    }

    public String getTokenMemeberId() {
        return tokenMemeberId;
    }

    /**
     * Returns the current collection; a later load may swap in a new one, and callers holding the
     * old reference keep the old tabs.
     */
    public Tabs getTabs() {
        return tabs;
    }

    RasterLayers getLayers() {
        return layers;
    }

    public GeoOverlays getOverlays() {
        return overlays;
    }

    /**
     * Null until a TemperatureUnit element has text; an empty element resets it to null.
     */
    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    public SpeedUnit getWindUnit() {
        return windUnit;
    }

    /**
     * Null until a Videos element has been parsed.
     */
    public MRSSVideoSettings getMrssVideo() {
        return mrssVideo;
    }

    public boolean isDisplayAdvertising() {
        return displayAdvertising;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getXmlService() {
        return xmlService;
    }

    public boolean isUseShortPhrase() {
        return useShortPhrase;
    }

    /**
     * Null until a LoopingRestrictions element has been parsed.
     */
    public LoopingRestrictions getLoopingRestrictions() {
        return loopingRestrictions;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getClientAdvertisingID() {
        return clientAdvertisingID;
    }

    public String getWsiAdvertisingID() {
        return wsiAdvertisingID;
    }

    public String getFlurryApiKey() {
        return flurryApiKey;
    }

    public String getOverrideConfigUrl() {
        return overrideConfigUrl;
    }

    public String getOverrideConfigUpdateMessage() {
        return overrideConfigUpdateMessage;
    }

    public String getCompanyName() {
        return companyName;
    }

    public AnalyticsType getAnalyticsType() {
        return analyticsType;
    }

    /**
     * Null until an Analytics element is parsed; a later Analytics element replaces it with a new
     * set.
     */
    public ConfigParameters getAnalyticsParameters() {
        return analyticsParameters;
    }
}
