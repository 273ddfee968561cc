package com.braberex.lookback;

/**
 * startTime uses the yyyyMMddHHmm form and is placed directly into the playback URL.
 */
public class LookBackSegment {
    public String channelName;
    public String extra;
    public String startTime;
    public String endTime;
    public String segmentId;
    public String title;
}
