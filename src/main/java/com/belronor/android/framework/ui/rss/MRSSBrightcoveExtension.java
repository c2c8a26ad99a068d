package com.belronor.android.framework.ui.rss;

import com.belronor.android.framework.ui.rss.helpers.BrightcoveError;
import com.belronor.android.framework.ui.rss.helpers.BrightcoveViewCount;

/**
 * Contains info from brightcove extensions
 *
 */
public class MRSSBrightcoveExtension {

    // video info
    private String playerId;
    private String playlistId;
    /**
     * Stays 0 when the element is missing or not a valid long.
     */
    private long titleId;
    /**
     * Null until the viewcount start tag is seen; the parser fills in its count at the matching
     * end tag.
     */
    private BrightcoveViewCount viewCount;
    private long duration;

    /**
     * False unless the element text is "true", ignoring case.
     */
    private boolean isEmbeddable;
    /**
     * Null unless the item has an error element; the parser creates it when the first element
     * under that error element closes.
     */
    private BrightcoveError error;

    /**
     * @return the playerId
     */
    public String getPlayerId() {
        return playerId;
    }

    /**
     * @param playerId the playerId to set
     */
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    /**
     * @return the playlistId
     */
    public String getPlaylistId() {
        return playlistId;
    }

    /**
     * @param playlistId the playlistId to set
     */
    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * @return the titleId
     */
    public long getTitleId() {
        return titleId;
    }

    /**
     * @param titleId the titleId to set
     */
    public void setTitleId(long titleId) {
        this.titleId = titleId;
    }

    /**
     * @return the viewCount
     */
    public BrightcoveViewCount getViewCount() {
        return viewCount;
    }

    /**
     * @param viewCount the viewCount to set
     */
    public void setViewCount(BrightcoveViewCount viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * @return the duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * @return the isEmbeddable
     */
    public boolean isEmbeddable() {
        return isEmbeddable;
    }

    /**
     * @param isEmbeddable the isEmbeddable to set
     */
    public void setEmbeddable(boolean isEmbeddable) {
        this.isEmbeddable = isEmbeddable;
    }

    /**
     * @return the error
     */
    public BrightcoveError getError() {
        return error;
    }

    /**
     * @param error the error to set
     */
    public void setError(BrightcoveError error) {
        this.error = error;
    }

}
