/*
 * Collects a store folder, a file name and a record listener through chained setters that each
 * return this; build passes them as they are to VoiceRecordOptions, so any value never set arrives
 * there as null.
 */
package gsdk.optional.voice;

import java.io.File;

class VoiceRecordBuilder {
    private File storeDir;
    private String fileName;
    private VoiceRecordListener recordListener;

    VoiceRecordBuilder setStoreDir(File storeDir) {
        this.storeDir = storeDir;
        return this;
    }

    VoiceRecordBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    VoiceRecordBuilder setRecordListener(VoiceRecordListener recordListener) {
        this.recordListener = recordListener;
        return this;
    }

    VoiceRecordOptions build() {
        return new VoiceRecordOptions(storeDir, fileName, recordListener);
    }
}
