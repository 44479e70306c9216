/*
 * Built by VoiceRecordBuilder.build, which passes its fields in as they are, so a value the
 * builder never got is null here.
 */
package gsdk.optional.voice;

import java.io.File;

/**
 * Where AudioController records to and whom it tells.
 */
class VoiceRecordOptions {
    final File storeDir;
    final String fileName;
    final VoiceRecordListener recordListener;

    VoiceRecordOptions(File storeDir, String fileName, VoiceRecordListener recordListener) {
        this.storeDir = storeDir;
        this.fileName = fileName;
        this.recordListener = recordListener;
    }
}
