package com.weather.pangea.dal;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A Queue of download that is sorted based on the job's {@link DownloadJob#compareTo(DownloadJob)}.
 * What elements are in the job will come from the parameters passed {@link #addAll(String, Collection)}.
 *
 * This class is thread-safe.
 */

@ThreadSafe
class BlockingDownloadQueue {

    private final BlockingQueue<DownloadJob> jobs;

    BlockingDownloadQueue() {
        // The queue is unbounded and orders jobs by DownloadJob.compareTo, so take() returns the
        // highest-priority job first.
        jobs = new PriorityBlockingQueue<DownloadJob>();
    }

    /**
     * Adds a collection of jobs to a blocking priority queue (on a per-layer basis). Any previous queued jobs
     * for that layer are removed before adding the new ones.
     */
    void addAll(@Nullable String layer, Collection<? extends DownloadJob> newJobs) {
        // With a null layer nothing is removed and the new jobs are simply added.
        if (layer != null) {
            // Removal and addAll are two separate steps, so a concurrent take() can run between
            // them.
            removeJobsFor(layer);
        }
        jobs.addAll(newJobs);
    }

    /**
     * Blocks until a job is available.
     */
    DownloadJob take() throws InterruptedException {
        return jobs.take();
    }

    private void removeJobsFor(String layer) {
        // This iterator supports remove, which takes the element out of the live queue.
        Iterator<DownloadJob> iter = jobs.iterator();
        while (iter.hasNext()) {
            DownloadJob job = iter.next();
            if (job.isForLayer(layer)) {
                iter.remove();
            }
        }
    }
}
