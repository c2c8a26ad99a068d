package com.garrotor.advert.mediation;

import android.app.Activity;
import android.content.Context;

final class MediationValidator {
    private MediationValidator() {
    }

    static void checkAdapter(Context context, Class<?> adapter) {
        AdapterCheck.check(context, adapter);
    }

    static void validate(Activity activity, Class<?> adapter) {
        AdapterCheck.check(activity, adapter);
    }
}
