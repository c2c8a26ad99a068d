package com.weather.pangea.dal;

import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.util.CountingThreadFactory;

import java.util.Collection;
import java.util.concurrent.ThreadFactory;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Runs the download work of data providers on a few background threads, most urgent first. Providers that share
 * a manager share its threads and its priorities.
 */
@ThreadSafe
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final int DEFAULT_THREAD_COUNT = 4;

    private final BlockingDownloadQueue queue = new BlockingDownloadQueue();
    private final ThreadFactory threadFactory = new CountingThreadFactory("PangeaDownload");
    private final int threadCount;
    @GuardedBy("this")
    private boolean started;

    public DownloadManager() {
        this(DEFAULT_THREAD_COUNT);
    }

    /**
     * @param threadCount the number of downloads that may run at once
     */
    public DownloadManager(int threadCount) {
        Preconditions.checkArgument(threadCount > 0, "threadCount must be positive");
        this.threadCount = threadCount;
    }

    /**
     * Queues jobs. Jobs for the layer still queued are dropped first.
     *
     * @param layerId the layer the jobs are for, null if they are for no layer
     */
    void submit(@Nullable String layerId, Collection<? extends DownloadJob> jobs) {
        startThreads();
        queue.addAll(layerId, jobs);
    }

    private synchronized void startThreads() {
        if (started) {
            return;
        }
        started = true;
        for (int i = 0; i < threadCount; i++) {
            threadFactory.newThread(this::runJobs).start();
        }
    }

    private void runJobs() {
        while (true) {
            DownloadJob job;
            try {
                job = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                job.run();
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "Download job failed", e);
            }
        }
    }
}
