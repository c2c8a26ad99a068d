// Stand-in for the Brightcove Media API's delivery types (com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum).
package com.brightcove.mobile.mediaapi.model.enums;

public enum MediaDeliveryTypeEnum {
    DEFAULT, HTTP
}
