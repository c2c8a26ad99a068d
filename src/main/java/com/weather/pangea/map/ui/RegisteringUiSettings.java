package com.weather.pangea.map.ui;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@link PangeaUiSettings} that can be registered and unregistered.
 */
@NotThreadSafe
public interface RegisteringUiSettings extends PangeaUiSettings {
    /**
     * Not thread safe, so call register and unregister from one thread.
     */
    void register();

    void unregister();
}
