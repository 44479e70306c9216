/*
 * Runs voice chat on an RtcEngine and ties it to the host activity. joinRoom makes a fresh token,
 * attaches a lifecycle listener that holds it, and calls performJoinRoom, which builds the engine
 * through initRtcEngine and joins the channel. teamId, rangeAudioEnabled and audioPerfProfile are
 * stored only while no engine exists, so they must be set before joinRoom. Mute and range calls
 * need the engine and return -1 without it. The mute state they record lets onResume restore what
 * onPause muted. Engine events arrive through the VoiceStateListener methods and are mostly passed
 * to the RtcEventReporter, and leaveRoom resets the state and destroys the engine.
 */
package gsdk.optional.voice;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.rtc.RtcService;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.AudioPerfProfile;
import com.bytedance.ttgame.module.rtc.api.RangeAudioMode;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;
import com.ss.video.rtc.engine.ByteStream;
import com.ss.video.rtc.engine.RtcEngine;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RtcVoice implements VoiceStateListener {
    /**
     * Maps activity lifecycle to engine audio: start enables audio, resume restores saved mutes
     * and takes audio focus, pause mutes everything and drops focus, stop disables audio, and
     * destroy leaves the room. Only pause, stop and destroy check the token, so a listener from an
     * earlier join cannot mute or tear down the current room.
     */
    class ActivityLifecycleListener implements LifecycleFragment.Listener {
        /**
         * Value of lastToken when this listener was made; it is a UUID string, so it is never
         * null.
         */
        private String token;

        public ActivityLifecycleListener(String token) {
            this.token = token;
        }

        @Override
        public void onStart(Activity activity) {
            VoiceLogger.info("{gsdk_voice}", "RtcVoice: fragment onStart, rtc enableAudio.");
            logger.reportSdkCallback("onStart", "engine:" + rtcEngine);
            if (rtcEngine != null) {
                rtcEngine.enableAudio();
            }
        }

        @Override
        public void onResume(Activity activity) {
            // Read into a local once, so the null check and the calls that follow use the same
            // engine reference.
            RtcEngine engine = rtcEngine;
            logger.reportSdkCallback("onResume", "engine:" + engine);
            if (engine != null) {
                VoiceLogger.info("{gsdk_voice}",
                        "RtcVoice: Fragment onResume, mDisableMicrophone=%s, mMuteAllUids=%s, mMuteUids=%s",
                        microphoneDisabled, allUsersMuted, mutedUids.toString());
                engine.muteLocalAudioStream(microphoneDisabled);
                // Outside team mode, the value recorded by muteAllUsers is restored. In team mode
                // allUsersMuted is ignored, and remote audio stays muted only while no receive
                // mode has been set.
                if (TextUtils.isEmpty(teamId)) {
                    engine.muteAllRemoteAudioStreams(allUsersMuted);
                } else {
                    engine.muteAllRemoteAudioStreams(audioReceiveMode == RangeAudioMode.RANGE_AUDIO_MODE_UNDEFINED);
                }
                // Runs after the blanket call, so users muted through muteUser stay muted after a
                // resume. Only mutes are applied here, and users that were unmuted keep the state
                // the blanket call gave them.
                for (String uid : mutedUids) {
                    engine.muteRemoteAudioStream(uid, true);
                }
            }
            // Focus is requested on every resume and released in onPause, so it is held only while
            // the activity is in the foreground.
            requestAudioFocus(activity);
        }

        @Override
        public void onPause(Activity activity) {
            logger.reportSdkCallback("onPause", "token equals:" + token.equals(lastToken)
                    + " engine:" + rtcEngine);
            // lastToken is null after leaveRoom, and equals then returns false. So once the room
            // is left, pause callbacks from any listener are ignored.
            if (!token.equals(lastToken)) {
                VoiceLogger.warn("{gsdk_voice}", "RtcVoice: ignore onPause, because mToken isn't lastest token.");
                return;
            }

            RtcEngine engine = rtcEngine;
            if (engine != null) {
                VoiceLogger.info("{gsdk_voice}",
                        "RtcVoice: fragment onPause, rtc muteLocalStream and muteAllRemoteStream.");
                // These mutes do not change microphoneDisabled or allUsersMuted, so onResume can
                // put back the user's own settings.
                engine.muteLocalAudioStream(true);
                engine.muteAllRemoteAudioStreams(true);
            }
            abandonAudioFocus(activity);
        }

        @Override
        public void onStop(Activity activity) {
            logger.reportSdkCallback("onStop", "token equals:" + token.equals(lastToken)
                    + " engine:" + rtcEngine);
            if (!token.equals(lastToken)) {
                VoiceLogger.warn("{gsdk_voice}", "RtcVoice: ignore onStop, because mToken isn't lastest token.");
                return;
            }
            VoiceLogger.error("{gsdk_voice}", "RtcVoice: fragment onStop, rtc disableAudio.");
            if (rtcEngine != null) {
                rtcEngine.disableAudio();
            }
        }

        @Override
        public void onDestroy(Activity activity) {
            logger.reportSdkCallback("onDestroy", "token equals:" + token.equals(lastToken)
                    + " engine:" + rtcEngine);
            if (!token.equals(lastToken)) {
                return;
            }
            VoiceLogger.error("{gsdk_voice}", "RtcVoice: fragment onDestory, perform to leaveRoom.");
            // leaveRoom clears lastToken first, so later callbacks from this listener become
            // no-ops.
            leaveRoom();
        }


        private void abandonAudioFocus(Context context) {
            // The same application AudioManager as requestAudioFocus, so the focus client matches.
            AudioManager am = (AudioManager) context.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (am == null) {
                return;
            }

            // AudioFocusRequest exists only from API 26 (O), so older devices use the older
            // listener-based call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                am.abandonAudioFocus(null);
            } else {
                AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .build();
                am.abandonAudioFocusRequest(audioFocusRequest);
            }
        }

        private void requestAudioFocus(Context context) {
            AudioManager am = (AudioManager) context.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (am == null) {
                return;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Requests long-term gain focus on the music stream. On API 26 and later, the same
                // gain is expressed through an AudioFocusRequest.
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } else {
                AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .build();
                am.requestAudioFocus(audioFocusRequest);
            }
        }
    }

    /**
     * A fresh UUID is stored here on every joinRoom not refused with -3, and becomes null in
     * leaveRoom. Each lifecycle listener keeps the value current at its creation, so onPause,
     * onStop and onDestroy from an older listener are ignored. Null also marks "not in a room" for
     * leaveRoom.
     */
    private volatile String lastToken;
    /**
     * Host activity of the current room. It is used to detach the lifecycle fragment and to run
     * leaveRoom on the UI thread after a fatal engine error, and it is cleared in leaveRoom.
     */
    private Activity activity;
    /**
     * Dispatcher from the last joinRoom that got past the already-in-room check. leaveRoom does
     * not clear it, so a later leaveRoom with no room still reports leaveChannel to it.
     */
    private VoiceCallbackDispatcher callbackHandler;
    /**
     * Created together with each engine and cleared when the engine reports onLeaveChannel.
     */
    private VoiceRtcEventHandler engineEventHandler;

    private RtcService rtcService;
    /**
     * Gives other code the same reporter this class uses to log API calls and engine callbacks.
     */
    public RtcEventReporter getLogger() {
        return logger;
    }

    private RtcEventReporter logger;

    /**
     * Non-null exactly while an engine exists. This is the gate that separates settings accepted
     * only before joining from calls that need a live engine.
     */
    private RtcEngine rtcEngine;
    /**
     * Read only when joining. A null value or any other value falls back to the engine's AUTO
     * profile.
     */
    private AudioPerfProfile audioPerfProfile;

    /**
     * When non-empty, the engine is built in local-audio (range) mode with this team instead of
     * general mode with a client role.
     */
    private String teamId;
    /**
     * Applied only in the team branch of initRtcEngine. It defaults to true.
     */
    private boolean rangeAudioEnabled = true;
    private boolean microphoneDisabled;
    private boolean allUsersMuted;
    /**
     * Set by setAudioReceiveMode. In team mode, onResume keeps all remote audio muted while this
     * is still UNDEFINED.
     */
    private RangeAudioMode audioReceiveMode = RangeAudioMode.RANGE_AUDIO_MODE_UNDEFINED;
    private Set<String> mutedUids = new HashSet<>();
    /**
     * Set by engine warning -5003 and cleared only in leaveRoom. While it is true, unmuting the
     * microphone and switching to team or world send mode first call enableLocalAudio(true).
     */
    private volatile boolean recordingFailed;


    /**
     * The service must provide an RtcConfig, because its app id is used for the reporter here and
     * again when the engine is created.
     */
    public RtcVoice(RtcService rtcService) {
        this.rtcService = rtcService;
        logger = new RtcEventReporter(rtcService.getRtcConfig().getRtcAppId());
    }

    public void joinRoom(Activity activity, String roomId, String uid, String token,
                         AudioCallback callback) {
        // The -3 error goes to the callback passed in this call. The token, activity and dispatcher
        // of the room already joined stay, so its listener still follows the activity.
        VoiceCallbackDispatcher dispatcher = new VoiceCallbackDispatcher(callback);
        // An existing engine means a room is already joined, so the call is refused. Nothing else
        // changes, not even the stored token or dispatcher.
        if (rtcEngine != null) {
            VoiceLogger.info("{gsdk_voice}", "RtcVoice: rtcEngine isn't null.");
            dispatcher.reportError(-3, "you are already in room.");
            return;
        }
        // The token and fragment are set up before performJoinRoom checks the ids. With an empty
        // roomId or uid, no engine is made and the callback hears nothing, yet lastToken is set,
        // so leaveRoom will still detach the fragment.
        lastToken = UUID.randomUUID().toString();
        this.activity = activity;
        this.callbackHandler = dispatcher;

        // The listener captures the token just generated, which makes it the only listener whose
        // pause, stop and destroy are honoured.
        LifecycleFragmentHelper.attach(activity, new ActivityLifecycleListener(lastToken));
        logger.joinChannel(roomId, uid, token);
        performJoinRoom(roomId, uid, token);
    }

    public int renewToken(String token) {
        // The token is reported only as "***" or null, never in clear.
        logger.reportSdkApiCall("renewToken", "token:" + (token == null ? null : "***") + " engine:" + rtcEngine);
        return rtcEngine != null ? rtcEngine.renewToken(token) : -1;
    }

    private void performJoinRoom(String roomId, String uid, String token) {
        // Returns without reporting to the callback. A later joinRoom is then accepted, because no
        // engine was created.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(uid)) {
            VoiceLogger.error("{gsdk_voice}", "RtcVoice: perfrom join room, but roomId == null || uid = null.");
            return;
        }
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: perform join room.");
        logger.reportSdkApiCall("performJoinRoom", "room_id:" + roomId + " uid:" + uid + " token:"
                + (token == null ? null : "***"));
        // Uses the activity stored by joinRoom. initRtcEngine creates the engine with its
        // application context, so the engine does not hold the activity.
        initRtcEngine(activity);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: setAudioPerfProfile success,AudioPerfProfile value %s", audioPerfProfile);
        // Maps the module's profile enum to the engine's enum. For example, MID becomes
        // AUDIO_PERF_PROFILE_MID, and null becomes AUTO.
        if (audioPerfProfile == AudioPerfProfile.AUDIO_PERF_PROFILE_LOW) {
            rtcEngine.SetAudioPerfProfile(RtcEngine.AudioPerfProfile.AUDIO_PERF_PROFILE_LOW);
        } else if (audioPerfProfile == AudioPerfProfile.AUDIO_PERF_PROFILE_MID) {
            rtcEngine.SetAudioPerfProfile(RtcEngine.AudioPerfProfile.AUDIO_PERF_PROFILE_MID);
        } else if (audioPerfProfile == AudioPerfProfile.AUDIO_PERF_PROFILE_HIGH) {
            rtcEngine.SetAudioPerfProfile(RtcEngine.AudioPerfProfile.AUDIO_PERF_PROFILE_HIGH);
        } else {
            rtcEngine.SetAudioPerfProfile(RtcEngine.AudioPerfProfile.AUDIO_PERF_PROFILE_AUTO);
        }

        rtcEngine.joinChannel(token, roomId, null, uid);
    }

    /**
     * Create and configure the RtcEngine if it is null.
     *
     * @param context include Application and Activity Context.
     */
    private void initRtcEngine(Context context) {
        // Returns early when an engine already exists, so any configuration below runs only once
        // per engine.
        if (rtcEngine != null) {
            VoiceLogger.info("{gsdk_voice}", "RtcVoice: init RtcEngine, rtcEngine isn't null.");
            return;
        }

        logger.reportSdkApiCall("initRtcEngineIfNull", "context:" + context);
        // The event handler is made first, because RtcEngine.create takes it. It is given this
        // instance and the current dispatcher.
        engineEventHandler = new VoiceRtcEventHandler(this, callbackHandler);
        VoiceLogger.info("{gsdk_voice}", "RtcVoice: RtcEngine create");
        RtcConfig rtcConfig = rtcService.getRtcConfig();
        rtcEngine = RtcEngine.create(context.getApplicationContext(), rtcConfig.getRtcAppId(), engineEventHandler);
        // 语音模式禁用视频
        rtcEngine.disableVideo();

        // Device id is set on the RtcEngine class from the main internal service. Here it is set
        // after create and before the channel is joined.
        RtcEngine.setDeviceId(ModuleManager.INSTANCE.getService(IMainInternalService.class).getDeviceId());
        // set profile
        rtcEngine.setChannelProfile(RtcEngine.CHANNEL_PROFILE_TYPE.CHANNEL_PROFILE_GAME);
        // With no team, general mode uses the client role from config. In team mode no role is
        // set, and range audio follows rangeAudioEnabled.
        if (TextUtils.isEmpty(teamId)) {
            rtcEngine.SetRtcMode(RtcEngine.RtcMode.RTC_MODE_GENERAL);
            rtcEngine.setClientRole(convertClientRole(rtcConfig.getClientRole()));
        } else {
            rtcEngine.SetRtcMode(RtcEngine.RtcMode.RTC_MODE_LOCAL_AUDIO);
            rtcEngine.SetTeamId(teamId);
            rtcEngine.EnableRangeAudio(rangeAudioEnabled);
            VoiceLogger.info("{gsdk_voice}", "RtcVoice: EnableRangeAudio has executed.");
        }

        // enable volume indication
        rtcEngine.enableAudioVolumeIndication(rtcConfig.getVolumeIndicationInternal(),
                rtcConfig.getVolumeIndicationSmooth());
        // enable audio quality
        rtcEngine.enableAudioQualityIndication(rtcConfig.isQualityIndication());

        // enable spk when join room
        rtcEngine.setDefaultMuteAllRemoteAudioStreams(rtcConfig.isDefaultMuteAllRemote());
        // Routes audio to the speakerphone by default. Remote audio starts muted or not according
        // to isDefaultMuteAllRemote from config.
        rtcEngine.setDefaultAudioRouteToSpeakerPhone(true);
    }

    /**
     * Maps config or caller role codes: 2 gives audience and 3 gives silent audience. Any other
     * value, such as 0 or 1, gives broadcaster.
     */
    private RtcEngine.CLIENT_ROLE_TYPE convertClientRole(int clientRole) {
        switch (clientRole) {
            case 2:
                return RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_AUDIENCE;
            case 3:
                return RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_SILENT_AUDIENCE;
            default:
                return RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_BROADCASTER;
        }
    }

    /**
     * Call this method to disconnect from the Vendor RTC
     */
    private void releaseRtcEngine() {
        // Leaves the channel before the static destroy. Setting the field to null then returns
        // every engine-gated method to its -1 path and reopens the pre-join setters.
        if (rtcEngine != null) {
            VoiceLogger.info("{gsdk_voice}", "RtcVoice: leaveChannel and destroy RtcEngine.");
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }

    public int setClientRole(int clientRole) {
        logger.reportSdkApiCall("setClientRole", "clientRole:" + clientRole + " engine:" + rtcEngine);
        return rtcEngine != null ? rtcEngine.setClientRole(convertClientRole(clientRole)) : -1;
    }

    /**
     * State is saved only when the engine call returns 0, so onResume restores the last value the
     * engine accepted.
     */
    public int setMicrophoneDisabled(boolean disable) {
        logger.reportSdkApiCall("disableMicrophone", "disable:" + disable + " engine:" + rtcEngine);
        if (rtcEngine == null) {
           return -1;
        }

        // 录音曾经启动失败时，重新开启麦克风前需要先enableLocalAudio
        if (!disable && recordingFailed) {
            VoiceLogger.warn("{gsdk_voice}", "need enable local audio, becase of enable micophone and recording failed once.");
            // recordingFailed stays true until leaveRoom, so every unmute after a failure repeats
            // this call.
            rtcEngine.enableLocalAudio(true);
        }

        if (rtcEngine.muteLocalAudioStream(disable) == 0) {
            microphoneDisabled = disable;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * This gate is the reverse of the mute calls: the value is stored, and 0 returned, only before
     * an engine exists. Once joined, the call returns -1 and nothing changes.
     */
    public int setRangeAudioEnabled(boolean enable) {
        logger.reportSdkApiCall("enableRangeAudio", "enable:" + enable + " engine:" + rtcEngine);
        if (rtcEngine == null) {
            rangeAudioEnabled = enable;
            return 0;
        } else {
            return -1;
        }
    }

    public int muteAllUsers(boolean mute) {
        logger.reportSdkApiCall("muteAllUsers", "mute:" + mute + " engine:" + rtcEngine);
        if (rtcEngine == null) {
            return -1;
        }

        // allUsersMuted is saved only on success. Outside team mode, onResume reapplies it.
        if (rtcEngine.muteAllRemoteAudioStreams(mute) == 0) {
            allUsersMuted = mute;
            return 0;
        } else {
            return -1;
        }
    }

    public int muteUser(String uid, boolean mute) {
        logger.reportSdkApiCall("muteUser", "uid:" + uid + " mute:" + mute + " engine:" + rtcEngine);
        if (rtcEngine == null) {
            return -1;
        }

        // The set tracks confirmed mutes only. Muting the same uid twice leaves one entry, and
        // unmuting removes it, so onResume skips that uid.
        if (rtcEngine.muteRemoteAudioStream(uid, mute) == 0) {
            if (mute) {
                mutedUids.add(uid);
            } else {
                mutedUids.remove(uid);
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * A non-null lastToken means a joinRoom has run and the room has not yet been left. The else
     * branch handles a repeated call, or one made before any join.
     */
    public void leaveRoom() {
        logger.reportSdkApiCall("leaveRoom", "lastToken:" + lastToken);
        if (lastToken != null) {
            // Cleared first, so the lifecycle listener ignores its later callbacks and a
            // re-entrant call takes the else branch. Each field is reset so the next join starts
            // unmuted, with no team and no recording failure.
            lastToken = null;
            VoiceLogger.info("{gsdk_voice}", "RtcVoice: perfrom leave room.");
            microphoneDisabled = false;
            allUsersMuted = false;
            audioReceiveMode = RangeAudioMode.RANGE_AUDIO_MODE_UNDEFINED;
            mutedUids.clear();
            releaseRtcEngine();
            teamId = null;
            recordingFailed = false;

            // Detached while the activity reference is still held, and only then cleared.
            LifecycleFragmentHelper.detach(activity);
            activity = null;
        } else {
            if (callbackHandler == null) {
                VoiceLogger.info("{gsdk_voice}",
                        "RtcVoice: rtcEngine has been released.( joinRoom has not been invoked )");
            } else {
                VoiceLogger.info("{gsdk_voice}", "RtcVoice: rtcEngine has been released.");
                // No engine to release, so the last dispatcher is told the channel was left
                // directly.
                callbackHandler.leaveChannel();
            }
        }
    }

    @Override
    public void onJoin(String roomId, String uid) {
        logger.reportJoinSuccess(roomId, uid, "join");
    }

    @Override
    public void onRejoin(String roomId, String uid) {
        logger.reportJoinSuccess(roomId, uid, "rejoin");
    }

    @Override
    public void onRemoteUserJoined(String uid, int elapsed) {
        logger.reportRemoteUserJoined(uid);
    }

    @Override
    public void onRemoteAudioMuted(String uid, boolean muted) {
        logger.reportRemoteUserUnsubscribe(uid, muted);
    }

    @Override
    public void onRemoteAudioEnabled(String uid, boolean enabled) {
        logger.reportRemoteUserSubscribe(uid, enabled);
    }

    @Override
    public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
        logger.reportRemoteAudioFrozen(stats);
    }

    @Override
    public void onFirstRemoteAudio(String uid) {
        logger.reportFirstRemoteAudio(uid);
    }

    @Override
    public void onUserOffline(String uid, int reason) {
        logger.reportSdkCallback("onUserOffline", "uid:" + uid + " reason:" + reason);
    }

    @Override
    public void onStreamAdd(ByteStream stream) {
        logger.reportSdkCallback("onStreamAdd", "stream:" + stream);
    }

    @Override
    public void onStreamRemove(ByteStream stream) {
        logger.reportSdkCallback("onStreamRemove", "stream:" + stream);
    }

    @Override
    public void onMuteAllRemoteAudio(String uid, boolean muted) {
        logger.reportSdkCallback("onMuteAllRemoteAudio", "uid:" + uid + " muted:" + muted);
    }

    @Override
    public void onUserEnableAudio(String uid, boolean enable) {
        logger.reportSdkCallback("onUserEnableAudio", "uid:" + uid + " enable:" + enable);
    }

    @Override
    public void onUserEnableLocalAudio(String uid, boolean enable) {
        logger.reportSdkCallback("onUserEnableLocalAudio", "uid:" + uid + " enable:" + enable);
    }

    @Override
    public void onConnectionLost() {
        logger.reportSdkCallback("onConnectionLost", "");
    }

    @Override
    public void onUserMuteAudio(String uid, boolean muted) {
        // Team mode is inferred from teamId. callbackHandler is set by joinRoom before any engine
        // exists to raise this event.
        boolean isTeam = !TextUtils.isEmpty(teamId);
        logger.reportSdkCallback("onUserMuteAudio", "isTeam:" + isTeam + " uid:" + uid + " muted:" + muted);
        callbackHandler.setUserMuted(isTeam, uid, muted);
    }

    @Override
    public void onRoomTokenExpire() {
        logger.reportSdkCallback("onRoomTokenExpire", "token is expired.");
        // Expiry reaches the app as error -1000 through the join callback, and renewToken can be
        // used while the engine exists.
        callbackHandler.reportError(-1000, "token is expired.");
    }

    @Override
    public void onWarning(int warningCode) {
        logger.reportSdkCallback("onWarning", "code:" + warningCode + " engine:" + rtcEngine);
        // -5003 is the warning logged as a recording start failure. Local audio is turned off, and
        // the flag makes later unmute and send-mode calls turn it back on.
        if (warningCode == -5003) {
            recordingFailed = true;
            if (rtcEngine != null) {
                VoiceLogger.warn("{gsdk_voice}",
                        "onWarning: BRWARN_ADM_RECORDING_START_FAIL, disable local audio.");
                rtcEngine.enableLocalAudio(false);
            }
        }
    }

    @Override
    public void onError(int err, String msg) {
        logger.reportSdkCallback("onError", "errorCode:" + err + " desc:" + msg);
    }

    @Override
    public void onErrorAndLeaveRoom() {
        logger.reportSdkCallback("onErrorAndLeaveRoom", "");
        if (activity != null) {
            // Posted to the UI thread of the host activity. If no activity is held, nothing
            // happens.
            activity.runOnUiThread(() -> leaveRoom());
        }
    }

    @Override
    public void onLeaveChannel() {
        logger.reportSdkCallback("onLeaveChannel", "");
        // Tells the dispatcher the channel was left, and drops the handler created for this
        // engine.
        callbackHandler.leaveChannel();
        engineEventHandler = null;
    }

    public void adjustRemoteAudioVolume(String uid, int volume) {
        logger.reportSdkApiCall("adjustRemoteAudioVolume", "uid:" + uid + " volume:" + volume + " engine:" + rtcEngine);
        if (rtcEngine != null) {
            // Clamped to 0..100, so -5 becomes 0 and 150 becomes 100. Nothing is returned, and
            // without an engine the call does nothing.
            if (volume < 0) {
                volume = 0;
            } else if (volume > 100) {
                volume = 100;
            }
            rtcEngine.AdjustRemoteAudioVolume(uid, volume);
        }
    }

    public void setAudioPerfProfile(AudioPerfProfile audioPerfProfile) {
        logger.reportSdkApiCall("setAudioPerfProfile", "profile:" + audioPerfProfile + " engine:" + rtcEngine);
        // Ignored once an engine exists, because the profile is applied only in performJoinRoom.
        if (rtcEngine == null) {
            this.audioPerfProfile = audioPerfProfile;
        }
    }

    public int adjustRecordingSignalVolume(int volume) {
        logger.reportSdkApiCall("adjustRecordingSignalVolume", "volume:" + volume + " engine:" + rtcEngine);
        if (rtcEngine != null) {
            // Passed to the engine unchanged, without clamping.
            return rtcEngine.adjustRecordingSignalVolume(volume);
        } else {
            return -1;
        }
    }

    public int adjustPlaybackSignalVolume(int volume) {
        logger.reportSdkApiCall("adjustPlaybackSignalVolume", "volume:" + volume + " engine:" + rtcEngine);
        if (rtcEngine != null) {
            // Clamped to 0..200, so 250 becomes 200 and -1 becomes 0.
            if (volume < 0) {
                volume = 0;
            } else if (volume > 200) {
                volume = 200;
            }
            return rtcEngine.adjustPlaybackSignalVolume(volume);
        } else {
            return -1;
        }
    }

    public int setTeamId(String teamId) {
        // Only accepted before the engine exists, because initRtcEngine reads teamId when it
        // chooses the mode. Returns -1 after joining.
        if (rtcEngine != null) {
            return -1;
        } else {
            this.teamId = teamId;
            return 0;
        }
    }

    public int setAudioSendMode(RangeAudioMode mode) {
        logger.reportSdkApiCall("setAudioSendMode", "mode:" + mode + " engine:" + rtcEngine);
        if (rtcEngine != null) {
            // 录音曾经启动失败时，切换到team/world发送模式前需要先enableLocalAudio
            boolean teamWorld = mode == RangeAudioMode.RANGE_AUDIO_MODE_TEAM
                    || mode == RangeAudioMode.RANGE_AUDIO_MODE_WORLD;
            // Re-enables local audio only for the team and world modes, which send the local
            // voice, and only after a recorded failure.
            if (teamWorld && recordingFailed) {
                VoiceLogger.warn("{gsdk_voice}", "need enable local audio, becase of AudioSendMode is team_world and recording failed once.");
                rtcEngine.enableLocalAudio(true);
            }

            return rtcEngine.SetAudioSendMode(convertRangeAudioMode(mode));
        } else {
            return -1;
        }
    }

    private RtcEngine.RangeAudioMode convertRangeAudioMode(RangeAudioMode mode) {
        // TEAM and WORLD map one to one, and UNDEFINED or any other constant maps to UNDEFINED.
        switch (mode) {
            case RANGE_AUDIO_MODE_TEAM:
                return RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_TEAM;
            case RANGE_AUDIO_MODE_WORLD:
                return RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_WORLD;
            default:
                return RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_UNDEFINED;
        }
    }

    public int setAudioReceiveMode(RangeAudioMode mode) {
        logger.reportSdkApiCall("setAudioReceiveMode", "mode:" + mode + " engine:" + rtcEngine);
        if (rtcEngine != null) {
            // Stored before the engine call and kept even if that call fails. In team mode,
            // onResume decides from this stored value whether remote audio stays muted.
            this.audioReceiveMode = mode;
            return rtcEngine.SetAudioRecvMode(convertRangeAudioMode(mode));
        } else {
            return -1;
        }
    }

    public int updateAudioReceiveRange(int minRange, int maxRange) {
        logger.reportSdkApiCall("updateAudioReceiveRange", "minRange:" + minRange + " maxRange" + maxRange + " engine:" + rtcEngine);
        if (rtcEngine != null) {
            // The range values go to the engine unchanged, and -1 is returned without an engine.
            return rtcEngine.UpdateAudioRecvRange(minRange, maxRange);
        } else {
            return -1;
        }
    }

    public int updateSelfPosition(int x, int y, int z) {
        logger.reportSdkApiCall("updateSelfPosition", "x:" + x + " y:" + y + " z:" + z + " engine:" + rtcEngine);
        if (rtcEngine != null) {
            // Coordinates go to the engine unchanged, and -1 is returned without an engine.
            return rtcEngine.UpdateSelfPosition(x, y, z);
        } else {
            return -1;
        }
    }
}
