package gsdk.optional.voice;

import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;

/**
 * Holds the game's VoiceMessageConfig; active while it holds one.
 */
public class VoiceContext {
    private final VoiceMessageConfig config;

    public VoiceContext(VoiceMessageConfig config) {
        this.config = config;
    }

    public VoiceMessageConfig getConfig() {
        return config;
    }

    public boolean isActive() {
        return config != null;
    }
}
