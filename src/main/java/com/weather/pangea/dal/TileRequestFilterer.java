package com.weather.pangea.dal;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Filters the tiles that should be downloaded.
 * @param <UserDataT> the user data given with the request
 */
@ThreadSafe
public interface TileRequestFilterer<UserDataT> {
    /**
     * Returns true if this download should be allowed (download happens).
     * @param parameters information about the tiles being downloaded
     * @param userData the user data given in the request
     * @return true if this download should be allowed (download happens), false otherwise
     */
    boolean isDownloadNeeded(TileDownloadParameters parameters, UserDataT userData);
}
