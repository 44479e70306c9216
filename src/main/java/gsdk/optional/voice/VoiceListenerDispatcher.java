/*
 * Holds the app's play and record listeners and routes each voice event to the matching listener
 * method. Record-side events, upload success included, go to the record listener, while download,
 * play start, play error and play completion go to the play listener. Each dispatch method checks
 * the calling thread and either calls its notify method at once or queues it. Each notify method
 * does nothing once clear has set its listener to null.
 */
package gsdk.optional.voice;

import android.os.Looper;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;
import com.bytedance.ttgame.module.voice.api.IRecordVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceInfo;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * Forwards record and play events to the app's listeners. Calls from the main thread run at once;
 * calls from other threads are handed to the service's executor 3, which runs them on the main
 * thread.
 */
public class VoiceListenerDispatcher {

    private IPlayVoiceListener playListener;

    private IRecordVoiceListener recordListener;

    /**
     * Stays null if the main internal service was not available when this object was built. In
     * that case, the off-main-thread branches have no executor to hand work to.
     */
    private ExecutorService executor;

    public VoiceListenerDispatcher(IPlayVoiceListener playListener, IRecordVoiceListener
            recordListener) {
        this.playListener = playListener;
        this.recordListener = recordListener;

        IMainInternalService service = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        if (service != null) {
            // Fetched once here and reused for every dispatch made off the main thread.
            executor = service.getExecutor(3);
        }
    }

    void dispatchRecordStart() {
        if (isMainThread()) {
            notifyRecordStart();
        } else {
            // Queued work reads the listener field when it runs, not when it is queued. A clear
            // that happens in between therefore drops the event.
            executor.execute(this::notifyRecordStart);
        }
    }

    void dispatchAudioVolume(final double volume) {
        if (isMainThread()) {
            notifyAudioVolume(volume);
        } else {
            // The volume is captured by value, so the listener gets the value as it was at
            // dispatch time.
            executor.execute(() -> notifyAudioVolume(volume));
        }
    }

    void dispatchRecordError(final int err, final String msg) {
        if (isMainThread()) {
            notifyRecordError(err, msg);
        } else {
            executor.execute(() -> notifyRecordError(err, msg));
        }
    }

    void dispatchRecordTick(final long tick) {
        if (isMainThread()) {
            notifyRecordTick(tick);
        } else {
            executor.execute(() -> notifyRecordTick(tick));
        }
    }

    void dispatchRecordTickFinish() {
        if (isMainThread()) {
            notifyRecordTickFinish();
        } else {
            executor.execute(this::notifyRecordTickFinish);
        }
    }

    void dispatchRecordComplete(final long duration) {
        if (isMainThread()) {
            notifyRecordComplete(duration);
        } else {
            executor.execute(() -> notifyRecordComplete(duration));
        }
    }

    /**
     * Upload success is a record-side event and goes to the record listener, not the play
     * listener.
     */
    void dispatchUploadSuccess(VoiceInfo voiceInfo) {
        if (isMainThread()) {
            notifyUploadSuccess(voiceInfo);
        } else {
            executor.execute(() -> notifyUploadSuccess(voiceInfo));
        }
    }

    /**
     * The downloaded file is reported to the play listener before playback starts.
     */
    void dispatchDownloadSuccess(String voiceId, File voiceFile) {
        if (isMainThread()) {
            notifyDownloadSuccess(voiceId, voiceFile);
        } else {
            executor.execute(() -> notifyDownloadSuccess(voiceId, voiceFile));
        }
    }

    void dispatchPlayStart(String voiceId) {
        if (isMainThread()) {
            notifyPlayStart(voiceId);
        } else {
            executor.execute(() -> notifyPlayStart(voiceId));
        }
    }

    void dispatchPlayError(final int err, final String msg) {
        if (isMainThread()) {
            notifyPlayError(err, msg);
        } else {
            executor.execute(() -> notifyPlayError(err, msg));
        }
    }

    void dispatchPlayComplete(String voiceId) {
        if (isMainThread()) {
            notifyPlayComplete(voiceId);
        } else {
            executor.execute(() -> notifyPlayComplete(voiceId));
        }
    }

    /**
     * Events already queued still run, but they find null listeners and do nothing.
     */
    public void clear() {
        playListener = null;
        recordListener = null;
    }

    private void notifyRecordStart() {
        if (recordListener != null) {
            recordListener.onStart();
        }
    }

    private void notifyAudioVolume(double volume) {
        if (recordListener != null) {
            recordListener.onAudioVolume(volume);
        }
    }

    private void notifyRecordError(int err, String msg) {
        if (recordListener != null) {
            recordListener.onError(err, msg);
        }
    }

    private void notifyRecordTick(long tick) {
        if (recordListener != null) {
            recordListener.onTick(tick);
        }
    }

    private void notifyRecordTickFinish() {
        if (recordListener != null) {
            recordListener.onTickFinish();
        }
    }

    private void notifyRecordComplete(long duration) {
        if (recordListener != null) {
            recordListener.onComplete(duration);
        }
    }

    private void notifyUploadSuccess(VoiceInfo voiceInfo) {
        if (recordListener != null) {
            recordListener.onUploadSuccess(voiceInfo);
        }
    }

    private void notifyDownloadSuccess(String voiceId, File voiceFile) {
        if (playListener != null) {
            playListener.onDownLoadSuccess(voiceId, voiceFile);
        }
    }

    private void notifyPlayStart(String voiceId) {
        if (playListener != null) {
            playListener.onStart(voiceId);
        }
    }

    private void notifyPlayError(int err, String msg) {
        if (playListener != null) {
            playListener.onError(err, msg);
        }
    }

    private void notifyPlayComplete(String voiceId) {
        if (playListener != null) {
            playListener.onComplete(voiceId);
        }
    }

    /**
     * Compares the current thread with the main Looper's thread. Only that thread takes the direct
     * path.
     */
    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
