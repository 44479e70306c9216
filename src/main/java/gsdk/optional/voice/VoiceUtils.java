package gsdk.optional.voice;

import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class VoiceUtils {
    private VoiceUtils() {
    }

    static String generateVoiceId() {
        return UUID.randomUUID().toString();
    }

    /** The folder at path, made if missing; for an empty path, one under java.io.tmpdir. */
    static File getStoreDir(String path) {
        File dir = TextUtils.isEmpty(path)
                ? new File(System.getProperty("java.io.tmpdir"), "gsdk_voice") : new File(path);
        dir.mkdirs();
        return dir;
    }

    /** The file name a voice is kept under; any id, a URL too, maps to one. */
    static String getFileName(String voiceId) {
        return UUID.nameUUIDFromBytes(voiceId.getBytes(StandardCharsets.UTF_8)) + ".wav";
    }
}
