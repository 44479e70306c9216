package gsdk.optional.voice;

import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;

import java.io.File;

/**
 * The voices kept in the store folder, each under the file name of its id.
 */
class VoiceCache {
    private final File storeDir;

    VoiceCache(VoiceMessageConfig config) {
        storeDir = VoiceUtils.getStoreDir(config.getVoiceStorePath());
    }

    boolean contains(String voiceId) {
        return getFile(voiceId).isFile();
    }

    File getFile(String voiceId) {
        return new File(storeDir, VoiceUtils.getFileName(voiceId));
    }

    /** An uploaded recording is kept under its URL, so playing the URL needs no download. */
    void put(String voiceId, String voiceUrl) {
        getFile(voiceId).renameTo(getFile(voiceUrl));
    }

    void remove(String voiceId) {
        getFile(voiceId).delete();
    }
}
