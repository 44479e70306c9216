package gsdk.optional.voice;

/**
 * One speaker's volume, as taken from the engine's volume indication.
 */
public class AudioVolumeSample {
    public final String uid;
    public final int volume;

    public AudioVolumeSample(String uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }
}
