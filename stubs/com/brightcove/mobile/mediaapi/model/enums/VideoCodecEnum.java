// Stand-in for the Brightcove Media API's video codecs (com.brightcove.mobile.mediaapi.model.enums.VideoCodecEnum).
package com.brightcove.mobile.mediaapi.model.enums;

public enum VideoCodecEnum {
    UNDEFINED, SORENSON, ON2, H264
}
