package com.belronor.android.framework.ui.utils;

import java.util.EnumSet;
import java.util.Set;

/**
 * Application-wide facilities: keeps track of the server activities in progress, so
 * that one indicator can show while any of them runs.
 */
public class ApplicationFacilities {

    private static final ApplicationFacilities instance = new ApplicationFacilities();

    private final Set<ServerActivityObject> activeObjects = EnumSet.noneOf(ServerActivityObject.class);

    private ApplicationFacilities() {
    }

    public static ApplicationFacilities getInstance() {
        return instance;
    }

    public synchronized void startServerActivityIndicator(ServerActivityObject object) {
        activeObjects.add(object);
    }

    public synchronized void stopServerActivityIndicator(ServerActivityObject object) {
        activeObjects.remove(object);
    }

    /**
     * @return true while any server activity is in progress
     */
    public synchronized boolean isServerActivityInProgress() {
        return !activeObjects.isEmpty();
    }
}
