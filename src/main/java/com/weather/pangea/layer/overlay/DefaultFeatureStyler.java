package com.weather.pangea.layer.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.feature.PolygonFeature;
import com.weather.pangea.model.feature.PolylineFeature;
import com.weather.pangea.model.overlay.Icon;
import com.weather.pangea.model.overlay.MarkerOverlay;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.model.overlay.PolygonOverlay;
import com.weather.pangea.model.overlay.PolylineOverlay;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Draws points as small dots, lines and area outlines in one colour and areas filled with it, half transparent.
 */
@NotThreadSafe
public class DefaultFeatureStyler implements FeatureStyler {
    private static final int COLOR = Color.rgb(0, 120, 215);
    private static final int FILL_COLOR = Color.argb(128, 0, 120, 215);
    private static final float LINE_WIDTH = 2f;
    private static final int DOT_SIZE = 12;

    @Nullable
    private Icon dotIcon;

    @CheckForNull
    @Override
    public Overlay style(Feature feature, @Nullable ScreenBounds screenBounds) {
        Overlay overlay;
        if (feature instanceof PointFeature) {
            overlay = new MarkerOverlay(((PointFeature) feature).getPoint(), getDotIcon());
        } else if (feature instanceof PolylineFeature) {
            overlay = new PolylineOverlay(((PolylineFeature) feature).getPolyline(), COLOR, LINE_WIDTH);
        } else if (feature instanceof PolygonFeature) {
            overlay = new PolygonOverlay(((PolygonFeature) feature).getPolygon(), FILL_COLOR, COLOR);
        } else {
            return null;
        }
        overlay.setData(feature);
        return overlay;
    }

    private Icon getDotIcon() {
        if (dotIcon == null) {
            Bitmap bitmap = Bitmap.createBitmap(DOT_SIZE, DOT_SIZE, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(COLOR);
            new Canvas(bitmap).drawCircle(DOT_SIZE / 2f, DOT_SIZE / 2f, DOT_SIZE / 2f, paint);
            dotIcon = new Icon(bitmap);
        }
        return dotIcon;
    }
}
