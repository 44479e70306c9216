// Stand-in for the RTC engine SDK, a device and server client that is not rebuilt here: no network
// and no audio. It keeps each value it is given in a public field, so a caller can see it, answers
// each setter with `result` (0 unless a caller sets another), and reports join and leave to the
// handler it was created with.
package com.ss.video.rtc.engine;

import android.content.Context;

import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * When joinChannel and leaveChannel are called, they call the handler at once, on the caller's
 * thread, before they return. joinChannel stores the token, room and uid first, so the handler's
 * onJoinChannelSuccess already sees them. leaveChannel clears roomId first, so the handler's
 * onLeaveChannel sees null. Each create call replaces current with a new engine, and destroy only
 * sets current to null. getSdkVersion returns a fixed string. No engine ever raises any other
 * event; only a caller can invoke the remaining handler methods directly.
 */
public class RtcEngine {
    public enum AudioPerfProfile { AUDIO_PERF_PROFILE_AUTO, AUDIO_PERF_PROFILE_LOW, AUDIO_PERF_PROFILE_MID, AUDIO_PERF_PROFILE_HIGH }

    public enum CHANNEL_PROFILE_TYPE { CHANNEL_PROFILE_GAME }

    public enum RtcMode { RTC_MODE_GENERAL, RTC_MODE_LOCAL_AUDIO }

    public enum CLIENT_ROLE_TYPE { CLIENT_ROLE_BROADCASTER, CLIENT_ROLE_AUDIENCE, CLIENT_ROLE_SILENT_AUDIENCE }

    public enum RangeAudioMode { RANGE_AUDIO_MODE_UNDEFINED, RANGE_AUDIO_MODE_TEAM, RANGE_AUDIO_MODE_WORLD }

    /** The engine that create made and destroy has not dropped yet. */
    public static RtcEngine current;
    public static String deviceId;

    public final String appId;
    public final IRtcEngineEventHandler handler;
    public int result;
    public boolean audioEnabled = true;
    public boolean videoEnabled = true;
    public boolean localAudioEnabled = true;
    public boolean localAudioMuted;
    public boolean allRemoteAudioMuted;
    public boolean defaultMuteAllRemote;
    public boolean speakerPhone;
    public boolean rangeAudioEnabled;
    public boolean qualityIndication;
    public int volumeIndicationInterval;
    public int volumeIndicationSmooth;
    public int recordingVolume = 100;
    public int playbackVolume = 100;
    public int minRange;
    public int maxRange;
    public int[] position;
    public String token;
    public String roomId;
    public String uid;
    public String teamId;
    public AudioPerfProfile perfProfile;
    public CHANNEL_PROFILE_TYPE channelProfile;
    public RtcMode rtcMode;
    public CLIENT_ROLE_TYPE clientRole;
    public RangeAudioMode sendMode;
    public RangeAudioMode recvMode;
    public final Map<String, Boolean> remoteMuted = new HashMap<>();
    public final Map<String, Integer> remoteVolume = new HashMap<>();

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        current = new RtcEngine(appId, handler);
        return current;
    }

    public static synchronized void destroy() {
        current = null;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static String getSdkVersion() {
        return "stub-1.0";
    }

    public int joinChannel(String token, String roomId, String extraInfo, String uid) {
        this.token = token;
        this.roomId = roomId;
        this.uid = uid;
        handler.onJoinChannelSuccess(roomId, uid, 0);
        return result;
    }

    public int leaveChannel() {
        roomId = null;
        handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        return result;
    }

    public int renewToken(String token) {
        this.token = token;
        return result;
    }

    public int disableVideo() {
        videoEnabled = false;
        return result;
    }

    public int enableAudio() {
        audioEnabled = true;
        return result;
    }

    public int disableAudio() {
        audioEnabled = false;
        return result;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return result;
    }

    public int muteLocalAudioStream(boolean mute) {
        localAudioMuted = mute;
        return result;
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        allRemoteAudioMuted = mute;
        return result;
    }

    public int muteRemoteAudioStream(String uid, boolean mute) {
        remoteMuted.put(uid, mute);
        return result;
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        defaultMuteAllRemote = mute;
        return result;
    }

    public int setDefaultAudioRouteToSpeakerPhone(boolean speaker) {
        speakerPhone = speaker;
        return result;
    }

    public int SetAudioPerfProfile(AudioPerfProfile profile) {
        perfProfile = profile;
        return result;
    }

    public int setChannelProfile(CHANNEL_PROFILE_TYPE profile) {
        channelProfile = profile;
        return result;
    }

    public int SetRtcMode(RtcMode mode) {
        rtcMode = mode;
        return result;
    }

    public int setClientRole(CLIENT_ROLE_TYPE role) {
        clientRole = role;
        return result;
    }

    public int SetTeamId(String teamId) {
        this.teamId = teamId;
        return result;
    }

    public int EnableRangeAudio(boolean enable) {
        rangeAudioEnabled = enable;
        return result;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        volumeIndicationInterval = interval;
        volumeIndicationSmooth = smooth;
        return result;
    }

    public int enableAudioQualityIndication(boolean enable) {
        qualityIndication = enable;
        return result;
    }

    public int AdjustRemoteAudioVolume(String uid, int volume) {
        remoteVolume.put(uid, volume);
        return result;
    }

    public int adjustRecordingSignalVolume(int volume) {
        recordingVolume = volume;
        return result;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        playbackVolume = volume;
        return result;
    }

    public int SetAudioSendMode(RangeAudioMode mode) {
        sendMode = mode;
        return result;
    }

    public int SetAudioRecvMode(RangeAudioMode mode) {
        recvMode = mode;
        return result;
    }

    public int UpdateAudioRecvRange(int minRange, int maxRange) {
        this.minRange = minRange;
        this.maxRange = maxRange;
        return result;
    }

    public int UpdateSelfPosition(int x, int y, int z) {
        position = new int[]{x, y, z};
        return result;
    }
}
