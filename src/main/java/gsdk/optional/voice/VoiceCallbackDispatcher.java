/*
 * Delivers voice-chat events to a single AudioCallback, turning raw values such as join details
 * and volume samples into the callback's own types. Each public method first checks whether it is
 * running on the Android main thread. If it is, the matching private notify method is called at
 * once; otherwise the same call is submitted as a task to an executor obtained from the main
 * internal service at construction. Every notify method skips the call when no callback was given,
 * so a null callback turns all reports into no-ops.
 */
package gsdk.optional.voice;

import android.os.Looper;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.AudioResult;
import com.bytedance.ttgame.module.rtc.api.AudioVolumeInfo;

import java.util.concurrent.ExecutorService;

public class VoiceCallbackDispatcher {
    /**
     * Receiver of every notification; may be null, in which case each notify method does nothing.
     */
    private AudioCallback callback;
    /**
     * Assigned only when the module manager returns an IMainInternalService; used solely for
     * reports made off the main thread.
     */
    private ExecutorService executor;

    public VoiceCallbackDispatcher(AudioCallback callback) {
        this.callback = callback;
        IMainInternalService mainInternalService = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        if (mainInternalService != null) {
            executor = mainInternalService.getExecutor(3);
        }
    }

    public void reportError(int errorCode, String errorMessage) {
        if (isMainThread()) {
            notifyError(errorCode, errorMessage);
        } else {
            executor.execute(() -> notifyError(errorCode, errorMessage));
        }
    }

    /**
     * Package-private; builds the success result before any thread switch, so the same object
     * reaches onSuccess whether it is delivered directly or from the executor task.
     */
    void reportJoinSuccess(String channel, String uid, int elapsed) {
        AudioResult result = AudioResult.success(channel, uid, elapsed);
        if (isMainThread()) {
            notifySuccess(result);
        } else {
            executor.execute(() -> notifySuccess(result));
        }
    }

    public void unmuteUser(String uid) {
        if (isMainThread()) {
            notifyUserMute(uid, false);
        } else {
            executor.execute(() -> notifyUserMute(uid, false));
        }
    }

    public void muteUser(String uid) {
        if (isMainThread()) {
            notifyUserMute(uid, true);
        } else {
            executor.execute(() -> notifyUserMute(uid, true));
        }
    }

    /**
     * In team mode nothing is reported; otherwise muted is the mute state passed on.
     */
    public void setUserMuted(boolean isTeam, String uid, boolean muted) {
        // Returning here means team mode never reaches notifyUserMute on either thread, whatever
        // muted holds.
        if (isTeam) {
            return;
        }
        if (isMainThread()) {
            notifyUserMute(uid, muted);
        } else {
            executor.execute(() -> notifyUserMute(uid, muted));
        }
    }

    public void muteAllRemote(String uid, boolean value) {
        if (isMainThread()) {
            notifyMuteAll(uid, value);
        } else {
            executor.execute(() -> notifyMuteAll(uid, value));
        }
    }

    public void reportUserOffline(String uid, int reason) {
        if (isMainThread()) {
            notifyUserOffline(uid, reason);
        } else {
            executor.execute(() -> notifyUserOffline(uid, reason));
        }
    }

    public void reportNetworkQuality(String uid, int txQuality, int rxQuality) {
        if (isMainThread()) {
            notifyNetworkQuality(uid, txQuality, rxQuality);
        } else {
            executor.execute(() -> notifyNetworkQuality(uid, txQuality, rxQuality));
        }
    }

    public void leaveChannel() {
        if (isMainThread()) {
            notifyLeaveChannel();
        } else {
            executor.execute(() -> notifyLeaveChannel());
        }
    }

    /**
     * A newly joined user is reported and then marked muted (true); a later stream add lifts this
     * through unmuteUser.
     */
    public void reportUserJoined(String uid, int elapsed) {
        if (isMainThread()) {
            notifyUserJoined(uid, elapsed);
            notifyUserMute(uid, true);
        } else {
            // Off the main thread the two notifications are separate tasks, so whether
            // onUserJoined still comes before onUserMuteAudio depends on how the executor orders
            // its tasks.
            executor.execute(() -> notifyUserJoined(uid, elapsed));
            executor.execute(() -> notifyUserMute(uid, true));
        }
    }

    public void reportConnectionLost() {
        if (isMainThread()) {
            notifyConnectionLost();
        } else {
            executor.execute(() -> notifyConnectionLost());
        }
    }

    /**
     * Converts samples on the calling thread, so the task only captures the finished array. A null
     * sample leaves a null entry at the same index: three samples with the middle one null give
     * infos of length three whose index 1 is null. value itself must not be null, since its length
     * is read directly.
     */
    public void reportVolume(final AudioVolumeSample[] value, final int totalVolume) {
        final AudioVolumeInfo[] infos = new AudioVolumeInfo[value.length];
        for (int i = 0; i < value.length; i++) {
            AudioVolumeSample v = value[i];
            if (v != null) {
                infos[i] = new AudioVolumeInfo(v.uid, v.volume);
            }
        }
        if (isMainThread()) {
            notifyVolume(infos, totalVolume);
        } else {
            executor.execute(() -> notifyVolume(infos, totalVolume));
        }
    }

    private void notifySuccess(AudioResult result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private void notifyError(int errorCode, String errorMessage) {
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
        }
    }

    private void notifyUserMute(String uid, boolean value) {
        if (callback != null) {
            callback.onUserMuteAudio(uid, value);
        }
    }

    private void notifyMuteAll(String uid, boolean value) {
        if (callback != null) {
            callback.onMuteAllRemoteAudio(uid, value);
        }
    }

    private void notifyUserOffline(String uid, int reason) {
        if (callback != null) {
            callback.onUserOffline(uid, reason);
        }
    }

    private void notifyNetworkQuality(String uid, int txQuality, int rxQuality) {
        if (callback != null) {
            callback.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    private void notifyLeaveChannel() {
        if (callback != null) {
            callback.onLeaveChannel();
        }
    }

    private void notifyUserJoined(String uid, int elapsed) {
        if (callback != null) {
            callback.onUserJoined(uid, elapsed);
        }
    }

    private void notifyConnectionLost() {
        if (callback != null) {
            callback.onConnectionLost();
        }
    }

    private void notifyVolume(final AudioVolumeInfo[] infos, int totalVolume) {
        if (callback != null) {
            callback.onAudioVolumeIndication(infos, totalVolume);
        }
    }

    /**
     * Compares the current thread with the thread that owns the main Looper, which decides between
     * direct delivery and the executor.
     */
    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
