package com.weather.pangea.dal;

/**
 * Callback interface for fetching things asynchronously
 */
public interface FetchCallback<ResultT, UserT> {

    /**
     * Both callbacks carry the caller's userData alongside the result or error.
     */
    void onCompletion(ResultT result, UserT userData);

    void onError(Throwable error, UserT userData);

}
