/*
 * Draws a storm cell as its marker and builds its callout text. When the cell is moving, it also
 * draws a direction arrow below zoom level 7, or a cone of four arcs at zoom 7 and above. Colors
 * and icons are chosen by severity code. One Paint and one RectF are static and shared by every
 * instance, and each draw sets the paint color before use. The cone depends on updateConeSize
 * having been called; until then its radius is 0.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.overlay.ManagableOverlay;
import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCell;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

public class StormCellItem extends GeoObjectOverlayItem<StormCell> {
	private static final String TAG = StormCellItem.class.getSimpleName();

	/**
	 * Pixels added to the cone length before it is split into segments.
	 */
	private static final int CELL_IMAGE_CORRECTION = 24;
	private static final float LINE_WIDTH_DP = 2.7f;
	private static final int STORM_CELL_SEGMENT_COUNT = 4;

	/**
	 * Reused scratch rectangle for the arcs, overwritten for every cone segment.
	 */
	private static RectF rect = new RectF();
	private static final Paint arrowPaint = new Paint();
	static {
		arrowPaint.setStyle(Paint.Style.STROKE);
		arrowPaint.setAntiAlias(true);
		arrowPaint.setDither(true);
		arrowPaint.setStrokeWidth(UnitsConvertor.convertDipToPx(LINE_WIDTH_DP));
		arrowPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	private int color;
	/**
	 * Outputs of calculateEndPoint and calculateArrowPoint, read by composeArrow right after each
	 * call.
	 */
	private int endX;
	private int endY;
	private int arrowX;
	private int arrowY;

	private float coneSegmentRadius;
	private float coneSize;

	private final int arrowSize;

	public StormCellItem(StormCell stormcell, Drawable marker) {
		super(stormcell, marker);

		color = getStormCellColor(stormcell.getSeverity());
		arrowSize = UnitsConvertor.convertDipToPx(40);
	}

	@Override
	public void draw(Canvas canvas, int zoomLevel, int startX, int startY) {
		super.draw(canvas, zoomLevel, startX, startY);

		ManagableOverlay.drawAt(canvas, mMarker, startX, startY);

		if (geoObject.getSpeed() > 0) {
			if (zoomLevel < 7) {
				composeArrow(canvas);
			} else {
				composeCone(canvas);
			}
		}
	}

	@Override
	public String getDescription(Resources res) {
		StringBuilder sb = new StringBuilder();

		// Speed and direction lines appear only for moving cells, matching draw, which skips the
		// arrow and cone when speed is not positive.
		if (geoObject.getSpeed() > 0) {
			sb.append(res.getString(R.string.geo_callout_storm_speed))
					.append(' ')
					.append(StringsHelper.getSpeedString(res,
							geoObject.getSpeed()));
			sb.append('\n')
					.append(res.getString(R.string.geo_callout_storm_direction))
					.append(' ');
			sb.append(StringsHelper.getStrDirectionFromAzimuth(res,
					geoObject.getDirection()));
			sb.append('\n');
		}

		sb.append(res.getString(R.string.geo_callout_date)).append(' ');
		sb.append(ServiceUtils.formatDate(geoObject.getValidTime(),
				res.getString(R.string.geo_callout_date_pattern)));
		sb.append('\n').append(res.getString(R.string.geo_callout_time))
				.append(' ');
		sb.append(ServiceUtils.formatDate(geoObject.getValidTime(),
				res.getString(R.string.geo_callout_time_pattern)));
		return sb.toString();
	}

	@Override
	public boolean supportsCallout() {
		return true;
	}

	/**
	 * Cone length is speed times pixelKm, plus 24, divided into four rings: speed 10 with pixelKm
	 * 3 gives 30, so the rings have radii 13.5, 27, 40.5 and 54.
	 */
	public void updateConeSize(float pixelKm) {
		coneSize = geoObject.getSpeed() * pixelKm;
		coneSegmentRadius = (coneSize + CELL_IMAGE_CORRECTION)
				/ STORM_CELL_SEGMENT_COUNT;
	}

	private void composeCone(Canvas canvas) {
		float leftAngle = geoObject.getConeAngle();

		arrowPaint.setColor(color);

		for (int count = 1; count <= STORM_CELL_SEGMENT_COUNT; count++) {
			float segmentRadius = count * coneSegmentRadius;

			rect.left = startX - segmentRadius;
			rect.top = startY - segmentRadius;
			rect.right = startX + segmentRadius;
			rect.bottom = startY + segmentRadius;

			// Each ring is a 60-degree arc starting at the cone angle; only the fourth, outermost
			// ring uses the center, which closes the wedge with lines back to the cell.
			canvas.drawArc(rect, leftAngle, 60, (count == 4), arrowPaint);
		}
	}

	private void composeArrow(Canvas canvas) {
		float alpha = geoObject.getArrowAngle();
		int pixelArrowSize = arrowSize;

		arrowPaint.setColor(color);

		// draw main line
		calculateEndPoint(startX, startY, alpha, pixelArrowSize);
		canvas.drawLine(startX, startY, endX, endY, arrowPaint);

		// "-" part of arrow
		calculateArrowPoint(startX, startY, alpha - 4, pixelArrowSize - 10);
		// Each barb point lies 10 px short of the tip and 4 degrees off the main line, measured
		// from the start, and the barb is drawn from the tip back to it.
		canvas.drawLine(endX, endY, arrowX, arrowY, arrowPaint);

		// "+" part of arrow
		calculateArrowPoint(startX, startY, alpha + 4, pixelArrowSize - 10);
		canvas.drawLine(endX, endY, arrowX, arrowY, arrowPaint);
	}

	private void calculateEndPoint(int startX, int startY, float alpha,
			int length) {
		double angle = Math.toRadians(alpha);
		// Alpha is in degrees; because y grows downward on the canvas, a larger alpha turns the
		// line clockwise from the positive x axis.
		endX = (int) (startX + length * Math.cos(angle));
		endY = (int) (startY + length * Math.sin(angle));
	}

	private void calculateArrowPoint(int startX, int startY, float alpha,
			int length) {
		double angle = Math.toRadians(alpha);
		arrowX = (int) (startX + length * Math.cos(angle));
		arrowY = (int) (startY + length * Math.sin(angle));
	}

	/**
	 * Get color for StormCell with given severity.
	 * 
	 * @param severity
	 * @return The color for StormCell.
	 */
	public static int getStormCellColor(int severity) {
		// severity values as reported for the storm cell
		switch (severity) {
		// Known severity codes map to opaque ARGB colors; codes that share a case share a color.
		case 0:
			return 0xff00ff00;
		case 3:
			return 0xff0000ff;
		case 4:
		case 7:
			return 0xffffff00;
		case 8:
		case 11:
		case 12:
		case 15:
			return 0xffff0000;
		}

		// Unknown codes are logged and give 0, a fully transparent color.
		Log.d(TAG, "getStormCellIcon invalid stormcell severity = " + severity);
		return 0;
	}

	/**
	 * Get resource identifier for StormCell with given severity.
	 * 
	 * @param severity
	 * @return Resource identifier for StormCell icon.
	 */
	public static int getStormCellIconId(int severity) {
		switch (severity) {
		case 0:
			return R.drawable.non_svr_new;
		case 3:
			return R.drawable.hail_new;
		case 4:
		case 7:
			return R.drawable.meso_new;
		case 8:
		case 11:
		case 12:
		case 15:
			return R.drawable.tvs_new;
		}

		// Unknown codes are logged and give 0 instead of a drawable id.
		Log.d(TAG,
				"getStormCellIconId invalid stormcell severity = " + severity);
		return 0;
	}

}
