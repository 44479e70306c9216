package gsdk.optional.voice;

import java.io.File;

/**
 * A download: the file, or an error code (-1107 when the server has no such voice) and message.
 */
class VoiceFetchResult {
    private final File file;
    private final int errorCode;
    private final String errorMessage;

    VoiceFetchResult(File file, int errorCode, String errorMessage) {
        this.file = file;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    boolean isSuccess() {
        return file != null;
    }

    File getFile() {
        return file;
    }

    int getErrorCode() {
        return errorCode;
    }

    String getErrorMessage() {
        return errorMessage;
    }
}
