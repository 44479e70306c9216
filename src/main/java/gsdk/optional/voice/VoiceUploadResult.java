/*
 * Holds one upload's outcome; success is judged only by a non-null URL, so the error message is
 * meaningful only when isSuccess is false.
 */
package gsdk.optional.voice;

/**
 * An upload: the voice's URL, or an error message.
 */
class VoiceUploadResult {
    private final String voiceUrl;
    private final String errorMessage;

    VoiceUploadResult(String voiceUrl, String errorMessage) {
        this.voiceUrl = voiceUrl;
        this.errorMessage = errorMessage;
    }

    boolean isSuccess() {
        return voiceUrl != null;
    }

    String getVoiceUrl() {
        return voiceUrl;
    }

    String getErrorMessage() {
        return errorMessage;
    }
}
