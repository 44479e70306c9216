package gsdk.optional.voice;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Uploads recordings to the voice server and downloads voices by their URL, off the main thread.
 * Each result is set on the main thread, unless cancelAll came first.
 */
class VoiceRepository {
    private final VoiceMessageManager manager;
    private final Context context;
    private final File storeDir;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    VoiceRepository(VoiceMessageManager manager, Context context, String storePath) {
        this.manager = manager;
        this.context = context;
        this.storeDir = VoiceUtils.getStoreDir(storePath);
    }

    /** Sends the recording of voiceId; the result holds the URL the server gave it. */
    LiveData<VoiceUploadResult> uploadVoice(String voiceId) {
        // Read on the main thread: the location service is the host's.
        String url = Uri.parse(manager.getVoiceServerUrl() + "/voice").buildUpon()
                .appendQueryParameter("language", manager.getCurrentLanguage())
                .appendQueryParameter("country", manager.getCountryCode(context))
                .build().toString();
        File file = new File(storeDir, VoiceUtils.getFileName(voiceId));
        return load(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "audio/wav");
                try (OutputStream out = connection.getOutputStream()) {
                    Files.copy(file.toPath(), out);
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    return new VoiceUploadResult(null, "upload failed, http code: " + code);
                }
                try (InputStream in = connection.getInputStream()) {
                    return new VoiceUploadResult(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim(), null);
                }
            } catch (IOException e) {
                return new VoiceUploadResult(null, "upload failed: " + e);
            }
        });
    }

    /** Downloads the voice at the URL voiceId into the store folder. */
    LiveData<VoiceFetchResult> fetchVoice(String voiceId) {
        File file = new File(storeDir, VoiceUtils.getFileName(voiceId));
        return load(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(voiceId).openConnection();
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // Downloaded beside the target first, so a broken download is never cached.
                    File part = new File(storeDir, file.getName() + ".part");
                    try (InputStream in = connection.getInputStream()) {
                        Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return new VoiceFetchResult(file, 0, null);
                } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    return new VoiceFetchResult(null, -1107, "voice not found: " + voiceId);
                }
                return new VoiceFetchResult(null, -1, "download failed, http code: " + code);
            } catch (IOException e) {
                return new VoiceFetchResult(null, -1, "download failed: " + e);
            }
        });
    }

    /** Stops what is in flight: work not yet begun is skipped, and no result is set afterwards. */
    void cancelAll() {
        cancelled = true;
    }

    private <T> LiveData<T> load(Supplier<T> work) {
        MutableLiveData<T> result = new MutableLiveData<>();
        executor.execute(() -> {
            if (cancelled) {
                return;
            }
            T value = work.get();
            mainHandler.post(() -> {
                if (!cancelled) {
                    result.setValue(value);
                }
            });
        });
        return result;
    }
}
