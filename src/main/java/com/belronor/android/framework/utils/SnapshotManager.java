package com.belronor.android.framework.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.log.ALog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Takes snapshots of the screen to share: draws a content view over its background into a picture file in the
 * device's pictures folder and hands the file to a listener. The progress dialog 10035 shows while the file is
 * written; if it can't be written, the dialog closes and the listener hears nothing.
 */
public class SnapshotManager {

    /**
     * Hears that a snapshot is ready.
     */
    public interface OnSnapshotReadyListener {
        void onSnapshotReady(Uri fileUri);
    }

    private static final String SNAPSHOT_FILE = "weather_snapshot.png";

    private final Activity mActivity;
    private final Navigator mNavigator;
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());

    public SnapshotManager(Activity activity, Navigator navigator) {
        mActivity = activity;
        mNavigator = navigator;
    }

    /**
     * Draws the content over the part of the background behind it and writes the picture; the listener gets the
     * picture's file on the UI thread, and closes the progress dialog.
     */
    public void snapshot(View content, View background, final OnSnapshotReadyListener listener) {
        mNavigator.showDialog(10035);
        int[] contentLocation = new int[2];
        int[] backgroundLocation = new int[2];
        content.getLocationInWindow(contentLocation);
        background.getLocationInWindow(backgroundLocation);

        final Bitmap picture = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.save();
        canvas.translate(backgroundLocation[0] - contentLocation[0], backgroundLocation[1] - contentLocation[1]);
        background.draw(canvas);
        canvas.restore();
        content.draw(canvas);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), SNAPSHOT_FILE);
                boolean written = false;
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    written = picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    ALog.e.tagMsg(SnapshotManager.this, e);
                }
                final boolean ready = written;
                mUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ready) {
                            listener.onSnapshotReady(Uri.fromFile(file));
                        } else {
                            mNavigator.dismissDialog(10035);
                        }
                    }
                });
            }
        }).start();
    }
}
