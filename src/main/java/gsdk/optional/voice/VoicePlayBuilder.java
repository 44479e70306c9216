/*
 * Collects a play mode and a player listener through chained setters and builds a VoicePlayParams
 * from them; unset values stay 0 and null.
 */
package gsdk.optional.voice;

class VoicePlayBuilder {
    private int playMode;
    private VoicePlayerListener playerListener;

    VoicePlayBuilder setPlayMode(int playMode) {
        this.playMode = playMode;
        return this;
    }

    VoicePlayBuilder setPlayerListener(VoicePlayerListener playerListener) {
        this.playerListener = playerListener;
        return this;
    }

    VoicePlayParams build() {
        return new VoicePlayParams(playMode, playerListener);
    }
}
