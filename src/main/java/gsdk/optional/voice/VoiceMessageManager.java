/*
 * Manages voice messages. It plays a message by id, either from the cache or after a download,
 * plays a list of ids in order, records to a file, and uploads finished recordings. Playback and
 * recording go through an AudioController. Downloads and uploads come from VoiceRepository as
 * LiveData, with one fetch observer and one upload observer attached at a time, and each observer
 * removes itself after its first result. playingVoiceId and recordingVoiceId mark the current play
 * and recording. Callbacks built for an older id compare against these fields and stay silent, so
 * only the current operation reaches the app's listeners through VoiceListenerDispatcher. release
 * stops the controller, clears the listeners and cancels repository work.
 */
package gsdk.optional.voice;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService;
import com.bytedance.ttgame.module.voice.api.IUploadVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceInfo;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;
import com.bytedance.ttgame.sdk.module.location.model.Location;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class VoiceMessageManager {

    /**
     * An empty list means no queue is playing. playIndex points at the entry that is playing now.
     */
    private List<String> playQueue = Collections.emptyList();
    private int playIndex;
    private Context context;
    private AudioController audioController;
    private VoiceContext voiceContext;
    private VoiceCache voiceCache;
    private VoiceRepository voiceRepository;
    private LiveData<VoiceFetchResult> fetchResult;
    private VoiceFetchObserver fetchObserver;
    private LiveData<VoiceUploadResult> uploadResult;
    private VoiceUploadObserver uploadObserver;
    private VoiceListenerDispatcher listenerDispatcher;
    /**
     * Volatile, because audio and LiveData callbacks on other threads compare their own ids
     * against these fields.
     */
    private volatile String playingVoiceId;
    private volatile String recordingVoiceId;

    public VoiceMessageManager(Activity activity, VoiceContext voiceContext) {
        this.context = activity;
        this.audioController = new AudioController(activity);
        this.voiceContext = voiceContext;

        VoiceMessageConfig config = voiceContext.getConfig();
        voiceCache = new VoiceCache(config);
        voiceRepository = new VoiceRepository(this, activity, config.getVoiceStorePath());
        this.listenerDispatcher = new VoiceListenerDispatcher(config.getPlayVoiceListener(), config.getRecordVoiceListener());
    }

    /**
     * 根据语音id，播放语音
     */
    public void playVoiceById(String voiceId) {
        // Set before stopping, so callbacks that still arrive for the previous voice no longer
        // match and are ignored. The exception is when the same id is played again.
        playingVoiceId = voiceId;
        audioController.stop();
        // On a cache hit, playback starts on the calling thread and no download listener is
        // notified.
        if (voiceCache.contains(voiceId)) {
            VoiceLog.logStartPlay("[VoiceMessageManager] current voiceId is cache.");
            File voiceFile = voiceCache.getFile(voiceId);
            // 1、如果数据存在于缓存中，则直接调用播放接口
            playFile(voiceFile);
        } else {
            // 2、如果缓存中没有数据，则先下载文件，再播放（下载监听、播放监听）
            IMainInternalService service = ModuleManager.INSTANCE.getService(IMainInternalService.class);
            if (service != null) {
                // The fetch is started through the service's executor, which LiveData's
                // observeForever needs as its thread. If the service is missing, nothing is
                // fetched and no listener is told.
                service.getExecutor(3).execute(new Runnable() {
                    @Override
                    public void run() {
                        // Detaches the previous fetch observer first, so only the newest fetch can
                        // start playback.
                        if (fetchObserver != null) {
                            fetchResult.removeObserver(fetchObserver);
                        }
                        fetchResult = voiceRepository.fetchVoice(voiceId);
                        fetchObserver = new VoiceFetchObserver(voiceId);
                        fetchResult.observeForever(fetchObserver);
                    }
                });
            }
        }
    }

    /**
     * The list must be non-empty, because get(0) is called at once. It is kept by reference and
     * not copied.
     */
    public void playVoiceQueue(List<String> playQueue) {
        this.playQueue = playQueue;
        this.playIndex = 0;
        playVoiceById(this.playQueue.get(playIndex));
    }

    private void playFile(File file) {
        VoiceLog.logStartPlay("[VoiceMessageManager] perfrom play vocie, id:" + playingVoiceId + ", file: " + file.getAbsolutePath());
        // The callback is bound to the id being played at this moment, which is how its events are
        // later checked against playingVoiceId.
        VoicePlayerCallback callback = new VoicePlayerCallback(playingVoiceId);
        // Mode 0 is used when the voice context is inactive. Otherwise the configured play mode is
        // used.
        int playMode = 0;
        if (voiceContext.isActive()) {
            playMode = voiceContext.getConfig().getPlayMode();
        }
        VoicePlayParams playParams = new VoicePlayBuilder()
                .setPlayMode(playMode)
                .setPlayerListener(callback)
                .build();

        audioController.setPlayParams(playParams);
        audioController.play(file);
    }

    /**
     * 停止播放语音
     */
    public void stopPlaying() {
        // Clearing the queue stops onPlayFinished from moving on to the next entry.
        audioController.stop();
        clearPlayQueue();
        playingVoiceId = null;
    }

    /**
     * 开始录制语音
     */
    public void startRecording() {
        // A start while already recording is ignored, and recordingVoiceId keeps the id of the
        // recording in progress.
        if (audioController.isRecording()) {
            VoiceLog.logStartRecord("[VoiceMessageManager] current is recording.");
            return;
        }

        // A new id for each recording means callbacks from any earlier recording stop matching.
        recordingVoiceId = VoiceUtils.generateVoiceId();

        // An empty path is passed to VoiceUtils.getStoreDir when the context is inactive.
        String storePath = "";
        if (voiceContext.isActive()) {
            storePath = voiceContext.getConfig().getVoiceStorePath();
        }
        VoiceRecordCallback recordCallback = new VoiceRecordCallback(recordingVoiceId);
        VoiceRecordBuilder recordBuilder = new VoiceRecordBuilder()
                .setStoreDir(VoiceUtils.getStoreDir(storePath))
                .setFileName(VoiceUtils.getFileName(recordingVoiceId))
                .setRecordListener(recordCallback);
        audioController.setRecordParams(recordBuilder.build());
        audioController.startRecord();
    }

    /**
     * 停止录制语音
     */
    public void stopRecording() {
        // False marks a normal stop. The result arrives through VoiceRecordCallback.onComplete.
        audioController.finishRecord(false);
    }

    /**
     * 取消录制语音
     */
    public void cancelRecording() {
        // The same call as stopRecording, but with true, which marks a cancel.
        audioController.finishRecord(true);
    }

    /**
     * 释放录制、播放、上传下载等资源
     */
    public void release() {
        // Both ids are set to null, so any callback that arrives late matches neither field and is
        // ignored.
        audioController.release();
        listenerDispatcher.clear();
        voiceRepository.cancelAll();
        playingVoiceId = null;
        recordingVoiceId = null;
    }

    /**
     * 语音播放完毕
     */
    private void onPlayFinished(String voiceId) {
        // The app is told about completion before the queue moves on.
        listenerDispatcher.dispatchPlayComplete(voiceId);

        // 顺序播放语音
        if (!playQueue.isEmpty()) {
            // For example, with the queue [a, b]: when a completes, the index becomes 1 and b
            // plays. When b completes, the index becomes 2, which equals the size, so the queue is
            // cleared.
            playIndex++;
            if (playIndex < playQueue.size()) {
                playVoiceById(playQueue.get(playIndex));
            } else {
                clearPlayQueue();
            }
        }
    }

    private void clearPlayQueue() {
        playQueue = Collections.emptyList();
        playIndex = 0;
    }

    /**
     * 录音完成，准备上传录音文件
     */
    private void uploadRecord(String voiceId, long duration) {
        // The duration is reported to the app before the upload begins.
        if (listenerDispatcher != null) {
            listenerDispatcher.dispatchRecordComplete(duration);
        }

        // Uploads the id of the recording that completed, even if another recording has started
        // since. A null listener means only the dispatcher is told.
        uploadVoice(new VoiceInfo(duration, voiceId), null);
    }

    @MainThread
    public void uploadVoice(VoiceInfo voiceInfo, IUploadVoiceListener listener) {
        // Any upload observer still pending is detached first. An earlier upload that has not
        // finished then never reaches its observer or its listener.
        String voiceId = voiceInfo.getVoiceId();

        // 开始上传语音并监听上传结果
        if (uploadObserver != null) {
            uploadResult.removeObserver(uploadObserver);
        }
        uploadResult = voiceRepository.uploadVoice(voiceId);
        uploadObserver = new VoiceUploadObserver(voiceInfo, listener);
        uploadResult.observeForever(uploadObserver);
        VoiceLog.logCancelRecord("add observer to listen upload voice result.");
    }

    /**
     * Bound to the id of one recording. onStart, onError, onTick, onTickFinish and onComplete act
     * only while that id is still recordingVoiceId. onAudioVolume is forwarded without that check,
     * and onCancel only logs.
     */
    class VoiceRecordCallback implements VoiceRecordListener {

        private String recordVoiceId;

        public VoiceRecordCallback(String recordVoiceId) {
            this.recordVoiceId = recordVoiceId;
        }

        @Override
        public void onStart() {
            if (TextUtils.equals(recordingVoiceId, recordVoiceId) && listenerDispatcher != null) {
                VoiceLog.logStartRecord("[VoiceMessageManager] start");
                listenerDispatcher.dispatchRecordStart();
            }
        }

        @Override
        public void onAudioVolume(double volume) {
            if (listenerDispatcher != null) {
                VoiceLog.logStartRecord("[VoiceMessageManager] onAudioVolume = " + volume);
                listenerDispatcher.dispatchAudioVolume(volume);
            }
        }

        @Override
        public void onCancel() {
            VoiceLog.logCancelRecord("[VoiceMessageManager] record cancel");
        }

        @Override
        public void onError(int err) {
            if (TextUtils.equals(recordingVoiceId, recordVoiceId) && listenerDispatcher != null) {
                // Recorder code -1 is reported to the app as -101. Any other code becomes -102,
                // with the original code in the message. For example, code 5 gives -102 with
                // "recording has error, code:5".
                if (err == -1) {
                    VoiceLog.logCancelRecord("[VoiceMessageManager] recording too short");
                    listenerDispatcher.dispatchRecordError(-101, "recording too short.");
                } else {
                    VoiceLog.logCancelRecord("[VoiceMessageManager] reord voice onError, code = " + err);
                    listenerDispatcher.dispatchRecordError(-102, "recording has error, code:" + err);
                }
            }
        }

        @Override
        public void onTick(long tick) {
            if (TextUtils.equals(recordingVoiceId, recordVoiceId) && listenerDispatcher != null) {
                VoiceLog.logStartRecord("[VoiceMessageManager] record voice onTick, time = " + tick);
                listenerDispatcher.dispatchRecordTick(tick);
            }
        }

        @Override
        public void onTickFinish() {
            if (TextUtils.equals(recordingVoiceId, recordVoiceId) && listenerDispatcher != null) {
                VoiceLog.logStartRecord("[VoiceMessageManager] record voice onTickFinish.");
                listenerDispatcher.dispatchRecordTickFinish();
            }
        }

        @Override
        public void onComplete(File file, long duration) {
            if (TextUtils.equals(recordingVoiceId, recordVoiceId)) {
                VoiceLog.logCancelRecord("[VoiceMessageManager] record complete, duration = " + duration);
                IMainInternalService service = ModuleManager.INSTANCE.getService(IMainInternalService.class);
                if (service != null) {
                    // Posted through the service executor, so uploadVoice, which is marked
                    // @MainThread, runs on the thread its LiveData calls need.
                    service.getExecutor(3).execute(new Runnable() {
                        @Override
                        public void run() {
                            uploadRecord(recordVoiceId, duration);
                        }
                    });
                }
            }
        }
    }

    /**
     * Bound to the id it was created for. Its start, error and completion events reach the app
     * only while that id is still playingVoiceId. onStop only logs.
     */
    class VoicePlayerCallback implements VoicePlayerListener {

        private String voiceId;

        public VoicePlayerCallback(String voiceId) {
            this.voiceId = voiceId;
        }

        @Override
        public void onStart() {
            if (TextUtils.equals(playingVoiceId, voiceId) && listenerDispatcher != null) {
                VoiceLog.logStartPlay("[VoiceMessageManager-VoicePlayerListener]voice play onStart.");
                listenerDispatcher.dispatchPlayStart(voiceId);
            }
        }

        @Override
        public void onStop() {
            VoiceLog.logStopPlay("[VoiceMessageManager-VoicePlayerListener]voice play onStop.");
        }

        @Override
        public void onError(int err) {
            if (TextUtils.equals(playingVoiceId, voiceId) && listenerDispatcher != null) {
                Timber.tag("{VoiceMessage}").d("voice play onError, code:%d.", err);
                // Player errors are reported as -201, with the player's code included in the
                // message.
                listenerDispatcher.dispatchPlayError(-201,
                        "play voice has error, error: " + err);
            }
        }

        @Override
        public void onComplete() {
            if (TextUtils.equals(playingVoiceId, voiceId) && listenerDispatcher != null) {
                Timber.tag("{VoiceMessage}").d("voice play onComplete.");
                // Because of the id check, a voice that was replaced or stopped never moves the
                // queue on.
                onPlayFinished(voiceId);
            }
        }
    }

    /**
     * Acts on a result only if its voice id is still the one playing. On success, it reports the
     * download and then plays the file. On failure, error code -1107 is reported as 6 and any
     * other code as -202.
     */
    class VoiceFetchObserver implements Observer<VoiceFetchResult> {

        private String voiceId;

        public VoiceFetchObserver(String voiceId) {
            this.voiceId = voiceId;
        }

        @Override
        public void onChanged(@Nullable VoiceFetchResult fetchResult) {
            if (TextUtils.equals(playingVoiceId, voiceId) && listenerDispatcher != null) {
                if (fetchResult.isSuccess()) {
                    listenerDispatcher.dispatchDownloadSuccess(voiceId, fetchResult.getFile());
                    playFile(fetchResult.getFile());
                } else {
                    if (fetchResult.getErrorCode() == -1107) {
                        listenerDispatcher.dispatchPlayError(6, fetchResult.getErrorMessage());
                    } else {
                        listenerDispatcher.dispatchPlayError(-202, fetchResult.getErrorMessage());
                    }
                }
            }
            // 一定不要忘了移除监听
            VoiceMessageManager.this.fetchResult.removeObserver(this);
            // The fetch field is cleared whatever the outcome, so the next playVoiceById has no
            // stale observer to remove.
            fetchObserver = null;
        }
    }

    /**
     * Updates the cache on every result: it stores the URL on success and removes the entry on
     * failure. The dispatcher is told only if this recording is still current, while an explicit
     * listener is told in either case.
     */
    class VoiceUploadObserver implements Observer<VoiceUploadResult> {
        private VoiceInfo voiceInfo;
        private IUploadVoiceListener listener;

        public VoiceUploadObserver(VoiceInfo voiceInfo, IUploadVoiceListener listener) {
            this.voiceInfo = voiceInfo;
            this.listener = listener;
        }

        @Override
        public void onChanged(@Nullable VoiceUploadResult uploadResult) {
            if (uploadResult.isSuccess()) {
                String voiceId = voiceInfo.getVoiceId();
                // 上传成功之后，更新缓存
                voiceCache.put(voiceId, uploadResult.getVoiceUrl());

                if (TextUtils.equals(recordingVoiceId, voiceId) && listenerDispatcher != null) {
                    // The VoiceInfo passed to the app carries the uploaded URL where the local
                    // voice id was, and keeps the recorded duration.
                    VoiceInfo uploadVoice = new VoiceInfo(voiceInfo.getDurationMs(),
                            uploadResult.getVoiceUrl());
                    listenerDispatcher.dispatchUploadSuccess(uploadVoice);
                }
                if (listener != null) {
                    listener.onUploadSuccess(uploadResult.getVoiceUrl());
                }
            } else {
                String voiceId = voiceInfo.getVoiceId();
                // 上传失败之后，移除缓存
                voiceCache.remove(voiceId);
                if (TextUtils.equals(recordingVoiceId, voiceId) && listenerDispatcher != null) {
                    // Upload failures are reported as -103 to both the dispatcher and the explicit
                    // listener.
                    listenerDispatcher.dispatchRecordError(-103, uploadResult
                            .getErrorMessage());
                }
                if (listener != null) {
                    listener.onError(-103, uploadResult
                            .getErrorMessage());
                }
            }
            VoiceMessageManager.this.uploadResult.removeObserver(this);
            // Cleared so that the next uploadVoice has no stale observer to remove.
            uploadObserver = null;
        }
    }

    String getVoiceServerUrl() {
        return voiceContext.getConfig().getVoiceServerUrl();
    }

    public String getCurrentLanguage() {
        IMainInternalService service = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        return service.getCurrentLanguage();
    }

    public String getCountryCode(Context context) {
        // Falls back to the device's default locale when the location service is missing or has no
        // location. For example, a default locale of en_US returns "US".
        ILocationCommonService locationCommonService = ModuleManager.INSTANCE.getService(ILocationCommonService.class);
        Location location = null;
        if (locationCommonService != null) {
            location = locationCommonService.getLocationInfo(context);
        }
        if (location == null) {
            Timber.tag("Gsdk_Voice").e("LocationCommon.getLocationInfoFromSp(context) == null");
            return Locale.getDefault().getCountry();
        } else {
            return location.getCountryCode();
        }
    }
}
