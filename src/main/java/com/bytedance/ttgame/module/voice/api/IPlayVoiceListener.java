package com.bytedance.ttgame.module.voice.api;

import java.io.File;

/**
 * The game's listener for playing voice messages. Calls arrive on the main thread.
 */
public interface IPlayVoiceListener {
    void onDownLoadSuccess(String voiceId, File voiceFile);

    void onStart(String voiceId);

    void onComplete(String voiceId);

    /** 6 when the server has no such voice, -202 for another download failure, -201 for a player error. */
    void onError(int code, String message);
}
