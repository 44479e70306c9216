/*
 * Receives RTC engine events and fans each one out to two consumers: the VoiceStateListener, which
 * gets room-level notices such as join, rejoin, token expiry and leaving, and the
 * VoiceCallbackDispatcher, which turns a subset of them into AudioCallback calls. Many overrides
 * only call the superclass, and several only log or only notify the listener, so which consumer
 * hears an event differs per method. onError sorts error codes into token expiry, errors that keep
 * the room, and everything else, with errorCodeName supplying the text sent along. The listener
 * may be null and is checked before each use, while the dispatcher must be non-null because it is
 * called directly.
 */
package gsdk.optional.voice;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.ss.video.rtc.engine.ByteStream;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import org.json.JSONObject;

class VoiceRtcEventHandler extends IRtcEngineEventHandler {

    private VoiceStateListener listener;
    private VoiceCallbackDispatcher dispatcher;

    VoiceRtcEventHandler(VoiceStateListener listener, VoiceCallbackDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    /**
     * Reports success to the dispatcher before telling the listener, so the AudioCallback learns
     * of the join first.
     */
    @Override
    public void onJoinChannelSuccess(String roomId, String uid, int elapsed) {
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: on join room success, uid :" + uid);
        dispatcher.reportJoinSuccess(roomId, uid, elapsed);
        if (listener != null) {
            listener.onJoin(roomId, uid);
        }
    }

    @Override
    public void onError(int errCode) {
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: ocur error, errorCode : " + errCode);
        // Three outcomes. -1000 goes only to the listener as token expiry, with nothing sent to
        // the dispatcher. The four listed codes reach both listener.onError and the dispatcher,
        // and no leave is requested. Any other code is reported to the dispatcher, and then the
        // listener is asked to leave the room.
        switch (errCode) {
            case -1000:
                VoiceLogger.info("{gsdk_voice}", "RtcVoice: token is expire, it is need to request token again.");
                if (listener != null) {
                    listener.onRoomTokenExpire();
                }
                break;
            case -1002:
            case -1003:
            case -1022:
            // 1023 is positive as it stands, matching the case in errorCodeName that names it
            // NO_MODIFY_PERMISSION.
            case 1023:
                String msg = errorCodeName(errCode);
                if (listener != null) {
                    listener.onError(errCode, msg);
                }
                dispatcher.reportError(errCode, msg);
                break;
            default:
                // For example, -1050 lands here, is reported with the name NO_NETWORK and triggers
                // onErrorAndLeaveRoom; a code absent from errorCodeName, such as -1, is reported
                // as UNKOWN.
                VoiceLogger.info("{gsdk_voice}", "RtcVoice: error ELSE, errorCode : " + errCode);
                dispatcher.reportError(errCode, errorCodeName(errCode));
                if (listener != null) {
                    listener.onErrorAndLeaveRoom();
                }
                break;
        }
    }

    /**
     * Maps an engine code to a fixed name for reporting; any code without a case keeps the default
     * UNKOWN, which is returned as is.
     */
    private String errorCodeName(int errorCode) {
        String errString = "UNKOWN";
        switch (errorCode) {
            case -1000:
                errString = "INVALID_TOKEN";
                break;
            case -1001:
                errString = "JOIN_ROOM_ERROR";
                break;
            case -1002:
                errString = "NO_PUBLISH_PERMISSION";
                break;
            case -1003:
                errString = "NO_SUBSCRIBE_PERMISSION";
                break;
            case -1004:
                errString = "DUPLICATE_LOGIN";
                break;
            case -1005:
                errString = "GET_ROOM_INVALID_RESPONSE";
                break;
            case -1006:
                errString = "USER_CHANNEL_ID";
                break;
            case -1010:
                errString = "INVALID_SDP";
                break;
            case -1021:
                errString = "START_CALL";
                break;
            case -1020:
                errString = "ADM_INIT_FAILE";
                break;
            case -1022:
                errString = "NO_RECORD_VOICE_PERMISSION";
                break;
            case 1023:
                errString = "NO_MODIFY_PERMISSION";
                break;
            case -1050:
                errString = "NO_NETWORK";
                break;
            case -5002:
                errString = "NO_RECORD_AUDIO_PERMISSION";
                break;
        }

        return errString;
    }

    @Override
    public void onInviteFailed(String roomId, String uid, int errCode) {
        super.onInviteFailed(roomId, uid, errCode);
    }

    /**
     * Quality values pass unchanged to the dispatcher only; the listener is not told.
     */
    @Override
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
        super.onNetworkQuality(uid, txQuality, rxQuality);
        dispatcher.reportNetworkQuality(uid, txQuality, rxQuality);
    }

