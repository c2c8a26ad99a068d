package com.belronor.android.framework.app.settings;

import android.content.res.XmlResourceParser;

import com.belronor.android.framework.app.WSIApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the application's settings objects by their class. A settings object is made once, the first time it
 * is asked for, from the values of the element of the settings file named like its class
 * ({@code <WSIAppFeedbackSettings emailName="..."/>}): its class has a constructor
 * {@code (WSIApp, Map<String, String>)}.
 */
public class SettingsManager {

    private final WSIApp mApp;
    private final Map<String, Map<String, String>> mValues = new HashMap<String, Map<String, String>>();
    private final Map<Class<?>, Object> mSettings = new HashMap<Class<?>, Object>();
    private String mXmlService;

    /**
     * @param settingsXmlId the settings file: a root element with the address of the weather service
     *                      ({@code xmlService}) and an element a settings class
     */
    public SettingsManager(WSIApp app, int settingsXmlId) {
        mApp = app;
        try (XmlResourceParser parser = app.getResources().getXml(settingsXmlId)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    Map<String, String> values = new HashMap<String, String>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    if (parser.getDepth() == 1) {
                        mXmlService = values.get("xmlService");
                    } else {
                        mValues.put(parser.getName(), values);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("The settings can't be read", e);
        }
    }

    /**
     * @return the address the weather service's requests are sent to
     */
    public String getXmlService() {
        return mXmlService;
    }

    public synchronized <T> T getSettings(Class<T> type) {
        Object settings = mSettings.get(type);
        if (settings == null) {
            Map<String, String> values = mValues.get(type.getSimpleName());
            try {
                settings = type.getConstructor(WSIApp.class, Map.class)
                        .newInstance(mApp, values != null ? values : new HashMap<String, String>());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No settings of " + type, e);
            }
            mSettings.put(type, settings);
        }
        return type.cast(settings);
    }
}
