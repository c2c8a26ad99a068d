/*
 * Reads typed values out of comma-separated key=value strings and checks JSON configuration,
 * recording problems in a ValidationReport. searchProperty splits the string into pairs and
 * returns the first value whose key matches, or only the text before or after an underscore. The
 * other helpers turn that text into a boolean, int, long or scaled duration, and fall back to the
 * caller's default when it is missing or unparsable. The JSON helpers read required objects and
 * properties and record unknown keys, repeated keys and malformed property strings as errors,
 * warnings or unknownProperties entries instead of throwing.
 */
package com.garrotor.advert.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class PropertyParser {

    /**
     * One character decides the result. After trimming and lowercasing, a leading '+' or '-' and
     * any zeros after it are skipped when more text follows. "Yes" reaches 'y' and is true, "-007"
     * reaches '7' and is true, "+00" stays on '0' and is false, and "no" and "-" are false; null
     * or empty input returns defaultValue.
     */
    @VisibleForTesting
    static boolean parseBoolean(@Nullable String value, boolean defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }

        String trimmed = value.trim().toLowerCase(Locale.getDefault());
        char first = trimmed.charAt(0);

        int len = trimmed.length();
        if (len > 1 && (first == '+' || first == '-')) {
            for (int i = 1; i < len; i++) {
                first = trimmed.charAt(i);
                if (first != '0') {
                    break;
                }
            }
        }

        // y for yes, t for true, digits except '0', false for anything else.
        return first == 'y' || first == 't' ||
                (first != '0' && Character.isDigit(first));
    }

    /**
     * The lookup lowercases the whole string and then compares keys exactly, so key must be passed
     * in lowercase to match.
     */
    static boolean getBoolean(String configStr, String key, boolean defaultValue) {
        String value = getValue(configStr, key);
        return parseBoolean(value, defaultValue);
    }

    private static String findValue(String configStr, String key, boolean caseInsensitive) {
        return findValueWithOptions(configStr, key, caseInsensitive, false);
    }

    static String findValueWithOptions(String configStr, String key, boolean caseInsensitive,
                                       boolean ignoreCaseKey) {
        return searchProperty(configStr, key, false, false, caseInsensitive, ignoreCaseKey);
    }


    /**
     * Returns the value of the first pair whose key matches, so a repeated key keeps its first
     * value; returns null for empty input or no match. Pieces that do not split into exactly two
     * parts on '=', such as "a=" or "a=b=c", are skipped. caseInsensitive lowercases keys and
     * values alike, while ignoreCaseKey compares only the key ignoring case. Example: "Mode =
     * on_5, mode=off" with key "mode" gives "on_5", or "on" when the first part is requested.
     */
    private static String searchProperty(String configStr, String key, boolean shouldFindFirstPart,
                                         boolean shouldGetFirstPart, boolean caseInsensitive,
                                         boolean ignoreCaseKey) {
        if (TextUtils.isEmpty(configStr)) {
            return null;
        }
        String value = caseInsensitive ? configStr.toLowerCase(Locale.getDefault()) : configStr;
        String[] props = value.split("\\s*,\\s*");
        if (props.length > 0) {
            for (String prop : props) {
                String[] split = prop.split("\\s*=\\s*");
                if (split.length == 2) {
                    String keyFound = split[0];
                    String valueFound = split[1];
                    if (ignoreCaseKey) {
                        if (key.equalsIgnoreCase(keyFound)) {
                            if (shouldFindFirstPart) {
                                String part = selectPart(valueFound, shouldGetFirstPart);
                                valueFound = TextUtils.isEmpty(part) ? valueFound : part;
                            }
                            return valueFound;
                        }
                    } else if (key.equals(keyFound)) {
                        if (shouldFindFirstPart) {
                            String part = selectPart(valueFound, shouldGetFirstPart);
                            valueFound = TextUtils.isEmpty(part) ? valueFound : part;
                        }
                        return valueFound;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Underscores split the value, so "on_5_x" gives "on" as the first part and "5" as the second.
     * A value without '_' comes back whole. An empty first part, as in "_x", makes searchProperty
     * keep the full value.
     */
    private static String selectPart(String valueFound, boolean shouldGetFirstPart) {
        return shouldGetFirstPart ? firstPart(valueFound) : secondPart(valueFound);
    }

    private static String firstPart(String str) {
        if (!TextUtils.isEmpty(str)) {
            String[] firstSplit = str.split("\\s*_\\s*");
            if (firstSplit.length > 0) {
                return firstSplit[0];
            }
        }
        return str;
    }

    private static String secondPart(String str) {
        if (!TextUtils.isEmpty(str)) {
            String[] firstSplit = str.split("\\s*_\\s*");
            if (firstSplit.length >= 2) {
                return firstSplit[1];
            }
        }
        return str;
    }

    private static String findFirstPart(String configStr, String key, boolean caseInsensitive) {
        return searchProperty(configStr, key, true, true, caseInsensitive, false);
    }

    private static String findSecondPart(String configStr, String key, boolean caseInsensitive) {
        return searchProperty(configStr, key, true, false, caseInsensitive, false);
    }

    static boolean getFirstPartBoolean(String configStr, String key, boolean defaultValue) {
        return parseBoolean(getFirstPart(configStr, key), defaultValue);
    }

    static String getFirstPart(String configStr, String key) {
        return findFirstPart(configStr, key, true);
    }

    static String getSecondPart(String configStr, String key) {
        return findSecondPart(configStr, key, true);
    }

    private static String getValue(String configStr, String key) {
        return findValue(configStr, key, true);
    }

    private static long parseLong(String strValue, long defaultValue) {
        try {
            return Long.parseLong(strValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static long parseScaledLong(String strValue, long defaultValue, long multiplier) {
        try {
            return Long.parseLong(strValue) * multiplier;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static int parseInt(String strValue, int defaultValue) {
        if (!TextUtils.isEmpty(strValue)) {
            try {
                return Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                // return default value
            }
        }
        return defaultValue;
    }

    /**
     * A bare number counts as minutes, so "timeout=5" gives 5 * 60000 = 300000 ms, while a suffix
     * overrides that and "30s" gives 30000. A missing key returns defaultValueMs unscaled.
     */
    static long getDuration(String configStr, String key, long defaultValueMs) {
        return getScaledDuration(configStr, key, defaultValueMs, 60 * 1000);
    }

    static long getScaledDuration(String configStr, String key, long defaultValue, long unit) {
        return parseDuration(findValueWithOptions(configStr, key, false, true), defaultValue, unit);
    }

    /**
     * Keeps only digits and dots, then restores a leading minus, so "-12px" becomes -12. A value
     * with a dot, such as "1.5", no longer parses as a long. A missing key leaves null, which
     * Long.parseLong also rejects, so both cases return defaultValue.
     */
    static long getLongValue(String configStr, String key, long defaultValue) {
        String value;
        value = findValueWithOptions(configStr, key, false, true);
        if (value != null) {
            boolean isNegative = value.trim().startsWith("-");
            value = value.replaceAll("[^\\d.]", "");
            value = isNegative ? "-" + value : value;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * The seconds cases fall through to the kilobyte case, so both give 1000. The month value is
     * computed as a long because 30 days, 2,592,000,000 ms, exceeds Integer.MAX_VALUE, while a
     * week, 604,800,000 ms, still fits an int. "m" means minutes; months need "month" or "months".
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    private static long unitToMillis(String suffix, long defaultValue) {
        switch (suffix) {
        case "s":
        case "sec":
        case "secs":
        case "second":
        case "seconds":
            // kilobytes share the seconds multiplier
        case "kb":
        case "kilobyte":
            return 1000;
        case "m":
        case "min":
        case "mins":
        case "minute":
        case "minutes":
            return 1000 * 60;
        case "h":
        case "hour":
        case "hours":
            return 1000 * 60 * 60;
        case "d":
        case "day":
        case "days":
            return 1000 * 60 * 60 * 24;
        case "w":
        case "week":
        case "weeks":
            return 1000 * 60 * 60 * 24 * 7;
        case "month":
        case "months":
            return 1000L * 60 * 60 * 24 * 30;
        case "mb":
        case "megabyte":
            return 1000 * 1000;
        case "b":
        case "byte":
            return 1;
        default:
            return defaultValue;
        }
    }

    /**
     * The suffix is what remains after every digit run is removed and the rest is trimmed. It is
     * matched ignoring case, and the digits and dots are multiplied by its unit, or by
     * defaultMultiplier when nothing matches. "2H" gives 2 * 3,600,000 = 7,200,000, and "45" has
     * an empty suffix and gives 45 * defaultMultiplier. "1.5h" leaves ".h", which matches nothing,
     * and "1.5" fails to parse, so the result is defaultValue.
     */
    static long parseDuration(String strValue, long defaultValue, long defaultMultiplier) {
        if (TextUtils.isEmpty(strValue)) {
            return defaultValue;
        }
        long multiplier = defaultMultiplier;
        String[] setupKeys = {"s", "sec", "secs", "second", "seconds",
                "m", "min", "mins", "minute", "minutes",
                "h", "hour", "hours",
                "d", "day", "days",
                "w", "week", "weeks",
                "month", "months",
                "b", "byte", "kb", "kilobyte",
                "mb", "megabyte"};

        String suffix = strValue.replaceAll("\\d+", "");
        suffix = suffix.trim();

        for (String setupKey : setupKeys) {
            if (suffix.equalsIgnoreCase(setupKey)) {
                multiplier = unitToMillis(setupKey, defaultMultiplier);
                return parseLong(strValue.replaceAll("[^\\d.]", ""), defaultValue)
                        * multiplier;
            }
        }
        return parseScaledLong(strValue.replaceAll("[^\\d.]", ""), defaultValue, multiplier);
    }

    /**
     * Returns null when the text is not valid JSON and records the parser's message, cut before
     * its first "of " and trimmed.
     */
    @Nullable
    static JSONObject parseJson(@NonNull String configJson, @NonNull ValidationReport report) {
        JSONObject top = null;
        try {
            top = new JSONObject(configJson);
        } catch (JSONException e) {
            String message = e.getMessage();
            int index = message.indexOf("of ");
            if (index > -1) {
                message = message.substring(0, index);
            }
            report.errors.add(message.trim());
        }
        return top;
    }

    /**
     * Returns null and adds an error when key is absent or its value is not an object; the error
     * names "Root" when parentKey is null or empty.
     */
    @Nullable
    static JSONObject getJsonObject(@NonNull JSONObject top,
                                    @Nullable String parentKey,
                                    @NonNull String key,
                                    @NonNull ValidationReport report) {
        JSONObject section = null;
        try {
            section = top.getJSONObject(key);
        } catch (JSONException e) {
            boolean isRootKey = TextUtils.isEmpty(parentKey);
            report.errors.add((isRootKey ? "Root" : parentKey) +
                    " is missing an required Object: " + key);
        }
        return section;
    }

    /**
     * Integer.MIN_VALUE is the failure value, returned together with an error when the property is
     * missing or cannot be read as an int.
     */
    static int getJsonInt(@NonNull JSONObject top, @NonNull String objectKey,
                          @NonNull String property, @NonNull ValidationReport report) {
        int value = Integer.MIN_VALUE;
        try {
            value = top.getInt(property);
        } catch (JSONException e) {
            // return default value
            report.errors.add("Object \"" + objectKey + "\" is missing a required property: \"" +
                    property + "\".");
        }
        return value;
    }

    /**
     * optString gives an empty string for a missing key, so a missing property and an empty one
     * both add the error and return empty text.
     */
    @Nullable
    static String getJsonString(@NonNull JSONObject top, @NonNull String objectKey,
                                @NonNull String property,
                                @NonNull ValidationReport report) {
        String value = top.optString(property);
        if (TextUtils.isEmpty(value)) {
            report.errors.add("Object \"" + objectKey + "\" is missing a required property: \"" +
                    property + "\".");
        }
        return value;
    }

    /**
     * matches() must consume the whole string, so the lazy value group grows to the end. The test
     * therefore only needs optional spaces, a word-character key, '=' and at least one more
     * character on one line. "a=1, b=2" passes; "a=", "=1" and "a b=1" each add a warning, and
     * null or empty input adds nothing.
     */
    static void validateProperty(@Nullable String configStr, @NonNull String key,
                                 @NonNull ValidationReport report) {
        if (!TextUtils.isEmpty(configStr)) {
            if (!configStr.matches("\\s*(\\w+)\\s*=\\s*(.+?)(?=,\\s*\\w+\\s*=|$)")) {
                report.warnings.add("Invalid value specified for property: " + "\"" +
                        key + "\"");
            }
        }
    }

    /**
     * One flat knownKeys list serves every nesting level, and recursion enters only nested objects
     * whose own key is known, so children of unknown objects are not examined. Unknown keys are
     * stored under parentKey, or "root" when it is null, and the list for this level is returned.
     */
    static List<String> findUnknownKeys(@NonNull JSONObject top, @Nullable String parentKey,
                                        @NonNull List<String> knownKeys, @NonNull ValidationReport report) {
        List<String> unknowns = new ArrayList<>();

        Iterator<String> keys = top.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!knownKeys.contains(key)) {
                unknowns.add(key);
                report.unknownProperties.put(parentKey == null ? "root" : parentKey, unknowns);
            }

            try {
                Object object = top.get(key);
                if (object instanceof JSONObject && knownKeys.contains(key)) {
                    List<String> unknownKeys = findUnknownKeys((JSONObject) object, key, knownKeys,
                            report);
                    if (!unknownKeys.isEmpty()) {
                        report.unknownProperties.put(key, unknownKeys);
                    }
                }
            } catch (JSONException e) {
                // ignored
            }
        }
        return unknowns;
    }

    /**
     * Counts whole-word matches of each known key anywhere in the raw text, including nested
     * objects and string values. More than one match adds an error for "status" or "configs" and a
     * warning for any other key; for example, {"status":1,"a":{"status":2}} adds "Multiple entries
     * of object status".
     */
    static void checkDuplicateKeys(@NonNull String configJson, @NonNull List<String> knownKeys,
                                   @NonNull ValidationReport report) {
        for (String key : knownKeys) {
            final Pattern pattern = Pattern.compile("\\b" + key + "\\b");
            final Matcher matcher = pattern.matcher(configJson);
            int found = 0;
            while (matcher.find()) {
                found++;
            }
            if (found > 1) {
                if ("status".equals(key) || "configs".equals(key)) {
                    report.errors.add("Multiple entries of object " + key);
                } else {
                    report.warnings.add("Multiple entries of property " + key);
                }
            }
        }
    }

}