    /**
     * Rejoining reports through the same reportJoinSuccess path as a first join, so the
     * AudioCallback gets onSuccess both times, while the listener can tell them apart through
     * onRejoin versus onJoin.
     */
    @Override
    public void onRejoinChannelSuccess(String roomId, String uid, int elapsed) {
        super.onRejoinChannelSuccess(roomId, uid, elapsed);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: rejoin room success, roomid: %s, uid: %s",  roomId, uid);
        dispatcher.reportJoinSuccess(roomId, uid, elapsed);
        if (listener != null) {
            listener.onRejoin(roomId, uid);
        }
    }

    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onWarning, warn : " + warn);
        if (listener != null) {
            listener.onWarning(warn);
        }
        // -5002 is the only warning escalated to the AudioCallback, sent as an error named
        // NO_RECORD_AUDIO_PERMISSION; all other warnings reach just the listener.
        if (warn == -5002) {
            dispatcher.reportError(warn, errorCodeName(warn));
        }
    }

    @Override
    public void onApiCallExecuted(String api, int error) {
        super.onApiCallExecuted(api, error);
    }

    @Override
    public void onAudioQuality(String uid, int quality, short delay, short lost) {
        super.onAudioQuality(uid, quality, delay, lost);
    }

    /**
     * Leaving the room is reported to the listener only; the dispatcher's leaveChannel is not
     * called here.
     */
    @Override
    public void onLeaveChannel(RtcStats stats) {
        super.onLeaveChannel(stats);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: on leave room.");
        if (listener != null) {
            listener.onLeaveChannel();
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        super.onRtcStats(stats);
    }

    /**
     * A null speaker array is dropped. Otherwise each entry is copied into an AudioVolumeSample,
     * keeping null slots at their index, and the dispatcher then converts these samples again into
     * the callback's volume type.
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        super.onAudioVolumeIndication(speakers, totalVolume);
        if (speakers == null) {
            return;
        }
        AudioVolumeSample[] value = new AudioVolumeSample[speakers.length];
        for (int i = 0; i < speakers.length; i++) {
            AudioVolumeInfo info = speakers[i];
            if (info != null) {
                value[i] = new AudioVolumeSample(info.uid, info.volume);
            }
        }
        dispatcher.reportVolume(value, totalVolume);
    }

    @Override
    public void onLastmileQuality(int quality) {
        super.onLastmileQuality(quality);
    }

    /**
     * The dispatcher reports the user as joined and muted; the mute is lifted later when
     * onStreamAdd calls unmuteUser for that user.
     */
    @Override
    public void onUserJoined(String uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserJoined, uid:%s.", uid);
        dispatcher.reportUserJoined(uid, elapsed);
        if (listener != null) {
            listener.onRemoteUserJoined(uid, elapsed);
        }
    }

    /**
     * Offline notices reach the listener before the dispatcher, the reverse of the order in
     * onError's default branch.
     */
    @Override
    public void onUserOffline(String uid, int reason) {
        super.onUserOffline(uid, reason);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserOffline, uid:%s, reason : %d .", uid, reason);
        if (listener != null) {
            listener.onUserOffline(uid, reason);
        }
        dispatcher.reportUserOffline(uid, reason);
    }

    /**
     * Adding a stream unmutes its owner and removing it mutes them again, so the AudioCallback's
     * mute state follows whether a stream exists. stream must not be null, as its userId is read
     * directly.
     */
    @Override
    public void onStreamAdd(ByteStream stream) {
        super.onStreamAdd(stream);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onStreamAdd, stream%s.", stream);
        if (listener != null) {
            listener.onStreamAdd(stream);
        }
        dispatcher.unmuteUser(stream.userId);
    }

    @Override
    public void onStreamRemove(ByteStream stream) {
        super.onStreamRemove(stream);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onStreamRemove, stream:%s.", stream);
        if (listener != null) {
            listener.onStreamRemove(stream);
        }
        dispatcher.muteUser(stream.userId);
    }

    /**
     * Mute changes from the engine go only to the listener; the AudioCallback's onUserMuteAudio is
     * driven instead by stream add, stream remove and user join.
     */
    @Override
    public void onUserMuteAudio(String uid, boolean muted) {
        super.onUserMuteAudio(uid, muted);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserMuteAudio, uid:%s, muted:%s.", uid, muted);
        if (listener != null) {
            listener.onUserMuteAudio(uid, muted);
        }
    }

    /**
     * Unlike per-user mutes, this one is sent to both the listener and the dispatcher, with the
     * channel passed where the dispatcher's parameter is named uid.
     */
    @Override
    public void onMuteAllRemoteAudio(String channel, boolean mute) {
        super.onMuteAllRemoteAudio(channel, mute);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onMuteAllRemoteAudio, uid:%s, muted:%s.", channel, mute);
        if (listener != null) {
            listener.onMuteAllRemoteAudio(channel, mute);
        }
        dispatcher.muteAllRemote(channel, mute);
    }
    @Override
    public void onMuteAllRemoteVideo(String channel, boolean mute) {
    }

    @Override
    public void onUserEnableAudio(String uid, boolean enabled) {
        super.onUserEnableAudio(uid, enabled);
        if (listener != null) {
            listener.onUserEnableAudio(uid, enabled);
        }
    }

    @Override
    public void onUserEnableLocalAudio(String uid, boolean enabled) {
        super.onUserEnableLocalAudio(uid, enabled);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onUserEnableLocalAudio, uid :%s, enabled:%s.", uid, enabled);
        if (listener != null) {
            listener.onUserEnableLocalAudio(uid, enabled);
        }
    }

    /**
     * Connection loss goes to the listener first and then to the dispatcher as onConnectionLost.
     */
    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: onConnectionLost");
        if (listener != null) {
            listener.onConnectionLost();
        }
        dispatcher.reportConnectionLost();
    }

    @Override
    public void onConnectionInterrupted() {
        super.onConnectionInterrupted();
    }

    @Override
    public void onConnectionBanned() {
        super.onConnectionBanned();
    }

    @Override
    public void onStreamMessage(String uid, int streamId, byte[] data) {
        super.onStreamMessage(uid, streamId, data);
    }

    @Override
    public void onStreamRemove(String rid, String uid) {
        super.onStreamRemove(rid, uid);
        VoiceLogger.debug("{gsdk_voice}", "RtcVoice: onStreamRemove, uid:%s", rid);
    }

    @Override
    public void onStreamMessageError(String uid, int id, int error, int size, int count) {
        super.onStreamMessageError(uid, id, error, size, count);
    }

    @Override
    public void onMediaEngineLoadSuccess() {
        super.onMediaEngineLoadSuccess();
    }

    @Override
    public void onMediaEngineStartCallSuccess() {
        super.onMediaEngineStartCallSuccess();
        VoiceLogger.debug("{gsdk_voice}", "RtcVoice: onMediaEngineStartCallSuccess");
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        super.onAudioRouteChanged(routing);
        VoiceLogger.debug("{gsdk_voice}", "RtcVoice: onAudioRouteChanged, routing:%d.", routing);
    }

    @Override
    public void onFirstLocalAudioFrame(int elapsed) {
        super.onFirstLocalAudioFrame(elapsed);
    }

    /**
     * Only the uid of the first remote audio frame reaches the listener; the elapsed time is not
     * passed on.
     */
    @Override
    public void onFirstRemoteAudioFrame(String uid, long elapsed) {
        super.onFirstRemoteAudioFrame(uid, elapsed);
        if (listener != null) {
            listener.onFirstRemoteAudio(uid);
        }
    }

    @Override
    public void onActiveSpeaker(String uid) {
        super.onActiveSpeaker(uid);
    }

    /**
     * A null json ends the call. Otherwise the tag and json are handed to the monitor log service,
     * which is fetched from the module manager on every call.
     */
    @Override
    public void onLogReport(String tag, JSONObject json) {
        super.onLogReport(tag, json);
        if (json == null) {
            return;
        }

        ISdkMonitorLogService sdkMonitorLogService = ModuleManager
                .INSTANCE.getService(ISdkMonitorLogService.class);
        sdkMonitorLogService.monitorCommonLog(tag, json);
    }

    @Override
    public void uploadLogFinished(boolean result) {
        super.uploadLogFinished(result);
    }

    /**
     * The subscribe result is passed on as whether remote audio is enabled for that user.
     */
    @Override
    public void onSubscribe(String uid, boolean success) {
        super.onSubscribe(uid, success);
        if (listener != null) {
            listener.onRemoteAudioEnabled(uid, success);
        }
    }

    @Override
    public void onUnSubscribe(String uid, boolean isReconnect) {
        super.onUnSubscribe(uid, isReconnect);
        VoiceLogger.info("{gsdk_voice}", "[onUnSubscribe] uid: %s, isReconnect: %s", uid, isReconnect);
        if (listener != null) {
            listener.onRemoteAudioMuted(uid, isReconnect);
        }
    }

    /**
     * Null stats are ignored without calling the superclass. Otherwise the uid and stall figures
     * are logged and the whole object is handed to the listener.
     */
    @Override
    public void onRemoteAudioStats(RemoteAudioStats audioStats) {
        if (audioStats == null) {
            return;
        }
        VoiceLogger.info("{gsdk_voice}", "[onRemoteAudioStats] uid: %s, stallDuration: %s, stallCount: %s",
                audioStats.uid, audioStats.stallDuration, audioStats.stallCount);
        if (listener != null) {
            listener.onRemoteAudioStats(audioStats);
        }
    }
}
