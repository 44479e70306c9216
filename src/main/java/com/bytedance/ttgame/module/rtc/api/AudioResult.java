package com.bytedance.ttgame.module.rtc.api;

/**
 * A successful join: the room, the local user and the time it took.
 */
public class AudioResult {
    public final String channel;
    public final String uid;
    public final int elapsed;

    private AudioResult(String channel, String uid, int elapsed) {
        this.channel = channel;
        this.uid = uid;
        this.elapsed = elapsed;
    }

    public static AudioResult success(String channel, String uid, int elapsed) {
        return new AudioResult(channel, uid, elapsed);
    }

    @Override
    public String toString() {
        return "AudioResult{channel=" + channel + ", uid=" + uid + ", elapsed=" + elapsed + "}";
    }
}
