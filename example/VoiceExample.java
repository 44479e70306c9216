/*
 * Runs the voice module end to end under Robolectric through JUnit. main runs the single test,
 * prints each failure's trace and exits with 0 or 1. The test registers the two internal services
 * on ModuleManager, starts a VoiceServer and builds an activity. It then drives a real-time room
 * through join, mute, a pause and resume, and leave. After that it does a voice message round
 * trip: it installs a microphone source and a media info provider, records for about two seconds,
 * waits for the upload's URL, plays that URL, waits for the play result, and finally releases the
 * manager and stops the server.
 */
import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.MainInternalService;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.main.internal.sdkmonitor.SdkMonitorLogService;
import com.bytedance.ttgame.module.rtc.RtcService;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.AudioResult;
import com.bytedance.ttgame.module.rtc.api.AudioVolumeInfo;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;
import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;
import com.bytedance.ttgame.module.voice.api.IRecordVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceInfo;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import gsdk.optional.voice.RtcVoice;
import gsdk.optional.voice.VoiceContext;
import gsdk.optional.voice.VoiceMessageManager;
import voiceserver.VoiceServer;

/**
 * The host's part for one run of the voice module in Robolectric: the stand-in services, the voice
 * server and an activity. It prints each callback the game receives ([game]) and each telemetry
 * event sent ([telemetry]) as they come.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceExample {
    /**
     * Lets the example run as a plain program: JUnitCore runs the test class with its
     * RobolectricTestRunner, and the exit status is 0 only if result.wasSuccessful().
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(VoiceExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The [game] tag marks callback output so it can be told apart from [telemetry] lines in the
     * same stream.
     */
    private static void game(String callback) {
        System.out.println("[game] " + callback);
    }

    /** Runs the main looper, its clock too, until the condition holds or ten seconds pass. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, 200 × 50 = 10,000 ms. The condition is checked before each
        // round, so one that already holds returns at once. Idling the looper advances
        // Robolectric's clock and runs posted tasks, while the sleep gives background threads such
        // as the recorder real time. Reaching the limit returns silently, so a caller can't assume
        // the condition holds afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        // Both services go onto the shared ModuleManager.INSTANCE before the server, the activity
        // or any voice object exists.
        ModuleManager.INSTANCE.registerService(IMainInternalService.class, new MainInternalService("example-device", "en"));
        ModuleManager.INSTANCE.registerService(ISdkMonitorLogService.class, new SdkMonitorLogService());
        VoiceServer server = new VoiceServer();
        // setup() takes the activity through create, start and resume, so it is live for the room
        // and for the recorder.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();

        System.out.println("== real-time voice");
        // Only the volume indication is set, to interval 500 and smooth 3. The client role stays
        // 0, a broadcaster by RtcConfig's rule, and both flags stay false.
        RtcVoice voice = new RtcVoice(new RtcService(new RtcConfig("example-app").setVolumeIndication(500, 3)));
        // Every callback only prints its arguments, and none of them changes the test's flow, so
        // the room part runs straight through without waiting.
        voice.joinRoom(activity, "room-1", "player-1", "token-1", new AudioCallback() {
            @Override
            public void onSuccess(AudioResult result) {
                game("onSuccess " + result);
            }

            @Override
            public void onError(int code, String message) {
                game("onError " + code + " " + message);
            }

            @Override
            public void onUserJoined(String uid, int elapsed) {
                game("onUserJoined " + uid);
            }

            @Override
            public void onUserOffline(String uid, int reason) {
                game("onUserOffline " + uid + " " + reason);
            }

            @Override
            public void onUserMuteAudio(String uid, boolean muted) {
                game("onUserMuteAudio " + uid + " " + muted);
            }

            @Override
            public void onMuteAllRemoteAudio(String channel, boolean muted) {
                game("onMuteAllRemoteAudio " + channel + " " + muted);
            }

            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                game("onAudioVolumeIndication " + Arrays.toString(speakers) + " " + totalVolume);
            }

            @Override
            public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
                game("onNetworkQuality " + uid + " " + txQuality + " " + rxQuality);
            }

            @Override
            public void onConnectionLost() {
                game("onConnectionLost");
            }

            @Override
            public void onLeaveChannel() {
                game("onLeaveChannel");
            }
        });
        // Prints what muteUser returns for player-2, a uid other than the local player-1.
        System.out.println("muteUser(player-2) = " + voice.muteUser("player-2", true));
        // Sends the activity through onPause and onResume while the room is joined, so any
        // lifecycle listener attached for the room sees both.
        controller.pause().resume();
        voice.leaveRoom();
        // Runs the tasks queued on the main looper, so callbacks posted by leaveRoom print before
        // the message section begins.
        ShadowLooper.idleMainLooper();

        System.out.println("== voice messages");
        // A microphone's pace: each read takes as long as the samples it gives.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Fills the requested count with alternating +3000 and -3000, so each sample's
                // power is 3000² = 9,000,000 and the volume works out to 10·log10(9,000,000) ≈
                // 69.5.
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (i % 2 == 0 ? 3000 : -3000);
                }
                try {
                    // A 1600-sample read takes 1600 × 1000 / 16000 = 100 ms, so two seconds of
                    // wall time give about two seconds of audio.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it.
                    Thread.currentThread().interrupt();
                }
                // Always claims the full count, so read never returns a negative value here.
                return size;
            }
        });
        // Every source reports a 2000 ms duration with no preparation delay, which lets the shadow
        // player prepare and then finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Set from listener callbacks and read by the runUntil conditions. A holder is needed
        // because locals captured by anonymous classes and lambdas must be effectively final.
        AtomicReference<String> voiceUrl = new AtomicReference<>();
        // Holds the voice id on completion or the message on error, so either outcome can end the
        // wait.
        AtomicReference<String> played = new AtomicReference<>();
        // The store path is a fresh temporary folder for each run, and uploads go to the local
        // VoiceServer. Play mode stays 0, the speaker.
        VoiceMessageConfig config = new VoiceMessageConfig()
                .setVoiceStorePath(Files.createTempDirectory("voice-example").toString())
                .setVoiceServerUrl(server.getUrl())
                .setRecordVoiceListener(new IRecordVoiceListener() {
                    @Override
                    public void onStart() {
                        game("record onStart");
                    }

                    @Override
                    public void onAudioVolume(double volume) {
                        // Ten a second: left out of the printout.
                    }

                    @Override
                    public void onTick(long tick) {
                        game("record onTick " + tick);
                    }

                    @Override
                    public void onTickFinish() {
                        game("record onTickFinish");
                    }

                    @Override
                    public void onComplete(long duration) {
                        game("record onComplete " + duration + " ms");
                    }

                    @Override
                    public void onUploadSuccess(VoiceInfo voiceInfo) {
                        game("record onUploadSuccess " + voiceInfo);
                        // Once uploaded, the id is the URL, which the play step below uses.
                        voiceUrl.set(voiceInfo.getVoiceId());
                    }

                    @Override
                    public void onError(int code, String message) {
                        game("record onError " + code + " " + message);
                    }
                })
                .setPlayVoiceListener(new IPlayVoiceListener() {
                    @Override
                    public void onDownLoadSuccess(String voiceId, File voiceFile) {
                        game("play onDownLoadSuccess " + voiceId);
                    }

                    @Override
                    public void onStart(String voiceId) {
                        game("play onStart " + voiceId);
                    }

                    @Override
                    public void onComplete(String voiceId) {
                        game("play onComplete " + voiceId);
                        played.set(voiceId);
                    }

                    @Override
                    public void onError(int code, String message) {
                        game("play onError " + code + " " + message);
                        // A non-null message also ends the wait below, so a failed play doesn't
                        // keep the test waiting for the full ten seconds.
                        played.set(message);
                    }
                });
        // The VoiceContext is active because config is non-null.
        VoiceMessageManager messages = new VoiceMessageManager(activity, new VoiceContext(config));
        messages.startRecording();
        // About 2000 ms of recording is well above the one-second minimum under which a recording
        // is reported as an error.
        long recordEnd = System.currentTimeMillis() + 2000;
        runUntil(() -> System.currentTimeMillis() >= recordEnd);
        messages.stopRecording();
        // Waits up to ten seconds for onUploadSuccess to set the URL.
        runUntil(() -> voiceUrl.get() != null);
        // VoiceCache keeps an uploaded recording under its URL, so this play may find the file
        // locally.
        messages.playVoiceById(voiceUrl.get());
        runUntil(() -> played.get() != null);
        // The manager is released before the server it uploaded to is stopped.
        messages.release();
        server.stop();
    }
}
