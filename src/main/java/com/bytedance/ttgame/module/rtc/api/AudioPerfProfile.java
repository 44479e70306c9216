package com.bytedance.ttgame.module.rtc.api;

/**
 * The engine's audio performance profile; none set means automatic.
 */
public enum AudioPerfProfile {
    AUDIO_PERF_PROFILE_LOW,
    AUDIO_PERF_PROFILE_MID,
    AUDIO_PERF_PROFILE_HIGH
}
