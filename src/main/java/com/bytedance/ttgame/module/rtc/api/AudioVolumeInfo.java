/*
 * An immutable pair of speaker uid and volume; toString gives uid:volume, the form the volume
 * printout shows.
 */
package com.bytedance.ttgame.module.rtc.api;

/**
 * One speaker's volume in a volume indication.
 */
public class AudioVolumeInfo {
    public final String uid;
    public final int volume;

    public AudioVolumeInfo(String uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }

    @Override
    public String toString() {
        return uid + ":" + volume;
    }
}
