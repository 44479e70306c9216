package gsdk.optional.voice;

/**
 * What AudioController reports of one playback.
 */
interface VoicePlayerListener {
    void onStart();

    void onStop();

    void onError(int err);

    void onComplete();
}
