package com.garrotor.advert;

/**
 * Banner sizes the ad server delivers, in dp.
 */
public enum AdSize {
    BANNER(320, 50),
    TABLET_BANNER(728, 90),
    MEDIUM_RECTANGLE(300, 250);

    private final int width;
    private final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
