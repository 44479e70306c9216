package gsdk.optional.voice;

import timber.log.Timber;

/**
 * The module's local log, written through Timber under the given tag. The message is a
 * String.format pattern for the arguments.
 */
public final class VoiceLogger {
    private VoiceLogger() {
    }

    public static void info(String tag, String format, Object... args) {
        Timber.tag(tag).i(format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        Timber.tag(tag).w(format, args);
    }

    public static void error(String tag, String format, Object... args) {
        Timber.tag(tag).e(format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        Timber.tag(tag).d(format, args);
    }
}
