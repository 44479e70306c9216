package com.bytedance.ttgame.module.rtc;

import com.bytedance.ttgame.module.rtc.api.RtcConfig;

/**
 * Holds the RtcConfig the game gives for real-time voice.
 */
public class RtcService {
    private final RtcConfig rtcConfig;

    public RtcService(RtcConfig rtcConfig) {
        this.rtcConfig = rtcConfig;
    }

    public RtcConfig getRtcConfig() {
        return rtcConfig;
    }
}
