package com.belronor.android.framework.ui.overlay;

/**
 * What a {@link ManagableOverlay} shows while the map changes its zoom level:
 * its last drawing scaled to the new level, or nothing until it is drawn anew.
 */
public enum ZoomReaction {
    SCALE,
    HIDE
}
