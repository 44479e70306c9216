package com.bytedance.ttgame.module.voice.api;

/**
 * The game's listener for recording and sending voice messages. Calls arrive on the main thread.
 */
public interface IRecordVoiceListener {
    void onStart();

    void onAudioVolume(double volume);

    /** Milliseconds left before the recording stops by itself. */
    void onTick(long tick);

    void onTickFinish();

    void onComplete(long duration);

    void onUploadSuccess(VoiceInfo voiceInfo);

    /** -101 for a recording under a second, -102 for a recorder error, -103 for a failed upload. */
    void onError(int code, String message);
}
