package gsdk.optional.voice;

/**
 * How AudioController plays: the output (0 speaker, 1 earpiece) and whom it tells.
 */
class VoicePlayParams {
    final int playMode;
    final VoicePlayerListener playerListener;

    VoicePlayParams(int playMode, VoicePlayerListener playerListener) {
        this.playMode = playMode;
        this.playerListener = playerListener;
    }
}
