/*
 * Robolectric tests that drive RtcVoice against an RtcEngine whose public fields record what it
 * was told, and against a resumed Activity whose lifecycle the tests step through by hand. Each
 * AudioCallback call becomes one string in calls, so a test compares the whole list and catches
 * extra, missing or reordered callbacks. Engine events are injected by calling the handler
 * RtcVoice gave the engine, telemetry is read back from the host service through TestHost.events,
 * and work posted to the main looper only runs when a test calls idle.
 */
package gsdk.optional.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.bytedance.ttgame.main.internal.MainInternalService;
import com.bytedance.ttgame.module.rtc.RtcService;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.AudioPerfProfile;
import com.bytedance.ttgame.module.rtc.api.AudioResult;
import com.bytedance.ttgame.module.rtc.api.AudioVolumeInfo;
import com.bytedance.ttgame.module.rtc.api.RangeAudioMode;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;
import com.ss.video.rtc.engine.ByteStream;
import com.ss.video.rtc.engine.RtcEngine;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class RtcVoiceTest {
    /**
     * One entry per callback in arrival order; join clears it so a test sees only what follows the
     * join.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Messages that went through Timber during a test, kept to check that the join token never
     * reaches the local log.
     */
    private final List<String> localLog = new ArrayList<>();
    /**
     * Formats each callback with its arguments so assertions compare exact text; onSuccess keeps
     * only the result's channel and uid.
     */
    private final AudioCallback callback = new AudioCallback() {
        @Override
        public void onSuccess(AudioResult result) {
            calls.add("onSuccess " + result.channel + " " + result.uid);
        }

        @Override
        public void onError(int code, String message) {
            calls.add("onError " + code + " " + message);
        }

        @Override
        public void onUserJoined(String uid, int elapsed) {
            calls.add("onUserJoined " + uid);
        }

        @Override
        public void onUserOffline(String uid, int reason) {
            calls.add("onUserOffline " + uid + " " + reason);
        }

        @Override
        public void onUserMuteAudio(String uid, boolean muted) {
            calls.add("onUserMuteAudio " + uid + " " + muted);
        }

        @Override
        public void onMuteAllRemoteAudio(String channel, boolean muted) {
            calls.add("onMuteAllRemoteAudio " + channel + " " + muted);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            calls.add("onAudioVolumeIndication " + Arrays.toString(speakers) + " " + totalVolume);
        }

        @Override
        public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
            calls.add("onNetworkQuality " + uid + " " + txQuality + " " + rxQuality);
        }

        @Override
        public void onConnectionLost() {
            calls.add("onConnectionLost");
        }

        @Override
        public void onLeaveChannel() {
            calls.add("onLeaveChannel");
        }
    };
    private MainInternalService main;
    private ActivityController<Activity> controller;
    private Activity activity;
    private RtcVoice voice;

    @Before
    public void setUp() {
        // The returned service collects the telemetry events that the tests read back.
        main = TestHost.register();
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                localLog.add(message);
            }
        });
        // setup() takes the Activity to resumed, so a test's first pause or stop is a real
        // transition.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Role 2 and interval 300 reappear in the first test as CLIENT_ROLE_AUDIENCE and
        // engine.volumeIndicationInterval.
        voice = new RtcVoice(new RtcService(new RtcConfig("app-1").setClientRole(2)
                .setVolumeIndication(300, 3).setQualityIndication(true)));
    }

    @After
    public void tearDown() {
        Timber.uprootAll();
        // RtcEngine.current is static and several tests assert it is null, so the engine a test
        // left behind is destroyed here.
        RtcEngine.destroy();
    }

    /**
     * Joins room-1 as u1, drops the onSuccess of that join and returns the engine it created,
     * whose handler tests call to inject events.
     */
    private RtcEngine join() {
        voice.joinRoom(activity, "room-1", "u1", "secret-token", callback);
        calls.clear();
        return RtcEngine.current;
    }

    /**
     * Runs what RtcVoice posted to the main looper; callbacks such as onLeaveChannel after
     * leaveRoom only show up in calls after this.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joinRoomConfiguresTheEngineAndReportsSuccess() throws Exception {
        voice.joinRoom(activity, "room-1", "u1", "secret-token", callback);

        RtcEngine engine = RtcEngine.current;
        // The join reports onSuccess synchronously, before any idle.
        assertEquals(Arrays.asList("onSuccess room-1 u1"), calls);
        assertEquals("app-1", engine.appId);
        assertEquals("device-1", RtcEngine.deviceId);
        assertEquals("secret-token", engine.token);
        assertFalse(engine.videoEnabled);
        assertEquals(RtcEngine.RtcMode.RTC_MODE_GENERAL, engine.rtcMode);
        // Role 2 from setUp maps to CLIENT_ROLE_AUDIENCE, and the general mode is used because no
        // team id was set.
        assertEquals(RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_AUDIENCE, engine.clientRole);
        assertEquals(RtcEngine.AudioPerfProfile.AUDIO_PERF_PROFILE_AUTO, engine.perfProfile);
        assertEquals(300, engine.volumeIndicationInterval);
        assertTrue(engine.qualityIndication);
        // The token must appear in the join telemetry, while the loop below checks that no Timber
        // message contains it.
        assertEquals("secret-token", TestHost.events(main, "rtc_join_channel").get(0).getString("rtc_token"));
        for (String line : localLog) {
            assertFalse(line, line.contains("secret-token"));
        }

        // A second join while in a room is refused with -3; calls.get(1) because entry 0 is the
        // first join's onSuccess, and the engine keeps room-1.
        voice.joinRoom(activity, "room-2", "u1", null, callback);
        assertEquals("onError -3 you are already in room.", calls.get(1));
        assertEquals("room-1", engine.roomId);
    }

    @Test
    public void joinRoomWithTeamIdUsesLocalAudioModeAndTakesSettingsOnlyBeforeTheEngine() {
        // Both setters return 0 only while no engine exists; after the join the same calls return
        // -1.
        assertEquals(0, voice.setTeamId("team-1"));
        assertEquals(0, voice.setRangeAudioEnabled(false));
        voice.setAudioPerfProfile(AudioPerfProfile.AUDIO_PERF_PROFILE_HIGH);
        RtcEngine engine = join();

        assertEquals(RtcEngine.RtcMode.RTC_MODE_LOCAL_AUDIO, engine.rtcMode);
        assertEquals("team-1", engine.teamId);
        assertFalse(engine.rangeAudioEnabled);
        // With a team id the engine gets local audio mode and no client role, although setUp
        // configured role 2.
        assertNull(engine.clientRole);
        assertEquals(RtcEngine.AudioPerfProfile.AUDIO_PERF_PROFILE_HIGH, engine.perfProfile);
        assertEquals(-1, voice.setTeamId("team-2"));
        assertEquals(-1, voice.setRangeAudioEnabled(true));
        // Given while the engine runs, LOW is dropped and the rejoin still gets HIGH, whereas the
        // team id does not survive leaveRoom and the mode falls back to general.
        voice.setAudioPerfProfile(AudioPerfProfile.AUDIO_PERF_PROFILE_LOW);
        voice.leaveRoom();
        engine = join();
        assertEquals(RtcEngine.RtcMode.RTC_MODE_GENERAL, engine.rtcMode);
        assertEquals(RtcEngine.AudioPerfProfile.AUDIO_PERF_PROFILE_HIGH, engine.perfProfile);
    }

    @Test
    public void joinRoomWithoutRoomOrUidStartsNoEngine() {
        // An empty room id or a null uid is rejected without any callback, not even onError.
        voice.joinRoom(activity, "", "u1", "t", callback);
        voice.joinRoom(activity, "room-1", null, "t", callback);

        assertNull(RtcEngine.current);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void leaveRoomReleasesTheEngineResetsStateAndDetaches() {
        RtcEngine engine = join();
        voice.setMicrophoneDisabled(true);
        voice.muteUser("u2", true);
        voice.muteAllUsers(true);

        // onLeaveChannel arrives only once the main looper runs; then the engine is gone, the old
        // engine has no room and the Activity holds no fragment.
        voice.leaveRoom();
        idle();
        assertNull(RtcEngine.current);
        assertNull(engine.roomId);
        assertEquals(Arrays.asList("onLeaveChannel"), calls);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());

        engine = join();
        // Pause and resume reapply remembered mute state, so all-false values show leaveRoom
        // forgot the three mutes set before it.
        controller.pause().resume();
        assertFalse(engine.localAudioMuted);
        assertFalse(engine.allRemoteAudioMuted);
        assertTrue(engine.remoteMuted.isEmpty());
    }

    @Test
    public void apiCallsWithoutEngineReturnMinusOne() {
        // Each call returns -1 while no engine exists, and leaveRoom then reports nothing.
        assertEquals(-1, voice.renewToken("t"));
        assertEquals(-1, voice.setMicrophoneDisabled(true));
        assertEquals(-1, voice.muteAllUsers(true));
        assertEquals(-1, voice.muteUser("u2", true));
        assertEquals(-1, voice.setClientRole(2));
        assertEquals(-1, voice.adjustRecordingSignalVolume(50));
        assertEquals(-1, voice.adjustPlaybackSignalVolume(50));
        assertEquals(-1, voice.setAudioSendMode(RangeAudioMode.RANGE_AUDIO_MODE_TEAM));
        assertEquals(-1, voice.setAudioReceiveMode(RangeAudioMode.RANGE_AUDIO_MODE_TEAM));
        assertEquals(-1, voice.updateAudioReceiveRange(1, 2));
        assertEquals(-1, voice.updateSelfPosition(1, 2, 3));
        voice.leaveRoom();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void apiCallsReachTheEngine() {
        RtcEngine engine = join();

        assertEquals(0, voice.renewToken("new-token"));
        assertEquals("new-token", engine.token);
        // Role 3 maps to CLIENT_ROLE_SILENT_AUDIENCE and role 1 to CLIENT_ROLE_BROADCASTER.
        assertEquals(0, voice.setClientRole(3));
        assertEquals(RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_SILENT_AUDIENCE, engine.clientRole);
        assertEquals(0, voice.setClientRole(1));
        assertEquals(RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_BROADCASTER, engine.clientRole);
        assertEquals(0, voice.muteAllUsers(true));
        assertTrue(engine.allRemoteAudioMuted);
        assertEquals(0, voice.muteUser("u2", true));
        assertEquals(true, engine.remoteMuted.get("u2"));
        // Remote volume is clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        voice.adjustRemoteAudioVolume("u2", 150);
        assertEquals(100, (int) engine.remoteVolume.get("u2"));
        voice.adjustRemoteAudioVolume("u2", -5);
        assertEquals(0, (int) engine.remoteVolume.get("u2"));
        // Playback volume is clamped to 0..200 (250 to 200, -1 to 0), while recording volume
        // passes through, so 250 stays 250.
        assertEquals(0, voice.adjustPlaybackSignalVolume(250));
        assertEquals(200, engine.playbackVolume);
        assertEquals(0, voice.adjustPlaybackSignalVolume(-1));
        assertEquals(0, engine.playbackVolume);
        assertEquals(0, voice.adjustRecordingSignalVolume(250));
        assertEquals(250, engine.recordingVolume);
        assertEquals(0, voice.setAudioSendMode(RangeAudioMode.RANGE_AUDIO_MODE_WORLD));
        assertEquals(RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_WORLD, engine.sendMode);
        assertEquals(0, voice.setAudioReceiveMode(RangeAudioMode.RANGE_AUDIO_MODE_TEAM));
        assertEquals(RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_TEAM, engine.recvMode);
        assertEquals(0, voice.updateAudioReceiveRange(10, 50));
        assertEquals(50, engine.maxRange);
        assertEquals(0, voice.updateSelfPosition(1, 2, 3));
        assertEquals(3, engine.position[2]);
    }

    @Test
    public void microphoneReenablesLocalAudioAfterRecordingFailure() {
        RtcEngine engine = join();
        assertEquals(0, voice.setMicrophoneDisabled(true));
        assertTrue(engine.localAudioMuted);

        // Warning -5003 turns the engine's local audio off; unmuting the microphone must turn it
        // back on and clear the mute.
        engine.handler.onWarning(-5003);
        assertFalse(engine.localAudioEnabled);
        assertEquals(0, voice.setMicrophoneDisabled(false));
        assertTrue(engine.localAudioEnabled);
        assertFalse(engine.localAudioMuted);

        // After the same warning, setting the send mode re-enables local audio as well.
        engine.handler.onWarning(-5003);
        voice.setAudioSendMode(RangeAudioMode.RANGE_AUDIO_MODE_TEAM);
        assertTrue(engine.localAudioEnabled);
    }

    @Test
    public void refusedMuteCallsKeepTheLastAcceptedStateForResume() {
        RtcEngine engine = join();
        // From here each engine call returns -7; the mute calls answer -1, while
        // updateSelfPosition passes -7 through.
        engine.result = -7;
        assertEquals(-1, voice.setMicrophoneDisabled(true));
        assertEquals(-1, voice.muteAllUsers(true));
        assertEquals(-1, voice.muteUser("u2", true));
        assertEquals(-7, voice.updateSelfPosition(1, 2, 3));
        // Clears whatever the refused muteUser left in the engine, so after resume only what
        // RtcVoice reapplies is seen; nothing is, because refused calls are not remembered.
        engine.remoteMuted.clear();

        controller.pause().resume();
        assertFalse(engine.localAudioMuted);
        assertFalse(engine.allRemoteAudioMuted);
        assertNull(engine.remoteMuted.get("u2"));
    }

    @Test
    public void engineErrorsReachTheGameAsRouted() {
        IRtcEngineEventHandler handler = join().handler;

        // Errors -1000, -1002 and 1023 and warning -5002 reach the game with the messages below,
        // warning -5003 not at all, and none of them ends the room.
        handler.onError(-1000);
        handler.onError(-1002);
        handler.onError(1023);
        handler.onWarning(-5002);
        handler.onWarning(-5003);
        assertEquals(Arrays.asList("onError -1000 token is expired.", "onError -1002 NO_PUBLISH_PERMISSION",
                "onError 1023 NO_MODIFY_PERMISSION", "onError -5002 NO_RECORD_AUDIO_PERMISSION"), calls);
        assertNotNull(RtcEngine.current);

        calls.clear();
        // Error -1050 reports NO_NETWORK at once and then leaves the room; onLeaveChannel and the
        // engine's release follow only once the main looper runs.
        handler.onError(-1050);
        idle();
        assertEquals(Arrays.asList("onError -1050 NO_NETWORK", "onLeaveChannel"), calls);
        assertNull(RtcEngine.current);
    }

    @Test
    public void engineEventsReachTheGame() {
        IRtcEngineEventHandler handler = join().handler;
        IRtcEngineEventHandler.AudioVolumeInfo speaker = new IRtcEngineEventHandler.AudioVolumeInfo();
        speaker.uid = "u2";
        speaker.volume = 40;

        // onUserJoined also reports the user as muted, onStreamAdd as unmuted and onStreamRemove
        // as muted again, which gives the four onUserMuteAudio entries expected below.
        handler.onUserJoined("u2", 5);
        handler.onStreamAdd(new ByteStream("u2"));
        handler.onStreamRemove(new ByteStream("u2"));
        handler.onUserMuteAudio("u2", true);
        handler.onMuteAllRemoteAudio("room-1", true);
        handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{speaker, null}, 40);
        // A null speaker array produces no callback, so only one onAudioVolumeIndication entry is
        // expected; a null entry inside an array is kept.
        handler.onAudioVolumeIndication(null, 0);
        handler.onNetworkQuality("u2", 1, 2);
        handler.onUserOffline("u2", 3);
        handler.onConnectionLost();
        // A rejoin reaches the game as onSuccess.
        handler.onRejoinChannelSuccess("room-1", "u1", 9);
        assertEquals(Arrays.asList("onUserJoined u2", "onUserMuteAudio u2 true", "onUserMuteAudio u2 false",
                "onUserMuteAudio u2 true", "onUserMuteAudio u2 true", "onMuteAllRemoteAudio room-1 true",
                "onAudioVolumeIndication [u2:40, null] 40", "onNetworkQuality u2 1 2", "onUserOffline u2 3",
                "onConnectionLost", "onSuccess room-1 u1"), calls);
    }

    @Test
    public void perUserMuteReachesTheGameOnlyOutsideTeamMode() {
        voice.setTeamId("team-1");
        // In team mode a remote user's mute change is not passed to the game.
        join().handler.onUserMuteAudio("u2", true);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void eventsFromAnotherThreadReachTheGameThroughTheExecutor() throws Exception {
        IRtcEngineEventHandler handler = join().handler;
        // The handler is called off the main thread, so the calls must wait for the main looper:
        // calls stays empty until idle and then holds them in order.
        Thread engineThread = new Thread(() -> {
            handler.onUserJoined("u2", 5);
            handler.onError(-1002);
        });
        engineThread.start();
        engineThread.join();
        assertTrue(calls.isEmpty());

        idle();
        assertEquals(Arrays.asList("onUserJoined u2", "onUserMuteAudio u2 true",
                "onError -1002 NO_PUBLISH_PERMISSION"), calls);
    }

    @Test
    public void activityLifecycleFollowsTheRoom() {
        RtcEngine engine = join();
        voice.setMicrophoneDisabled(true);
        voice.muteUser("u2", true);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Pausing mutes local and all remote audio and abandons audio focus.
        controller.pause();
        assertTrue(engine.localAudioMuted);
        assertTrue(engine.allRemoteAudioMuted);
        assertNotNull(shadowOf(audioManager).getLastAbandonedAudioFocusRequest());
        // Reset by hand so the resume below is seen to reapply the game's own microphone choice.
        engine.localAudioMuted = false;
        // Resume restores the microphone mute and u2's mute, lifts the mute on everyone and
        // requests audio focus again.
        controller.resume();
        assertTrue(engine.localAudioMuted);
        assertFalse(engine.allRemoteAudioMuted);
        assertTrue(engine.remoteMuted.get("u2"));
        assertNotNull(shadowOf(audioManager).getLastAudioFocusRequest());

        // Stopping the Activity disables the engine's audio and starting it enables it again.
        controller.pause().stop();
        assertFalse(engine.audioEnabled);
        controller.start();
        assertTrue(engine.audioEnabled);

        // Destroying the Activity leaves the room, releasing the engine and reporting
        // onLeaveChannel once.
        controller.pause().stop().destroy();
        assertNull(RtcEngine.current);
        assertEquals(Arrays.asList("onLeaveChannel"), calls);
    }

    @Test
    public void refusedSecondJoinKeepsTheRoomFollowingTheActivity() {
        RtcEngine engine = join();
        // The refused join must not replace or drop the lifecycle tracking of room-1.
        voice.joinRoom(activity, "room-2", "u1", "t", callback);

        controller.pause();
        assertTrue(engine.localAudioMuted);
        controller.stop().destroy();
        assertFalse(engine.audioEnabled);
        assertNull(RtcEngine.current);
    }

    @Test
    public void telemetryFollowsCallsAndCallbacks() throws Exception {
        IRtcEngineEventHandler handler = join().handler;
        JSONObject joined = TestHost.events(main, "rtc_join_channel_success").get(0);
        assertEquals("room-1", joined.getString("room_id"));
        // first_joined is true for the join and false for the rejoin below.
        assertTrue(joined.getBoolean("first_joined"));
        handler.onRejoinChannelSuccess("room-1", "u1", 0);
        assertFalse(TestHost.events(main, "rtc_join_channel_success").get(1).getBoolean("first_joined"));

        voice.muteUser("u2", true);
        handler.onUserJoined("u2", 0);
        handler.onSubscribe("u2", true);
        // Two frames after one subscribe give first_joined true then false; after the unsubscribe
        // the next frame counts as first again, hence true, false, true.
        handler.onFirstRemoteAudioFrame("u2", 0);
        handler.onFirstRemoteAudioFrame("u2", 0);
        handler.onUnSubscribe("u2", false);
        handler.onFirstRemoteAudioFrame("u2", 0);
        IRtcEngineEventHandler.RemoteAudioStats stats = new IRtcEngineEventHandler.RemoteAudioStats();
        stats.uid = "u2";
        stats.stallCount = 4;
        // A stall count of 4 is reported as rtc_remote_audio_frozen with stall_count 4.
        handler.onRemoteAudioStats(stats);
        // Engine log reports go to the monitor logger as "monitor", the key and the JSON text.
        handler.onLogReport("rtc_log", new JSONObject().put("k", 1));
        handler.onConnectionLost();

        assertEquals("u2", TestHost.events(main, "rtc_remote_user_joined").get(0).getString("remote_user_id"));
        assertEquals(1, TestHost.events(main, "rtc_remote_user_subscribe").size());
        assertEquals(1, TestHost.events(main, "rtc_remote_user_unsubscribe").size());
        List<JSONObject> firstAudio = TestHost.events(main, "rtc_first_remote_audio");
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(firstAudio.get(0).getBoolean("first_joined"),
                firstAudio.get(1).getBoolean("first_joined"), firstAudio.get(2).getBoolean("first_joined")));
        assertEquals(4, TestHost.events(main, "rtc_remote_audio_frozen").get(0).getInt("stall_count"));
        assertTrue(TestHost.MONITOR.lines.contains("monitor rtc_log {\"k\":1}"));

        List<JSONObject> apiCalls = TestHost.events(main, "rtc_sdk_api_call");
        JSONObject muteUser = null;
        long lastId = 0;
        // report_id must strictly grow across all rtc_sdk_api_call events.
        for (JSONObject call : apiCalls) {
            assertTrue(call.getLong("report_id") > lastId);
            lastId = call.getLong("report_id");
            if ("muteUser".equals(call.optString("sdk_api_name"))) {
                muteUser = call;
            }
        }
        // The message records the uid, the mute flag and the engine's toString.
        assertEquals("uid:u2 mute:true engine:" + RtcEngine.current, muteUser.getString("message"));
        // Engine callbacks share this event with rtc_sdk_callback as key; the last one logged is
        // onConnectionLost.
        JSONObject lastCall = apiCalls.get(apiCalls.size() - 1);
        assertEquals("rtc_sdk_callback", lastCall.getString("rtc_event_key"));
        assertEquals("onConnectionLost", lastCall.getString("sdk_callback_name"));
    }

    @Test
    public void logsGoThroughTheModuleLoggers() {
        VoiceLog.logStartPlay("playing");
        VoiceLog.logMonitorError("broken");
        AsrLog.INSTANCE.logNotInit("start");

        // Each line holds the logger's service name, the level letter, the event key and the
        // message.
        assertEquals(Arrays.asList("gsdk_voice_service D voice_start_play playing",
                "gsdk_voice_service E voice_monitor broken", "gsdk_asr_service W not_init [start]未调用初始化"),
                TestHost.MONITOR.lines);
    }
}
