package com.weather.pangea.layer.internal;

import android.os.Handler;
import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.model.feature.Feature;

import java.util.Map;

/**
 * A {@link FetchCallback} used to update feature details.
 *
 * @param <UserDataT> the type of the user data
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FeatureDetailsCallback<UserDataT> implements FetchCallback<Map<String, Object>, UserDataT> {

    /**
     * Results are dispatched through this handler, so the feature and the wrapped callback are
     * touched only on the handler's thread.
     */
    private final Handler handler;
    private final FetchCallback<Map<String, Object>, ? super UserDataT> callback;
    private final Feature feature;

    public FeatureDetailsCallback(Handler handler, FetchCallback<Map<String, Object>, ? super UserDataT> callback, Feature feature) {
        this.handler = handler;
        this.callback = callback;
        this.feature = feature;
    }

    @Override
    public void onError(Throwable throwable, UserDataT userData) {
        // Dispatch the failure through the handler
        handler.post(() -> FeatureDetailsCallback.this.callback.onError(throwable, userData));
    }

    @Override
    public void onCompletion(Map<String, Object> properties, UserDataT userData) {
        // Dispatch the results through the handler
        handler.post(() -> {
            // Properties are merged into the feature before the wrapped callback runs, so the
            // callback sees the feature already updated.
            FeatureDetailsCallback.this.feature.addProperties(properties);
            FeatureDetailsCallback.this.callback.onCompletion(properties, userData);
        });
    }
}
