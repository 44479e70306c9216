/*
 * A fluent settings holder: the constructor takes the app id, and each setter returns this so
 * calls can chain, as in new RtcConfig(id).setVolumeIndication(500, 3). Fields left unset keep
 * Java defaults: client role 0, which counts as broadcaster, interval and smooth 0, and both flags
 * false.
 */
package com.bytedance.ttgame.module.rtc.api;

/**
 * The game's settings for the RTC engine, read when the engine is created.
 */
public class RtcConfig {
    private String rtcAppId;
    /** 2 is audience, 3 silent audience, anything else broadcaster. */
    private int clientRole;
    private int volumeIndicationInternal;
    private int volumeIndicationSmooth;
    private boolean qualityIndication;
    private boolean defaultMuteAllRemote;

    public RtcConfig(String rtcAppId) {
        this.rtcAppId = rtcAppId;
    }

    public String getRtcAppId() {
        return rtcAppId;
    }

    public int getClientRole() {
        return clientRole;
    }

    public RtcConfig setClientRole(int clientRole) {
        this.clientRole = clientRole;
        return this;
    }

    public int getVolumeIndicationInternal() {
        return volumeIndicationInternal;
    }

    public int getVolumeIndicationSmooth() {
        return volumeIndicationSmooth;
    }

    /**
     * Sets interval and smooth together, so neither can be set alone.
     */
    public RtcConfig setVolumeIndication(int interval, int smooth) {
        this.volumeIndicationInternal = interval;
        this.volumeIndicationSmooth = smooth;
        return this;
    }

    public boolean isQualityIndication() {
        return qualityIndication;
    }

    public RtcConfig setQualityIndication(boolean qualityIndication) {
        this.qualityIndication = qualityIndication;
        return this;
    }

    public boolean isDefaultMuteAllRemote() {
        return defaultMuteAllRemote;
    }

    public RtcConfig setDefaultMuteAllRemote(boolean defaultMuteAllRemote) {
        this.defaultMuteAllRemote = defaultMuteAllRemote;
        return this;
    }
}
