package com.bytedance.ttgame.module.rtc.api;

/**
 * The game's listener for a voice room. Calls arrive on the main thread.
 */
public interface AudioCallback {
    void onSuccess(AudioResult result);

    void onError(int code, String message);

    void onUserJoined(String uid, int elapsed);

    void onUserOffline(String uid, int reason);

    void onUserMuteAudio(String uid, boolean muted);

    void onMuteAllRemoteAudio(String channel, boolean muted);

    void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume);

    void onNetworkQuality(String uid, int txQuality, int rxQuality);

    void onConnectionLost();

    void onLeaveChannel();
}
