package com.weather.pangea.lifecycle;

import android.support.annotation.RestrictTo;

/**
 * A Pangea-specific observer interface that is used to allow Pangea components to listen to lifecycle events.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface PangeaLifecycleObserver {
	/**
	 * The composite calls these on create, start, stop and destroy.
	 */
	void start();
	void resume();
	void pause();
	void destroy();
}
