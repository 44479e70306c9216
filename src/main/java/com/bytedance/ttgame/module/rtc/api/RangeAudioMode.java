package com.bytedance.ttgame.module.rtc.api;

/**
 * Who hears the local user, and whom the local user hears, in team mode.
 */
public enum RangeAudioMode {
    RANGE_AUDIO_MODE_UNDEFINED,
    RANGE_AUDIO_MODE_TEAM,
    RANGE_AUDIO_MODE_WORLD
}
