package com.belronor.android.framework.ui.rss.helpers;

import java.util.ArrayList;

/**
 * The path of the element being parsed, as "/rss/channel/item", with the namespace of each element.
 */
public class XmlPath {

    private final StringBuilder path = new StringBuilder();
    private final ArrayList<String> nsUris = new ArrayList<String>();

    public void addElementToPath(String localName, String nsUri) {
        path.append('/').append(localName);
        nsUris.add(nsUri);
    }

    public void removeLastElementFromPath(String localName) {
        int length = path.length() - localName.length() - 1;
        if (length >= 0 && path.lastIndexOf("/" + localName) == length) {
            path.setLength(length);
            nsUris.remove(nsUris.size() - 1);
        }
    }

    /**
     * @return true if the current path is the given one
     */
    public boolean coincides(String xmlPath) {
        return path.toString().equals(xmlPath);
    }

    /**
     * @return true if the current path is the given one or lies below it
     */
    public boolean startsWith(String xmlPath) {
        String curPath = path.toString();
        return curPath.startsWith(xmlPath)
                && (curPath.length() == xmlPath.length() || curPath.charAt(xmlPath.length()) == '/');
    }

    /**
     * @return the namespace URI of the last element of the path
     */
    public String getLastElementNsUri() {
        return nsUris.isEmpty() ? null : nsUris.get(nsUris.size() - 1);
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
