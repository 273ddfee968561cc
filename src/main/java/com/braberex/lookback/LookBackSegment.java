/*
 * Plain segment record; the manager parses startTime as yyyyMMddHHmm.
 */
package com.braberex.lookback;

public class LookBackSegment {
    public String title;
    public String playback;
    public String startTime;
    public String endTime;
    public String date;
    public String time;
}
