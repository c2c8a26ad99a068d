// Stand-in for the Brightcove Media API's video fields (com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum).
package com.brightcove.mobile.mediaapi.model.enums;

import java.util.EnumSet;

public enum VideoFieldEnum {
    ID, NAME, RENDITIONS, FLVURL;

    public static EnumSet<VideoFieldEnum> createEmptyEnumSet() {
        return EnumSet.noneOf(VideoFieldEnum.class);
    }
}
