// Stand-in for the RTC engine SDK's event handler base class: the callbacks the voice module
// overrides, each with an empty body, and the event types they carry.
package com.ss.video.rtc.engine.handler;

import com.ss.video.rtc.engine.ByteStream;

import org.json.JSONObject;

/**
 * Each event type has only public fields and the default constructor, so a new instance has a null
 * uid and zero numbers until a caller fills them in. RtcStats has no fields here, so anything read
 * from the stats passed to onLeaveChannel or onRtcStats carries no data.
 */
public abstract class IRtcEngineEventHandler {
    public static class RtcStats {
    }

    public static class AudioVolumeInfo {
        public String uid;
        public int volume;
    }

    public static class RemoteAudioStats {
        public String uid;
        public int stallDuration;
        public int stallCount;
        public long concealedSamples;
        public long concealmentEvent;
        public int decDuration;
        public int decSampleRate;
    }

    public void onJoinChannelSuccess(String roomId, String uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String roomId, String uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onError(int errCode) {
    }

    public void onWarning(int warn) {
    }

    public void onInviteFailed(String roomId, String uid, int errCode) {
    }

    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
    }

    public void onApiCallExecuted(String api, int error) {
    }

    public void onAudioQuality(String uid, int quality, short delay, short lost) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onUserJoined(String uid, int elapsed) {
    }

    public void onUserOffline(String uid, int reason) {
    }

    public void onStreamAdd(ByteStream stream) {
    }

    public void onStreamRemove(ByteStream stream) {
    }

    public void onStreamRemove(String rid, String uid) {
    }

    public void onUserMuteAudio(String uid, boolean muted) {
    }

    public void onMuteAllRemoteAudio(String channel, boolean mute) {
    }

    public void onMuteAllRemoteVideo(String channel, boolean mute) {
    }

    public void onUserEnableAudio(String uid, boolean enabled) {
    }

    public void onUserEnableLocalAudio(String uid, boolean enabled) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionBanned() {
    }

    public void onStreamMessage(String uid, int streamId, byte[] data) {
    }

    public void onStreamMessageError(String uid, int id, int error, int size, int count) {
    }

    public void onMediaEngineLoadSuccess() {
    }

    public void onMediaEngineStartCallSuccess() {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onFirstLocalAudioFrame(int elapsed) {
    }

    public void onFirstRemoteAudioFrame(String uid, long elapsed) {
    }

    public void onActiveSpeaker(String uid) {
    }

    public void onLogReport(String tag, JSONObject json) {
    }

    public void uploadLogFinished(boolean result) {
    }

    public void onSubscribe(String uid, boolean success) {
    }

    public void onUnSubscribe(String uid, boolean isReconnect) {
    }

    public void onRemoteAudioStats(RemoteAudioStats audioStats) {
    }
}
