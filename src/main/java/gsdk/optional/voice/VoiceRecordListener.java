package gsdk.optional.voice;

import java.io.File;

/**
 * What AudioController reports of one recording, from its recording thread.
 */
interface VoiceRecordListener {
    void onStart();

    void onAudioVolume(double volume);

    void onCancel();

    /** -1 for a recording under one second, -2 for a recorder that can't start or read. */
    void onError(int err);

    void onTick(long tick);

    void onTickFinish();

    void onComplete(File file, long duration);
}
