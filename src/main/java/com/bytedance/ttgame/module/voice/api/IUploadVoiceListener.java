package com.bytedance.ttgame.module.voice.api;

/**
 * The game's listener for one upload.
 */
public interface IUploadVoiceListener {
    void onUploadSuccess(String voiceUrl);

    void onError(int code, String message);
}
