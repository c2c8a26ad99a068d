/*
 * Collects tile results from single results, whole collections, or status results built from
 * download parameters. It then hands them all to one receiver in a single onCompletion call,
 * together with the user data fixed at construction. Callers queue first and send afterwards. The
 * instance is not safe for concurrent use.
 */
package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Helper class to handle the act of batching up and sending tile results to a client,
 * so that results are sent in as few notifications as possible.
 */
@NotThreadSafe
class TileResultNotifier<TileDataT, UserDataT> {

    /**
     * Both the receiver and the user data are null-checked once in the constructor, so
     * sendQueuedResults never has to check them.
     */
    private final TileReceiver<TileDataT,? super UserDataT> receiver;
    private final UserDataT userData;
    /**
     * Holds results in the order they were queued, duplicates included, until they are sent.
     */
    private final Collection<TileResult<TileDataT>> currentResults = new ArrayList<>();

    TileResultNotifier(TileReceiver<TileDataT,? super UserDataT> receiver, UserDataT userData) {
        this.receiver = Preconditions.checkNotNull(receiver, "receiver cannot be null");
        this.userData = Preconditions.checkNotNull(userData, "userData cannot be null");
    }

    void queueResult(TileResult<TileDataT> result) {
        currentResults.add(result);
    }

    void queueAllResults(Collection<TileResult<TileDataT>> results) {
        currentResults.addAll(results);
    }

    /**
     * Builds one result per parameter, each carrying the same status, and queues them all
     * together.
     */
    void queueStatus(TileResult.Status status, Collection<TileDownloadParameters> parameters) {
        Collection<TileResult<TileDataT>> tileResults = TileResult.createResultFor(parameters, status);
        queueAllResults(tileResults);
    }

    void sendQueuedResults(TileRequest tileRequest) {
        // Nothing is sent when the queue is empty, so the receiver never sees an empty
        // notification.
        if (!currentResults.isEmpty()) {
            // The queue collection itself is passed to the receiver, not a copy.
            receiver.onCompletion(currentResults, tileRequest, userData);
        }
    }

}
