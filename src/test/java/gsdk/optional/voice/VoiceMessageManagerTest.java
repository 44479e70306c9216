/*
 * Robolectric tests that run VoiceMessageManager end to end against a local VoiceServer: recording
 * from a ShadowAudioRecord source paced like a microphone, uploading, downloading into a fresh
 * store folder, and playing 500 ms media through ShadowMediaPlayer. Listener calls are recorded as
 * strings in events, from whichever thread makes them. Because results arrive both from background
 * threads and from main-looper posts, waits go through await, which advances the looper clock and
 * sleeps in turn; tearDown releases the manager and stops the server.
 */
package gsdk.optional.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService;
import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;
import com.bytedance.ttgame.module.voice.api.IRecordVoiceListener;
import com.bytedance.ttgame.module.voice.api.IUploadVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceInfo;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;
import com.bytedance.ttgame.sdk.module.location.model.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import voiceserver.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceMessageManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Synchronized because listeners are called from background threads as well as the main
     * thread; has also locks it, since streaming over the list is not covered by the per-call
     * lock.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final IRecordVoiceListener recordListener = new IRecordVoiceListener() {
        @Override
        public void onStart() {
            events.add("record onStart");
        }

        @Override
        public void onAudioVolume(double volume) {
            // Every read yields samples of 1000, so volumes are positive; only the first is kept,
            // however many reads there are.
            if (volume > 0 && !events.contains("volume")) {
                events.add("volume");
            }
        }

        @Override
        public void onTick(long tick) {
            // recordAndSend expects 60000 and 59000 among the ticks of a 1.5 s recording.
            events.add("tick " + tick);
        }

        @Override
        public void onTickFinish() {
            events.add("onTickFinish");
        }

        @Override
        public void onComplete(long duration) {
            events.add("record onComplete " + duration);
        }

        @Override
        public void onUploadSuccess(VoiceInfo voiceInfo) {
            // The duration must equal the one onComplete gave, and the voice id is the URL the
            // server returned.
            events.add("onUploadSuccess " + voiceInfo.getDurationMs() + " " + voiceInfo.getVoiceId());
        }

        @Override
        public void onError(int code, String message) {
            events.add("record onError " + code);
        }
    };
    private final IPlayVoiceListener playListener = new IPlayVoiceListener() {
        @Override
        public void onDownLoadSuccess(String voiceId, File voiceFile) {
            events.add("onDownLoadSuccess " + voiceId);
        }

        @Override
        public void onStart(String voiceId) {
            events.add("play onStart " + voiceId);
        }

        @Override
        public void onComplete(String voiceId) {
            events.add("play onComplete " + voiceId);
        }

        @Override
        public void onError(int code, String message) {
            events.add("play onError " + code);
        }
    };
    private final IUploadVoiceListener uploadListener = new IUploadVoiceListener() {
        @Override
        public void onUploadSuccess(String voiceUrl) {
            events.add("upload " + voiceUrl);
        }

        @Override
        public void onError(int code, String message) {
            events.add("upload onError " + code);
        }
    };
    private VoiceServer server;
    private Activity activity;
    private VoiceMessageManager manager;
    private File storeDir;

    @Before
    public void setUp() throws IOException {
        TestHost.register();
        server = new VoiceServer();
        // A microphone's pace: each read takes as long as the samples it gives.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, (short) 1000);
                try {
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the thread that stops the recording still
                    // sees the request.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // Every source reports 500 ms of media and no preparation delay, so playback completes
        // only after the looper clock has moved 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh folder per test, so the empty-folder checks see only this test's files.
        storeDir = folder.newFolder();
        manager = newManager(server.getUrl(), storeDir);
    }

    @After
    public void tearDown() {
        manager.release();
        server.stop();
    }

    /**
     * Tests build a second manager with another folder to force a download, or with a bad server
     * URL to make uploads fail.
     */
    private VoiceMessageManager newManager(String serverUrl, File storeDir) {
        return new VoiceMessageManager(activity, new VoiceContext(new VoiceMessageConfig()
                .setVoiceStorePath(storeDir.getPath()).setVoiceServerUrl(serverUrl)
                .setRecordVoiceListener(recordListener).setPlayVoiceListener(playListener)));
    }

    /** Runs the main looper, its clock too, until the condition holds or five seconds pass. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds; the looper clock moves so delayed posts
        // fire, and the sleep lets background work run. With a condition that never holds it waits
        // the full time, which tests use to check that nothing more arrives.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private boolean has(String prefix) {
        synchronized (events) {
            return events.stream().anyMatch(event -> event.startsWith(prefix));
        }
    }

    /** Uploads a recording that this manager has under the given id, and gives its URL. */
    private String uploadedVoice(String voiceId) throws Exception {
        // Writes a 3-byte file under the name getFileName gives voiceId, so uploadVoice finds a
        // recording.
        Files.write(new File(storeDir, VoiceUtils.getFileName(voiceId)).toPath(), new byte[]{1, 2, 3});
        manager.uploadVoice(new VoiceInfo(1000, voiceId), uploadListener);
        await(() -> has("upload "));
        // The URL is the last event after its "upload " prefix; events are then cleared so the
        // caller starts from an empty list.
        String url = events.get(events.size() - 1).substring("upload ".length());
        events.clear();
        return url;
    }

    @Test
    public void recordAndSend() throws Exception {
        manager.startRecording();
        // A second start while recording is ignored: only one onStart is expected.
        manager.startRecording();
        Thread.sleep(1500);
        manager.stopRecording();
        await(() -> has("onUploadSuccess"));

        assertEquals("record onStart", events.get(0));
        assertEquals(1, events.stream().filter("record onStart"::equals).count());
        assertTrue(events.contains("tick 60000") && events.contains("tick 59000") && events.contains("volume"));
        String complete = events.stream().filter(event -> event.startsWith("record onComplete")).findFirst().get();
        long duration = Long.parseLong(complete.substring("record onComplete ".length()));
        // For a 1.5 s recording the duration must be at least one second and below five.
        assertTrue(String.valueOf(duration), duration >= 1000 && duration < 5000);
        String upload = events.get(events.size() - 1);
        assertTrue(upload, upload.startsWith("onUploadSuccess " + duration + " " + server.getUrl() + "/voice/"));

        events.clear();
        // Played by its URL, the voice starts at once from the local file, with no download.
        manager.playVoiceById(upload.substring(upload.lastIndexOf(' ') + 1));
        assertTrue(has("play onStart") && !has("onDownLoadSuccess"));
    }

    @Test
    public void recordingErrors() throws Exception {
        manager.startRecording();
        // Stopping at once gives -101, no onComplete and an empty store folder.
        manager.stopRecording();
        await(() -> has("record onError"));
        assertEquals("record onError -101", events.get(events.size() - 1));
        assertFalse(has("record onComplete"));
        assertEquals(0, storeDir.list().length);

        events.clear();
        manager.release();
        // With the server URL under /missing the upload fails with -103, and the recorded file is
        // removed as well.
        manager = newManager(server.getUrl() + "/missing", storeDir);
        manager.startRecording();
        Thread.sleep(1500);
        manager.stopRecording();
        await(() -> has("record onError"));
        assertEquals("record onError -103", events.get(events.size() - 1));
        assertEquals(0, storeDir.list().length);
    }

    @Test
    public void cancelUploadsNothing() throws Exception {
        manager.startRecording();
        Thread.sleep(1100);
        // After a cancel nothing completes, uploads or errors within the five-second wait, and no
        // file is left.
        manager.cancelRecording();
        await(() -> false);

        assertFalse(has("record onComplete") || has("onUploadSuccess") || has("record onError"));
        assertEquals(0, storeDir.list().length);
    }

    @Test
    public void uploadVoiceWithAListener() throws Exception {
        String url = uploadedVoice("voice-1");
        assertTrue(url, url.startsWith(server.getUrl()));

        // An id with no recording fails with -103 and nothing else.
        manager.uploadVoice(new VoiceInfo(1000, "no-such-recording"), uploadListener);
        await(() -> has("upload onError"));
        assertEquals(Arrays.asList("upload onError -103"), events);
    }

    @Test
    public void playByIdDownloadsOnceThenPlaysFromTheCache() throws Exception {
        String url = uploadedVoice("voice-1");
        // A manager with an empty folder has to download the URL.
        VoiceMessageManager other = newManager(server.getUrl(), folder.newFolder());

        other.playVoiceById(url);
        await(() -> has("play onComplete"));
        assertEquals(Arrays.asList("onDownLoadSuccess " + url, "play onStart " + url, "play onComplete " + url), events);
        events.clear();
        // The second play finds the cached file and reports no download.
        other.playVoiceById(url);
        await(() -> has("play onComplete"));
        assertEquals(Arrays.asList("play onStart " + url, "play onComplete " + url), events);
        other.release();
    }

    @Test
    public void playErrors() throws Exception {
        // A voice the server doesn't have gives error 6, and a string that is not a URL gives
        // -202.
        manager.playVoiceById(server.getUrl() + "/voice/unknown");
        await(() -> has("play onError"));
        manager.playVoiceById("not-a-url");
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("play onError 6", "play onError -202"), events);
        String url = uploadedVoice("voice-1");
        // The uploaded voice is kept under the URL's file name, so failing that data source makes
        // playback fail at once with -201, with no download first.
        ShadowMediaPlayer.addException(DataSource.toDataSource(
                new File(storeDir, VoiceUtils.getFileName(url)).getAbsolutePath()), new IOException("broken"));
        manager.playVoiceById(url);

        assertEquals(Arrays.asList("play onError -201"), events);
    }

    @Test
    public void playQueueInOrderAndStop() throws Exception {
        String first = uploadedVoice("voice-1");
        String second = uploadedVoice("voice-2");

        manager.playVoiceQueue(Arrays.asList(first, second));
        await(() -> has("play onComplete " + second));
        // Each voice completes before the next one starts.
        assertEquals(Arrays.asList("play onStart " + first, "play onComplete " + first,
                "play onStart " + second, "play onComplete " + second), events);

        events.clear();
        manager.playVoiceQueue(Arrays.asList(first, second));
        // Stopping right after queueing lets the first voice start, but it never completes and the
        // second never starts.
        manager.stopPlaying();
        await(() -> false);
        assertEquals(Arrays.asList("play onStart " + first), events);
    }

    @Test
    public void nothingReachesTheListenersAfterRelease() throws Exception {
        String url = uploadedVoice("voice-1");
        manager.startRecording();
        Thread.sleep(1100);
        manager.uploadVoice(new VoiceInfo(1000, "voice-1"), uploadListener);
        VoiceMessageManager other = newManager(server.getUrl(), folder.newFolder());
        other.playVoiceById(url);
        other.release();
        // Events from before both releases are discarded; the five-second wait must then see
        // nothing from the recording, upload or download begun earlier.
        manager.release();
        events.clear();

        await(() -> false);
        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void languageAndCountry() {
        // The language comes from the host service that TestHost registered with "en".
        assertEquals("en", manager.getCurrentLanguage());
        ModuleManager.INSTANCE.registerService(ILocationCommonService.class, context -> new Location("JP"));
        assertEquals("JP", manager.getCountryCode(activity));
        // A null location falls back to the default locale's country.
        ModuleManager.INSTANCE.registerService(ILocationCommonService.class, context -> null);
        assertEquals(Locale.getDefault().getCountry(), manager.getCountryCode(activity));
    }
}
