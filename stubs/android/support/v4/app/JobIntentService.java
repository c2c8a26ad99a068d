// Stand-in for the support library's JobIntentService (support-compat 26, which no registry here serves without
// the architecture components): the work enqueued starts the service, which hands each piece of work to
// onHandleWork on a background thread, one after another.
package android.support.v4.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    public static void enqueueWork(Context context, Class cls, int jobId, Intent work) {
        context.startService(new Intent(work).setComponent(new ComponentName(context, cls)));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                onHandleWork(intent);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
