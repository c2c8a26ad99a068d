package com.weather.pangea.layer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.cluster.Cluster;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.overlay.Icon;
import com.weather.pangea.model.overlay.MarkerOverlay;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.util.measurements.Dp;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Draws a cluster as a circle with the number of its features.
 */
@NotThreadSafe
public class DefaultClusterStyler implements ClusterStyler {
    private static final int CIRCLE_SIZE_DP = 32;
    private static final int TEXT_SIZE_DP = 14;
    private static final int COLOR = Color.rgb(0, 120, 215);

    private final int circleSize;
    private final float textSize;
    private final SparseArray<Icon> icons = new SparseArray<>();

    public DefaultClusterStyler(Context context) {
        circleSize = (int) Dp.toPixel(CIRCLE_SIZE_DP, context);
        textSize = Dp.toPixel(TEXT_SIZE_DP, context);
    }

    @Override
    public Overlay style(Cluster<PointFeature> cluster, @Nullable ScreenBounds screenBounds) {
        MarkerOverlay overlay = new MarkerOverlay(cluster.getPosition(), getIcon(cluster.getSize()));
        overlay.setData(cluster);
        return overlay;
    }

    private Icon getIcon(int count) {
        Icon icon = icons.get(count);
        if (icon == null) {
            Bitmap bitmap = Bitmap.createBitmap(circleSize, circleSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(COLOR);
            canvas.drawCircle(circleSize / 2f, circleSize / 2f, circleSize / 2f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(count), circleSize / 2f, (circleSize + textSize) / 2f - 2, paint);
            icon = new Icon(bitmap);
            icons.put(count, icon);
        }
        return icon;
    }
}
