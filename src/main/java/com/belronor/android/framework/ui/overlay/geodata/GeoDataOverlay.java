/*
 * Draws weather geodata (earthquakes, storm cells, hurricanes with their track positions, and
 * watch/warning polygon areas) as one map overlay, and routes taps on them to a callout helper.
 * The GeoDataUpdateListener callbacks turn each new data list into overlay items with markers
 * taken from Resources; each callback replaces the previous item list for that type and schedules
 * a delayed invalidate only when the old or new data is non-empty. Each draw pass rebuilds
 * onScreenItems, the list of items actually drawn, which onTap then searches for the closest or
 * touched items. Zoom and size changes recompute storm-cell cone sizes and the stroke width and
 * dash pattern of the bounding-box paint.
 */
package com.belronor.android.framework.ui.overlay.geodata;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.helpers.WarningStyle;
import com.belronor.android.framework.settings.helpers.WarningTypeSelector;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.ManagableOverlay;
import com.belronor.android.framework.ui.overlay.ZoomReaction;
import com.belronor.android.framework.ui.overlay.item.EarthquakeItem;
import com.belronor.android.framework.ui.overlay.item.EarthquakeItemCollection;
import com.belronor.android.framework.ui.overlay.item.GeoObjectOverlayItem;
import com.belronor.android.framework.ui.overlay.item.GeoOverlayItemCollection;
import com.belronor.android.framework.ui.overlay.item.StormCellItem;
import com.belronor.android.framework.ui.overlay.item.StormCellItemCollection;
import com.belronor.android.framework.ui.overlay.item.hurricane.HurricaneItem;
import com.belronor.android.framework.ui.overlay.item.hurricane.HurricanePositionItem;
import com.belronor.android.framework.ui.overlay.item.hurricane.HurricanePositionItemCollection;
import com.belronor.android.framework.ui.overlay.item.warning.WatchWarningArea;
import com.belronor.android.framework.ui.overlay.item.warning.WatchWarningCollection;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.MapRect;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.controller.helpers.GeoDataUpdateListener;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.Hurricane;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricanePosition;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCell;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBox;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GeoDataOverlay extends ManagableOverlay implements GeoDataUpdateListener {

    /**
     * Tag for log output; the invalidation-tracing callbacks log under a separate fixed tag
     * instead.
     */
    private static final String TAG = GeoDataOverlay.class.getSimpleName();
    /**
     * Static, so the draw count is shared by every instance of this overlay, not kept per overlay.
     */
    private static long renderCount = 0;
    private static final int INVALIDATE_DELAY_MILLIS = 200;
    /**
     * Outline color used only for the bounding box that comes with the watch/warning collection.
     */
    private static final int WW_BOUNDING_BOX_COLOR = 0xFFFFFFFF - 0x55;
    /**
     * Initial capacity of onScreenItems; the list still grows past it when more items are on
     * screen.
     */
    private static final int SUPPOSED_ARRAY_SIZE = 30;
    private static final float BB_STROKE_LINE_MIN_THICK = 2;
    private static final float BB_STROKE_LINE_MAX_THICK = 5;
    /**
     * Stroke width is zoom level times this factor, clamped to the min and max thickness above.
     */
    private static final float BB_STROKE_LINE_FACTOR = 0.75f;
    /**
     * Dash length follows the quadratic (A * zoom + B) * zoom, scaled by a coefficient; the gap
     * uses BB_DASH_LINE_GAP_COEF.
     */
    private static final float BB_DASH_LINE_FACTOR_A = 0.47f;
    private static final float BB_DASH_LINE_FACTOR_B = -0.44f;
    private static final float BB_DASH_LINE_GAP_COEF = 0.5f;

    /**
     * Source of marker drawables for the items built in the update callbacks.
     */
    private Resources res;
    private ArrayList<HurricaneItem> hurricaneItems;
    private ArrayList<HurricanePositionItem> hurricanePostionItems;
    private ArrayList<StormCellItem> stormCellItems;
    private ArrayList<EarthquakeItem> earthquakeItems;
    private ArrayList<WatchWarningArea> watchWarningAreas;

    /**
     * Corner points of the collection's bounding box, set and cleared together with
     * watchWarningBoundingBox.
     */
    private GeoPoint wwTopLeftBoundPoint;
    private GeoPoint wwBottomRightBoundPoint;
    private MapRect watchWarningBoundingBox;
    /**
     * Stays -1 until updateConeSizes first runs, which happens on a zoom change or a storm-cell
     * update that needs a redraw.
     */
    private float pixelsPerKm = -1;
    /**
     * Scratch point and mapping buffer, overwritten for every item in drawItems, so their values
     * only hold within one loop iteration.
     */
    private Point startPoint = new Point();
    private float[] mappedPoints = new float[2];
    /**
     * Items drawn in the last draw pass, in drawing order; onTap searches only this list, so a tap
     * matches what was last rendered.
     */
    private ArrayList<GeoObjectOverlayItem<? extends GeoObject>> onScreenItems =
            new ArrayList<GeoObjectOverlayItem<? extends GeoObject>>(SUPPOSED_ARRAY_SIZE);
    /**
     * Scratch point reused by drawBoundingBox for both corner projections.
     */
    private Point tmpPoint = new Point();
    private Paint wwBoundingPaint = new Paint();
    private UISettings uiSettings;
    /**
     * Union of the polygon bounds of the drawable watch/warning boxes; null when none were
     * drawable, which makes drawWatchWarningBoxes draw nothing.
     */
    private MapRect actualBoundingBox;
    /**
     * Reused holder for the visible map rectangle, refilled on each watch/warning draw unless the
     * map covers the world horizontally.
     */
    private MapRect screenBounds = new MapRect();
    private static long timing;
    /**
     * Stored on each tap and used only to outline the touch region when watch/warning debugging is
     * on.
     */
    private MapRect lastTouchRegion;
    private GeoCalloutHelper geoCalloutHelper;

    public GeoDataOverlay(GeoCalloutHelper geoCalloutHelper,WSIMapView map, Resources res, UISettings uiSettings) {
        super(map);
        this.res = res;
        this.geoCalloutHelper = geoCalloutHelper;
        this.uiSettings = uiSettings;
        // Runs after the fields are assigned and after super(map) has set map, because the paint
        // setup reads the zoom level from map.
        init();
    }

    /**
     * Centers the marker on the item's anchor by making its bounds symmetric about the origin,
     * e.g. a 32x20 drawable gets (-16, -10, 16, 10); odd sizes lose one pixel to integer division.
     * Mutates and returns the same drawable.
     */
    public static Drawable applyDefaultBounds(Drawable marker) {
        marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight() / 2, marker.getIntrinsicWidth() / 2,
                marker.getIntrinsicHeight() / 2);
        return marker;
    }

    private void init() {
        // The bounding-box paint only outlines and never fills; width and dash pattern depend on
        // zoom and are set next.
        wwBoundingPaint.setStyle(Paint.Style.STROKE);
        updateWWboundingPaint(map.getZoomLevel());
    }

    /**
     * Draws every item type in a fixed order (earthquakes, storm cells, hurricanes, hurricane
     * positions, watch/warning areas, then the collection bounding box), so later types paint over
     * earlier ones. A null list means that type is disabled and is skipped. The count and timing
     * are only used for debug logging.
     */
    @Override
    public void draw(Canvas canvas, MapView map, Matrix matrix, GeoPoint topLeft, GeoPoint bottomRight) {
        if (ConfigInfo.DEBUG) {
            Log.d("DEBUG_INVALIDATIONS", TAG + "::draw");
        }
        super.draw(canvas, map, matrix, topLeft, bottomRight);

        // Cleared before drawing so drawItems and drawWatchWarningBoxes can refill it with exactly
        // this pass's visible items.
        onScreenItems.clear();
        timing = System.currentTimeMillis();
        int count = 0;
         if (earthquakeItems != null) {
            int loccount = drawItems(canvas, map, matrix, topLeft, bottomRight, earthquakeItems);
            count += loccount;
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "drawItems: type = " + Earthquake.class.getSimpleName() + "; count = " + loccount + " of " + earthquakeItems.size());
            }
         }
        if (stormCellItems != null) {
            int loccount = drawItems(canvas, map, matrix, topLeft, bottomRight, stormCellItems);
            count += loccount;
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "drawItems: type = " + StormCell.class.getSimpleName() + "; count = " + loccount + " of " + stormCellItems.size());
            }
        }
        if (hurricaneItems != null) {
            int loccount = drawItems(canvas, map, matrix, topLeft, bottomRight, hurricaneItems);
            count += loccount;
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "drawItems: type = " + Hurricane.class.getSimpleName() + "; count = " + loccount + " of " + hurricaneItems.size());
            }
        }
        if (hurricanePostionItems != null) {
            int loccount = drawItems(canvas, map, matrix, topLeft, bottomRight, hurricanePostionItems);
            count += loccount;
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "drawItems: type = " + HurricanePosition.class.getSimpleName() + "; count = " + loccount + " of " + hurricanePostionItems.size());
            }
        }
        if (watchWarningAreas != null) {
            int loccount = drawWatchWarningBoxes(canvas, map, matrix, topLeft, bottomRight, watchWarningAreas);
            count += loccount;
            if (ConfigInfo.DEBUG) {
                Log.i(TAG, "drawItems: type = " + WatchWarningArea.class.getSimpleName() + "; count = " + loccount + " of " + watchWarningAreas.size());
            }
        }
        // The box and its two corner points are assigned and cleared together in
        // onUpdateWatchWarningBoxes, so this null check also guards the points that
        // drawBoundingBox projects.
        if (watchWarningBoundingBox != null) {
            drawBoundingBox(canvas);
            count += 1; // draws a bounding box
            if (ConfigInfo.DEBUG) {
                Log.i(TAG, "Drawing Watch/Warning bounding box");
            }
        }
        renderCount++;
        if(ConfigInfo.DEBUG)
          Log.i(TAG, "draw items = " + count + "; time = " + (System.currentTimeMillis() - timing) +". Total number of draws is " + renderCount);
    }

    /**
     * Returns SCALE for every zoom change; this overlay never chooses another reaction.
     */
    @Override
    public ZoomReaction getActionOnZoom() {
        return ZoomReaction.SCALE;
    }

    /**
     * Recomputes storm-cell cone sizes for the new zoom's pixels-per-km and resizes the dashed
     * bounding-box paint.
     */
    @Override
    public void onZoomLevelChanged(com.google.android.maps.MapView map) {
        int zoomLevel = map.getZoomLevel();
        updateConeSizes(zoomLevel);
        updateWWboundingPaint(zoomLevel);
    }

    private void updateWWboundingPaint(int zoomLevel) {
        wwBoundingPaint.setStrokeWidth(getLineStrockWidth(zoomLevel));
        // Dash and gap come from the same formula, with the gap at half the dash; at zoom 10 the
        // dash is (0.47 * 10 - 0.44) * 10 = 42.6 and the gap is 21.3.
        wwBoundingPaint.setPathEffect(new DashPathEffect(new float[]{getDashInterval(zoomLevel, 1.0f),
                                    getDashInterval(zoomLevel, BB_DASH_LINE_GAP_COEF)}, 0));
    }

    /**
     * Pushes the current pixels-per-km into every storm-cell item so cone sizes follow the zoom;
     * does nothing to items when there are no storm cells.
     */
    private void updateConeSizes(int zoomLevel) {
        pixelsPerKm = ServiceUtils.getPixelsPerKm(zoomLevel);
        if (stormCellItems != null) {
            for (StormCellItem item : stormCellItems) {
                item.updateConeSize(pixelsPerKm);
            }
        }
    }

    /**
     * Point taps are never handled here; selection goes through the region-based onTap below.
     */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    /**
     * Picks the items for a callout from the last drawn items that support callouts. An item whose
     * squared distance to the tap center beats the current best (starting at half the region's
     * latitude span, squared) is put at the head, so the head ends as the nearest such item; other
     * items hit by isTouched go to the tail. Returns true only when a callout was shown.
     */
    @Override
    public boolean onTap(MapRect touchRegion, MapView mapView) {
        lastTouchRegion = touchRegion;
        LinkedList<GeoObjectOverlayItem<? extends GeoObject>> touchedItems = new LinkedList<GeoObjectOverlayItem<? extends GeoObject>>();
        // Squared radius, compared against squaredDistanceTo without a square root; e.g. a
        // latitude span of 2000 gives a starting limit of 1000 squared = 1,000,000.
        double minDistance = Math.pow(touchRegion.getLatitudeSpan()/ 2.0, 2.0);
        GeoPoint center = touchRegion.getCenter();

        for(GeoObjectOverlayItem<? extends GeoObject> item : onScreenItems) {
            if (!item.supportsCallout()) {
                continue;
            }
            double d = item.squaredDistanceTo(center);
            // Infinite distances are excluded so items that report no distance can only match
            // through isTouched.
            if (d < minDistance && d != Double.POSITIVE_INFINITY) {
                minDistance = d;
                touchedItems.add(0, item);
            } else if (item.isTouched(touchRegion)) {
                touchedItems.add(item);
            }
        }
        boolean handled = false;
        if (!touchedItems.isEmpty()) {
            GeoObjectOverlayItem<? extends GeoObject> touchedItem = touchedItems.getFirst();
            // A hurricane position is shown alone; for other types the list is narrowed to items
            // of the head item's class (subclasses included), because one callout collection holds
            // only one item type.
            if(touchedItem instanceof HurricanePositionItem) {
                touchedItems.clear();
                touchedItems.add(touchedItem);
            } else {
                Iterator<GeoObjectOverlayItem<? extends GeoObject>>  iter = touchedItems.iterator();
                while(iter.hasNext()) {
                    GeoObjectOverlayItem<? extends GeoObject> item = iter.next();
                    if (!touchedItem.getClass().isInstance(item)) {
                        iter.remove();
                    }
                }
            }
            if (!touchedItems.isEmpty()) {
                // The map is positioned on the head item, the one the callout is built around.
                touchedItem.positionMap(map, center);
                GeoOverlayItemCollection<? extends GeoObjectOverlayItem<?>> collection = getGeoCalloutType(touchedItems);
                geoCalloutHelper.updateGeoCallout(collection);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Wraps the items in the callout collection for the type of the first item; the caller has
     * already made every item match that type. Any type not listed here, HurricaneItem included,
     * raises UnsupportedOperationException.
     */
    private GeoOverlayItemCollection<? extends GeoObjectOverlayItem<?>> getGeoCalloutType(
            List<? extends GeoObjectOverlayItem<?>> items) {
        GeoOverlayItemCollection collection;
        GeoObjectOverlayItem<?> item = items.get(0);

        if (item instanceof WatchWarningArea) {
            collection = new WatchWarningCollection((List) items);
        } else if (item instanceof EarthquakeItem) {
            collection = new EarthquakeItemCollection((List) items);
        } else if (item instanceof HurricanePositionItem) {
            collection = new HurricanePositionItemCollection((List) items);
        } else if (item instanceof StormCellItem) {
            collection = new StormCellItemCollection((List) items);
        } else {
            throw new UnsupportedOperationException(
                    item.getClass().getName() + " doesn't support the geo callout feature");
        }
        return collection;
    }

    /**
     * Rebuilds both hurricane lists: one item per hurricane and one marker item per track
     * position, each marker chosen by HurricanePositionItem for that position. A null list
     * disables both lists.
     */
    @Override
    public void onUpdateHurricanes(List<Hurricane> hurricanes) {
        if (ConfigInfo.DEBUG) {
            Log.i("DEBUG_INVALIDATIONS", TAG + "::onUpdateHurricanes: new data = " + ( hurricanes==null? 0: hurricanes.size()));
        }
        // Evaluated before the fields are replaced, because it compares against the current items.
        boolean requriesInvalidate = checkNeedsInvalidate(hurricaneItems, hurricanes);
        if (hurricanes == null) {
            hurricaneItems = null;
            hurricanePostionItems = null;
        } else {
            ArrayList<HurricaneItem> hurricItems = new ArrayList<HurricaneItem>(hurricanes.size());
            // Capacity assumes about ten positions per hurricane; the list grows if there are
            // more.
            ArrayList<HurricanePositionItem> hurricPosItems = new ArrayList<HurricanePositionItem>(hurricanes.size() * 10);
            for (Hurricane hur : hurricanes) {
                hurricItems.add(new HurricaneItem(hur, null, map));
                for (HurricanePosition pos : hur.getPositions()) {
                    hurricPosItems.add(new HurricanePositionItem(pos,
                            applyDefaultBounds(res.getDrawable(HurricanePositionItem.getMarkerResId(pos)))));
                }
            }
            // New lists are built fully before being assigned, so a draw never sees a half-filled
            // list.
            hurricaneItems = hurricItems;
            hurricanePostionItems = hurricPosItems;
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onUpdateHurricanes: #hurricanes = " + hurricaneItems.size());
                Log.d(TAG, "onUpdateHurricanes: #hurricane possitions = " + hurricanePostionItems.size());
            }
        }
        if (requriesInvalidate) {
            invalidate(INVALIDATE_DELAY_MILLIS);
        }
    }

    /**
     * Replaces the storm-cell items, each with a centered icon chosen by the cell's severity; null
     * disables storm cells.
     */
    @Override
    public void onUpdateStormCells(List<StormCell> stormCells) {
        if (ConfigInfo.DEBUG) {
            Log.i("DEBUG_INVALIDATIONS", TAG + "::onUpdateStormCells: new data = " + ( stormCells==null? 0: stormCells.size()));
        }
        boolean requriesInvalidate = checkNeedsInvalidate(stormCellItems, stormCells);
        if (stormCells == null) {
            stormCellItems = null;
        } else {
            ArrayList<StormCellItem> newStormCellItems = new ArrayList<StormCellItem>(stormCells.size());
            for (StormCell cell : stormCells) {
                newStormCellItems.add(new StormCellItem(cell, applyDefaultBounds(res.getDrawable(StormCellItem.getStormCellIconId(cell.getSeverity())))));
            }
            stormCellItems = newStormCellItems;
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onUpdateStormCells: #storm cells = " + stormCellItems.size());
            }
        }
        if (requriesInvalidate) {
            invalidate(INVALIDATE_DELAY_MILLIS);
            // New items start without a cone size, so they are sized here for the current zoom;
            // this only happens when a redraw is needed, which is the case whenever the new list
            // has items.
            updateConeSizes(map.getZoomLevel());
        }
    }

    /**
     * Replaces the earthquake items with icons chosen by each quake's date index; null disables
     * earthquakes. Unlike the other markers, these drawables are not passed through
     * applyDefaultBounds here.
     */
    @Override
    public void onUpdateEarthquakes(List<Earthquake> earthquakes) {
        if (ConfigInfo.DEBUG) {
            Log.i("DEBUG_INVALIDATIONS", TAG + "::onUpdateEarthquakes: new data = " + ( earthquakes== null? 0: earthquakes.size()));
        }
        boolean requriesInvalidate = checkNeedsInvalidate(earthquakeItems, earthquakes);
        if (earthquakes == null) {
            earthquakeItems = null;
        } else {
            ArrayList<EarthquakeItem> newEarthquakeItems = new ArrayList<EarthquakeItem>(earthquakes.size());
            for (Earthquake quake : earthquakes) {
                newEarthquakeItems.add(new EarthquakeItem(quake, res.getDrawable(EarthquakeItem
                        .getEarthquakeIcon(quake.getDateIndex()))));
            }
            earthquakeItems = newEarthquakeItems;
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onUpdateEarthquakes: #earthquakes = " + earthquakeItems.size());
            }
        }
        if (requriesInvalidate) {
            invalidate(INVALIDATE_DELAY_MILLIS);
        }
    }

    /**
     * Replaces the watch/warning areas and their two bounding rectangles. The collection's own
     * bounding box (when present) becomes the outlined box, while actualBoundingBox is rebuilt as
     * the union of the boxes that have a drawable style. A null collection clears every related
     * field.
     */
    @Override
    public void onUpdateWatchWarningBoxes(final WatchWarningBoxCollection collection) {
        if (ConfigInfo.DEBUG) {
            Log.i("DEBUG_INVALIDATIONS", TAG + "::onUpdateWatchWarningBoxes: new data = " + ( collection==null? 0: collection.getData().size()));
        }
        // Uses the watch/warning rule, which also redraws when an empty list replaces a null one.
        boolean requriesInvalidate = checkNeedsWWInvalidate(watchWarningAreas, collection==null? null:collection.getData());
        MapRect rect = null;
        if (collection == null) {
            watchWarningAreas = null;
            wwTopLeftBoundPoint = null;
            wwBottomRightBoundPoint = null;
            watchWarningBoundingBox = null;
            actualBoundingBox = null;
        } else {
            Rect bounds = collection.getBoundingBox();
            if (bounds != null) {
                final MapRect boundingBox = new MapRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
                // GeoPoint takes latitude first, so the rect's top and bottom are latitudes and
                // left and right are longitudes.
                wwTopLeftBoundPoint = new GeoPoint(boundingBox.top, boundingBox.left);
                wwBottomRightBoundPoint = new GeoPoint(boundingBox.bottom, boundingBox.right);
                watchWarningBoundingBox = boundingBox;
            } else {
                wwTopLeftBoundPoint = null;
                wwBottomRightBoundPoint = null;
                watchWarningBoundingBox = null;
            }
            List<WatchWarningBox> boxes = collection.getData();
            ArrayList<WatchWarningArea> areas = new ArrayList<WatchWarningArea>(boxes.size());
            // In debug mode each box gets a generated color instead of its configured warning
            // style.
            if (ConfigInfo.DEBUG_WW) {
                rect = processBoxesForDebug(boxes, areas);
            } else {
                rect = processBoxes(boxes, areas);
            }
            if (rect != null) {
                // Applied to the union only when at least one box was drawable; a null union stays
                // null.
                rect.checkForDateChangeMeridianCross();
            }
            actualBoundingBox = rect;
            watchWarningAreas = areas;
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onUpdateWarning: the number of warnings is " + watchWarningAreas.size());
            }
        }
        if (requriesInvalidate) {
            invalidate(INVALIDATE_DELAY_MILLIS);
        }
    }

    /**
     * Redraw is needed when either the old or the new data has items; e.g. null replaced by an
     * empty list gives false, while three items replaced by null gives true.
     */
    protected boolean checkNeedsInvalidate(List<?> currentData, List<?> newData) {
        return (newData != null) && !newData.isEmpty()
                || (currentData != null) && !currentData.isEmpty();
    }

    /**
     * Null new data redraws only if the current list has items; empty new data redraws unless the
     * current list is already empty (so null followed by empty gives true); any non-empty new data
     * always redraws.
     */
    protected boolean checkNeedsWWInvalidate(List<?> currentData, List<?> newData) {
        if (newData == null) {
            return (currentData != null) && !currentData.isEmpty();
        } else if (newData.isEmpty()) {
            return (currentData == null) || !currentData.isEmpty();
        } else {
            return true;
        }
    }

    /**
     * Fills resultAreas with an area for each box whose configured style is drawable and returns
     * the union of those boxes' polygon bounds, or null when none are drawable. Boxes with a
     * non-drawable style are dropped entirely.
     */
    private MapRect processBoxes(List<WatchWarningBox> sourceBoxes, List<WatchWarningArea> resultAreas) {
        MapRect actualBoundingBox = null;
        for (WatchWarningBox box : sourceBoxes) {
            WarningTypeSelector selector = new WarningTypeSelector(box.getType(),box.getSubType());
            final WarningStyle style = uiSettings.getWarningStyle(selector);
            if (style.isDrawable()) {
                resultAreas.add(new WatchWarningArea(box, style, null, map));
                if (actualBoundingBox == null) {
                    actualBoundingBox = new MapRect();
                }
                actualBoundingBox.correctBounds(box.getPolygon().getBounds());
            }
        }
        return actualBoundingBox;
    }

    private MapRect processBoxesForDebug(List<WatchWarningBox> sourceBoxes, List<WatchWarningArea> resultAreas) {
        MapRect actualBoundingBox = null;
        // Spreads hues evenly over the color wheel, e.g. four boxes get hues 0, 90, 180 and 270;
        // with no boxes the loop never runs.
        final float hueStep = 360.0f / sourceBoxes.size();
        int i = 0;
        for (WatchWarningBox box : sourceBoxes) {
            final WarningStyle style = getDebugStyle(i * hueStep);
            if (style.isDrawable()) {
                resultAreas.add(new WatchWarningArea(box, style, null, map));
                if (actualBoundingBox == null) {
                    actualBoundingBox = new MapRect();
                }
                actualBoundingBox.correctBounds(box.getPolygon().getBounds());

            }
            ++i;
        }
        return actualBoundingBox;
    }

    /**
     * Outline is the fully saturated, full-value color for the hue; the fill is the same color
     * with alpha 105 out of 255.
     */
    private WarningStyle getDebugStyle(float hue) {
        final int alpha = 105;
        float[] hsv = {hue, 1.0f, 1.0f};
        final int outlineColor = Color.HSVToColor(hsv);
        final int fillColor = ResourceUtils.applyAlpha(outlineColor, alpha);

        return new WarningStyle(true, true, fillColor, outlineColor, 1);
    }

    /**
     * Draws each item at its projected pixel position and returns how many were drawn. Items
     * without a point are drawn at 0,0 and counted but are not added to onScreenItems, so they can
     * never be tapped. Items with a point are drawn only when on screen, or always when either
     * corner is null.
     */
    private int drawItems(Canvas canvas, MapView mapView, Matrix matrix,
                          GeoPoint topLeft, GeoPoint bottomRight,
                          ArrayList<? extends GeoObjectOverlayItem<? extends GeoObject>> items) {
        int count = 0;
        GeoPoint geo;
        for (GeoObjectOverlayItem<? extends GeoObject> item : items) {
            geo = item.getPoint();
            if (geo == null) {
                item.draw(canvas, mapView.getZoomLevel(), 0, 0);
                count++;
            } else if (topLeft == null || bottomRight == null || isOnScreen(topLeft, bottomRight, geo)) {
                mapView.getProjection().toPixels(geo, startPoint);
                // A non-null matrix maps the projected pixel into the canvas's current transform
                // before drawing; results are truncated to whole pixels.
                if (matrix != null) {
                    mappedPoints[0] = startPoint.x;
                    mappedPoints[1] = startPoint.y;
                    matrix.mapPoints(mappedPoints);
                    startPoint.x = (int)mappedPoints[0];
                    startPoint.y = (int)mappedPoints[1];
                }
                item.draw(canvas, mapView.getZoomLevel(), startPoint.x, startPoint.y);
                count++;
                onScreenItems.add(item);
            }
        }
        return count;
    }

    /**
     * Draws watch/warning areas whose polygon bounds intersect the visible rectangle and returns
     * how many were drawn. It first tests the union of all boxes, so when none can be visible the
     * per-box loop is skipped. Areas draw with a zero offset rather than a projected point.
     */
    private int drawWatchWarningBoxes(Canvas canvas, MapView mapView, Matrix matrix, GeoPoint topLeft,
                                      GeoPoint bottomRight, ArrayList<WatchWarningArea> items) {
        int count = 0;
        // No drawable boxes were found in the last update, so there is nothing to draw.
        if (actualBoundingBox == null) {
            return count;
        }
        GeoPolygonArea polygon;
        MapRect bounds;
        boolean allOnScreen = false;
        boolean allOffScreen = false;
        // When the map shows the full world width every box counts as visible and the longitude
        // test is skipped.
        if (map.isCoverWorldHorizontally()) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "drawWatchWarningBoxes: covering all map");
            }
            allOnScreen = true;
            allOffScreen = false;
        }
        if (!allOnScreen) {
            // Visible rectangle in the same layout as the box bounds: longitudes left and right,
            // latitudes top and bottom.
            screenBounds.set(topLeft.getLongitudeE6(), topLeft.getLatitudeE6(), bottomRight.getLongitudeE6(),
                    bottomRight.getLatitudeE6());
            allOffScreen = !screenBounds.intersects(actualBoundingBox);
        }
        if (allOffScreen) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "drawWatchWarningBoxes :: all boxes are offscreen");
            }
            return count;
        }
        for (WatchWarningArea area : items) {
            WatchWarningBox box = area.getGeoObject();
            polygon = box.getPolygon();
            // Boxes without a polygon are neither drawn nor made tappable.
            if (polygon != null) {
                bounds = polygon.getBounds();
                if (allOnScreen || screenBounds.intersects(bounds)) {
                    onScreenItems.add(area);
                    area.draw(canvas, mapView.getZoomLevel(), 0, 0);
                    if (ConfigInfo.DEBUG_WW){
                        debugDrawBoundingBox(canvas, bounds, area.getStyle().outlineColor);
                    }
                    count++;
                }
            }
        }
        if (ConfigInfo.DEBUG_WW){
            debugDrawBoundingBox(canvas, actualBoundingBox, Color.WHITE);
        }
        if (ConfigInfo.DEBUG_WW && lastTouchRegion != null) {
            debugDrawBoundingBox(canvas, lastTouchRegion, Color.RED);
        }
        return count;
    }

    /**
     * Outlines a MapRect by turning its corners into GeoPoints, latitude taken from top and
     * bottom.
     */
    private void debugDrawBoundingBox(Canvas canvas, MapRect bounds, int color) {
        GeoPoint topLeft, bottomRight;
        topLeft = new GeoPoint(bounds.top, bounds.left);
        bottomRight = new GeoPoint(bounds.bottom, bounds.right);
        drawBoundingBox(canvas, topLeft, bottomRight, color);
    }

    /**
     * Projects both corners with the map projection and strokes the rectangle with the shared
     * paint, whose color is overwritten on every call; no transform matrix is applied here.
     */
    private void drawBoundingBox(Canvas canvas, GeoPoint topLeft, GeoPoint bottomRight, int color) {
        Projection projection = map.getProjection();
        projection.toPixels(topLeft, tmpPoint);
        float left = tmpPoint.x, top = tmpPoint.y;
        projection.toPixels(bottomRight, tmpPoint);
        float right = tmpPoint.x, bottom = tmpPoint.y;
        wwBoundingPaint.setColor(color);
        canvas.drawRect(left, top, right, bottom, wwBoundingPaint);
    }

    /* Draws the Watch/Warning bounding box with its own color */
    private void drawBoundingBox(Canvas canvas) {
        drawBoundingBox(canvas, wwTopLeftBoundPoint, wwBottomRightBoundPoint, WW_BOUNDING_BOX_COLOR);
    }


    /**
     * Clamps zoom times 0.75 into [2, 5]: zoom 2 gives 1.5, raised to 2; zoom 4 gives 3; zoom 10
     * gives 7.5, capped at 5.
     */
    private float getLineStrockWidth(int zoomLevel) {
        return Math.max(Math.min(zoomLevel * BB_STROKE_LINE_FACTOR, BB_STROKE_LINE_MAX_THICK), BB_STROKE_LINE_MIN_THICK);
    }

    /**
     * With coef 1 this gives the dash length and with the gap coefficient the gap; at zoom 1 the
     * result is (0.47 - 0.44) * 1 = 0.03.
     */
    private float getDashInterval(int zoomLevel, float coef) {
        return (BB_DASH_LINE_FACTOR_A * zoomLevel + BB_DASH_LINE_FACTOR_B) * zoomLevel * coef;
    }

    /**
     * Nothing needs preparing before an update; the data is replaced when the update callback
     * arrives.
     */
    @Override
    public void onPreGeoDataUpdate(GeoDataType geoDataType) {
    }

    /**
     * A failed update clears that data type exactly as disabling it would, so stale items are not
     * kept on screen.
     */
    @Override
    public void onGeoDataUpdateFailed(GeoDataType geoDataType) {
        onGeoDataTypeDisabled(geoDataType);
    }

    @Override
    public void onGeoDataTypeDisabled(GeoDataType geoDataType) {
        // Passing null to the update callback clears the items for that type; types not listed are
        // ignored.
        switch (geoDataType) {
            case EARTHQUAKE:
                onUpdateEarthquakes(null);
                break;
            case STORM_CELL:
                onUpdateStormCells(null);
                break;
            case HURRICANE:
                onUpdateHurricanes(null);
                break;
            case WEATHER_ALERT:
                onUpdateWatchWarningBoxes(null);
                break;
            default:
                break;
        }
    }

    /**
     * Treats first as the top-left and last as the bottom-right corner: the latitude must lie
     * between them, and longitude is checked only when the map does not show the full world width.
     */
    private boolean isOnScreen(GeoPoint first, GeoPoint last, GeoPoint geo) {
        boolean onScreen = (geo.getLatitudeE6() <= first.getLatitudeE6())
                && (geo.getLatitudeE6() >= last.getLatitudeE6());
        if (onScreen && !map.isCoverWorldHorizontally()) {
            onScreen = isInsideLongitudeRange(first.getLongitudeE6(), last.getLongitudeE6(), geo.getLongitudeE6());
        }
        return onScreen;
    }

    /**
     * Works in longitude millionths of a degree, so w is 180 degrees and s a full circle. The
     * range is unwrapped so max is not below min and shifted into a fixed window, and the point is
     * tested both as is and one circle east. E.g. min 170E6 and max -170E6 become 170E6..190E6;
     * lon -175E6 fails directly but lon + s = 185E6 falls inside.
     */
    private boolean isInsideLongitudeRange(int min, int max, int lon) {
        final double w = 180 * 1E6;
        final double s = 2 * w;
        // check for exceeding bounds, or if last > first
        while (max < min) {
            // Each step adds one full circle, converted back to int by the compound assignment.
            max += s;
        }
        // shift min and max down while either exceeds 3 * w
        while (min > 3 * w || max > 3 * w) {
            min -= s;
            max -= s;
        }
        // Shifts the range up a full circle while either end is below -180 degrees.
        while (min < -w || max < -w) {
            min += s;
            max += s;
        }
        // normalize point's longitude to [-w; ...w]
        while(lon < -w) {
            lon += s;
        }
        // The second test catches points that lie inside a range unwrapped past +180 degrees.
        return  min <= lon && lon <= max ||
                min <= lon + s && lon + s <= max;
    }

    /**
     * Recomputes the bounding-box paint when the overlay's size changes, using the current zoom
     * level.
     */
    @Override
    public void onSizeChanged() {
        updateWWboundingPaint(map.getZoomLevel());
    }

}
