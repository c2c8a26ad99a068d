/*
 * Draws overlays through an OverlayRenderer and answers touch lookups at a map position. Every
 * mutating method changes the renderer first and then applies the same change to the OverlaysSet
 * taken from the builder, so the touch set keeps matching what was drawn. destroy empties that set
 * before the base teardown. While the layer is registered on the event bus, camera changes go to
 * the renderer and are posted again as a layer event that names this layer.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.overlay.OverlayRenderer;

import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Layer for drawing Overlay objects.
 * <p>
 * {@link #destroy()} clears the overlays used for touch in this layer.
 */
@NotThreadSafe
public class OverlayLayer extends AbstractLayer<OverlayRenderer> implements OverlayFinder {
	/**
	 * Passed unchanged to both of the renderer's hit-test calls.
	 */
	private final float opacityThreshold;
	private final EventBus eventBus;
	/**
	 * Taken from the builder rather than created here; its contents track what was last given to
	 * the renderer.
	 */
	private final OverlaysSet overlaysSet;

	OverlayLayer(OverlayLayerBuilder overlayLayerBuilder) {
		// The layer id and renderer must be non-null; OverlayLayerBuilder.build assigns an id when
		// none was set.
		super(
				Preconditions.checkNotNull(overlayLayerBuilder.getLayerId()),
				Preconditions.checkNotNull(overlayLayerBuilder.getRenderer()));
		this.opacityThreshold = overlayLayerBuilder.getOpacityThreshold();
		this.eventBus = overlayLayerBuilder.getPangeaConfig().getEventBus();
		this.overlaysSet = overlayLayerBuilder.getOverlaysSet();
	}

	public void setOverlays(List<? extends Overlay> overlays) {
		renderer.setOverlays(overlays);
		//update overlay set used for touch
		overlaysSet.replaceOverlays(overlays);
	}

	public void addOverlay(Overlay overlay) {
		renderer.addOverlay(overlay);
		//update overlay set used for touch
		overlaysSet.addOverlays(Collections.singletonList(overlay));
	}

	public void addAllOverlays(List<? extends Overlay> overlays) {
		renderer.addAllOverlays(overlays);
		//update overlay set used for touch
		overlaysSet.addOverlays(overlays);
	}

	public void removeOverlay(Overlay overlay) {
		renderer.removeOverlay(overlay);
		//update overlay set used for touch
		overlaysSet.removeOverlays(Collections.singletonList(overlay));
	}

	public void removeAllOverlays(List<? extends Overlay> overlaysToRemove) {
		renderer.removeAllOverlays(overlaysToRemove);
		//update overlay set used for touch
		overlaysSet.removeOverlays(overlaysToRemove);
	}

	public void clearOverlays() {
		renderer.clearOverlays();
		//update overlay set used for touch
		overlaysSet.replaceOverlays(Collections.<Overlay>emptyList());
	}

	@CheckForNull
	@Override
	public Overlay findOverlayTouchedAt(LatLng latLng) {
		// A hidden renderer reports no touched overlay, so touches are never matched on an
		// invisible layer.
		return renderer.isVisible() ? renderer.getOverlayTouchedAt(latLng, opacityThreshold) : null;
	}

	@Override
	public List<Overlay> findOverlaysAt(LatLng latLng) {
		return renderer.isVisible() ? renderer.getOverlaysAt(latLng, opacityThreshold) : Collections.<Overlay>emptyList();
	}

	@Override
	public void register() {
		// onCameraChange receives events only after this call, until unregister.
		eventBus.register(this);
	}

	@Override
	public void unregister() {
		eventBus.unregister(this);
	}

	@Override
	public void destroy() {
		//clear the overlay set used for touch
		overlaysSet.replaceOverlays(Collections.<Overlay>emptyList());
		super.destroy();
	}

	@Override
	public void update() {
		renderer.processUpdates();
	}

	/**
	 * Sticky subscription: registering delivers the latest CameraChangedEvent already posted, so
	 * the renderer gets bounds without waiting for the next camera move; handling always runs on
	 * the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onCameraChange(final CameraChangedEvent cameraChangedEvent) {
		final ScreenBounds screenBounds = cameraChangedEvent.getScreenBounds();
		renderer.update(screenBounds.getBounds(), screenBounds.getZoom());
		// Posted after the renderer update, so listeners of the layer event find the renderer
		// already on the new bounds.
		eventBus.post(new LayerCameraChangedEvent(OverlayLayer.this, cameraChangedEvent.getScreenBounds()));
	}
}
