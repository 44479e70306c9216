/*
 * Declares one callback per engine event that is passed on, most of them keyed by a remote uid, so
 * a listener can follow who is in the room, each user's audio state, streams, token expiry and
 * connection loss. onError carries a code and a message, while onErrorAndLeaveRoom and
 * onLeaveChannel take no arguments.
 */
package gsdk.optional.voice;

import com.ss.video.rtc.engine.ByteStream;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

/**
 * What VoiceRtcEventHandler tells of the engine's events besides the game's callback.
 */
interface VoiceStateListener {
    void onJoin(String roomId, String uid);

    void onRejoin(String roomId, String uid);

    void onRemoteUserJoined(String uid, int elapsed);

    void onRemoteAudioMuted(String uid, boolean muted);

    void onRemoteAudioEnabled(String uid, boolean enabled);

    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);

    void onFirstRemoteAudio(String uid);

    void onUserOffline(String uid, int reason);

    void onStreamAdd(ByteStream stream);

    void onStreamRemove(ByteStream stream);

    void onMuteAllRemoteAudio(String uid, boolean muted);

    void onUserEnableAudio(String uid, boolean enable);

    void onUserEnableLocalAudio(String uid, boolean enable);

    void onConnectionLost();

    void onUserMuteAudio(String uid, boolean muted);

    void onRoomTokenExpire();

    void onWarning(int warningCode);

    void onError(int err, String msg);

    void onErrorAndLeaveRoom();

    void onLeaveChannel();
}
