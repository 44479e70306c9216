package com.bytedance.ttgame.module.voice.api;

/**
 * A voice message: its length and its id, which is the URL once it is uploaded.
 */
public class VoiceInfo {
    private final long durationMs;
    private final String voiceId;

    public VoiceInfo(long durationMs, String voiceId) {
        this.durationMs = durationMs;
        this.voiceId = voiceId;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getVoiceId() {
        return voiceId;
    }

    @Override
    public String toString() {
        return "VoiceInfo{durationMs=" + durationMs + ", voiceId=" + voiceId + "}";
    }
}
