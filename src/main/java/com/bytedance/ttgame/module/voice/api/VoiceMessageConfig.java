package com.bytedance.ttgame.module.voice.api;

/**
 * The game's settings for voice messages.
 */
public class VoiceMessageConfig {
    private String voiceStorePath;
    private String voiceServerUrl;
    private IPlayVoiceListener playVoiceListener;
    private IRecordVoiceListener recordVoiceListener;
    /** 0 plays through the speaker, 1 through the earpiece. */
    private int playMode;

    public String getVoiceStorePath() {
        return voiceStorePath;
    }

    /** The folder for recordings and downloads; empty for one under java.io.tmpdir. */
    public VoiceMessageConfig setVoiceStorePath(String voiceStorePath) {
        this.voiceStorePath = voiceStorePath;
        return this;
    }

    public String getVoiceServerUrl() {
        return voiceServerUrl;
    }

    /** The voice server's address, such as http://host:port, which uploads go to. */
    public VoiceMessageConfig setVoiceServerUrl(String voiceServerUrl) {
        this.voiceServerUrl = voiceServerUrl;
        return this;
    }

    public IPlayVoiceListener getPlayVoiceListener() {
        return playVoiceListener;
    }

    public VoiceMessageConfig setPlayVoiceListener(IPlayVoiceListener playVoiceListener) {
        this.playVoiceListener = playVoiceListener;
        return this;
    }

    public IRecordVoiceListener getRecordVoiceListener() {
        return recordVoiceListener;
    }

    public VoiceMessageConfig setRecordVoiceListener(IRecordVoiceListener recordVoiceListener) {
        this.recordVoiceListener = recordVoiceListener;
        return this;
    }

    public int getPlayMode() {
        return playMode;
    }

    public VoiceMessageConfig setPlayMode(int playMode) {
        this.playMode = playMode;
        return this;
    }
}
