package com.garrotor.advert.d;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.Calendar;
import java.util.Locale;

public final class ConfigSettings extends TypedPreferences<ConfigPrefs> {
    ConfigSettings(@NonNull Context context) {
        super(context, ConfigPrefs.class);
    }

    public boolean hasResultKey() {
        return contains("ConfigurationRequest.Settings.ResultKey");
    }

    @Nullable
    public String getResultKey() {
        return getString("ConfigurationRequest.Settings.ResultKey", null, true);
    }

    @WorkerThread
    public int nextSequenceId(Context context) {
        int output;
        String seqInfo = getString("ConfigurationRequest.Settings.SequenceIdInfo", null, true);

        if (seqInfo == null) {
            output = 1;
            getEditor(context).setNextSequenceId(output + 1).applyAsync();
        } else {
            final String[] pieces = seqInfo.split(";");
            if (pieces.length != 2) {
                output = 1;
            } else {
                try {
                    int lastDate = Integer.parseInt(pieces[0]);
                    int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    if (lastDate == today) {
                        output = Integer.parseInt(pieces[1]);
                        getEditor(context).setNextSequenceId(output + 1).applyAsync();
                    } else {
                        output = 1;
                        getEditor(context).setNextSequenceId(output + 1).applyAsync();
                    }
                } catch (Exception e) {
                    //just return initial default
                    output = 1;
                }
            }
        }

        return output;
    }

    static String formatSequenceInfo(int nextId) {
        return String.format(Locale.US, "%d;%d", Calendar.getInstance().get(Calendar.DAY_OF_YEAR), nextId);
    }

    public long getLastConfigCall() {
        return getLong("ConfigurationRequest.LastConfigCall", 0L, true);
    }

    @Override
    String getPrefsName() {
        return "ConfigurationRequest.Settings";
    }

    @Override
    String getStorageName() {
        return "kldwfi34562";
    }
}
