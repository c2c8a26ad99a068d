package com.belronor.android.framework.ui.utils;

/**
 * Checks whether a polygon, given line by line in micro-degrees, touches a rectangle:
 * a line of the polygon crosses the rectangle, or the rectangle lies inside the polygon,
 * which holds when a ray from the rectangle's centre crosses the polygon's lines an odd number of times.
 */
public class EvenOddCrossings {

    private final double left;
    private final double top;
    private final double right;
    private final double bottom;
    private final double centerLat;
    private final double centerLon;
    private int crossings;

    public EvenOddCrossings(int left, int top, int right, int bottom) {
        this.left = Math.min(left, right);
        this.right = Math.max(left, right);
        this.top = Math.max(top, bottom);
        this.bottom = Math.min(top, bottom);
        centerLat = (this.top + this.bottom) / 2;
        centerLon = (this.left + this.right) / 2;
    }

    /**
     * Processes a line of the polygon.
     *
     * @return true if the line crosses the rectangle
     */
    public boolean processLine(int lat1, int lon1, int lat2, int lon2) {
        if ((lat1 > centerLat) != (lat2 > centerLat)) {
            double lon = lon1 + (centerLat - lat1) * (lon2 - lon1) / (double) (lat2 - lat1);
            if (lon > centerLon) {
                crossings++;
            }
        }
        return crossesRectangle(lat1, lon1, lat2, lon2);
    }

    /**
     * @return true if the rectangle lies inside the lines processed so far
     */
    public boolean hasCrossings() {
        return crossings % 2 == 1;
    }

    // clips the line to the rectangle (Liang-Barsky)
    private boolean crossesRectangle(double lat1, double lon1, double lat2, double lon2) {
        double dLon = lon2 - lon1;
        double dLat = lat2 - lat1;
        double[] p = {-dLon, dLon, -dLat, dLat};
        double[] q = {lon1 - left, right - lon1, lat1 - bottom, top - lat1};
        double t0 = 0;
        double t1 = 1;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return false;
                }
            } else {
                double t = q[i] / p[i];
                if (p[i] < 0) {
                    t0 = Math.max(t0, t);
                } else {
                    t1 = Math.min(t1, t);
                }
            }
        }
        return t0 <= t1;
    }
}
