/*
 * Drives the microphone and the media player for voice messages. startRecord opens an AudioRecord
 * on the caller's thread and, if it starts, hands it to a new thread. That thread writes 100 ms
 * reads into a WAV file until stopRequested is set or 60 s pass. finishRecord sets the flags and
 * joins that thread, so unless the caller is interrupted, the final callback has run by the time
 * it returns. Record and play params must be set before startRecord or play.
 */
package gsdk.optional.voice;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records voice messages from the microphone into WAV files (16-bit mono PCM) and plays them.
 * Recording runs on a thread of its own, which reports to the VoiceRecordListener; playback
 * reports to the VoicePlayerListener on the thread that called play.
 */
class AudioController {
    /**
     * One second at 16000 mono 16-bit samples is 32,000 bytes.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * Recordings under this are deleted and reported as onError(-1).
     */
    private static final long MIN_DURATION_MS = 1000;
    private static final long MAX_DURATION_MS = 60000;
    private static final long TICK_MS = 1000;

    private final Context context;
    private VoiceRecordOptions recordOptions;
    private VoicePlayParams playParams;
    /**
     * Set before the thread starts and cleared by that thread after the recorder is released;
     * volatile because both threads touch it.
     */
    private volatile Thread recordThread;
    /**
     * Written by finishRecord and read by the recording loop. cancelRequested is set before
     * stopRequested, so the loop never sees a stop without its cancel.
     */
    private volatile boolean stopRequested;
    private volatile boolean cancelRequested;
    private MediaPlayer player;
    private VoicePlayerListener playingListener;

    AudioController(Context context) {
        this.context = context;
    }

    void setRecordParams(VoiceRecordOptions options) {
        this.recordOptions = options;
    }

    boolean isRecording() {
        return recordThread != null;
    }

    /**
     * Starts recording with the last record params. A recorder that can't start is reported as
     * onError(-2).
     */
    void startRecord() {
        // A second start during a recording is ignored and reports nothing.
        if (isRecording()) {
            return;
        }
        VoiceRecordOptions options = recordOptions;
        // At least SAMPLE_RATE / 5 = 3200 bytes, which is 100 ms of 16-bit audio, or the platform
        // minimum if that is larger.
        int bufferSize = Math.max(SAMPLE_RATE / 5, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
            // startRecording can fail without throwing, so the state is checked and turned into an
            // exception that shares the cleanup below.
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("recorder did not start");
            }
        } catch (RuntimeException e) {
            VoiceLog.logMonitorError("[AudioController] can't start recording: " + e);
            if (record != null) {
                record.release();
            }
            options.recordListener.onError(-2);
            return;
        }
        // Reset before the thread exists, so a stop left from an earlier recording can't end this
        // one at once.
        stopRequested = false;
        cancelRequested = false;
        AudioRecord recorder = record;
        Thread thread = new Thread(() -> record(recorder, options), "voice-record");
        // Set before start, so isRecording is true and onStart precedes any onTick or
        // onAudioVolume from the thread.
        recordThread = thread;
        options.recordListener.onStart();
        thread.start();
    }

    /**
     * Stops the recording and waits for its thread: a cancelled one, or one under a second, is
     * deleted.
     */
    void finishRecord(boolean cancel) {
        // Read once into a local, since the recording thread may clear the field at any time.
        Thread thread = recordThread;
        if (thread == null) {
            return;
        }
        cancelRequested = cancel;
        stopRequested = true;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * After its loop it reports one of onError(-2), onCancel, onError(-1) or onComplete.
     */
    private void record(AudioRecord record, VoiceRecordOptions options) {
        VoiceRecordListener listener = options.recordListener;
        File file = new File(options.storeDir, options.fileName);
        long samples = 0;
        long nextTick = 0;
        boolean failed = false;
        // Mode rw keeps an existing file, so setLength(0) empties it first. The 44 zero bytes
        // reserve room for the header, which is written once the sample count is known.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            short[] buffer = new short[SAMPLE_RATE / 10];
            byte[] bytes = new byte[buffer.length * 2];
            while (!stopRequested) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IOException("AudioRecord.read returned " + read);
                }
                double power = 0;
                for (int i = 0; i < read; i++) {
                    power += buffer[i] * buffer[i];
                    // Low byte first, as WAV needs: 3000 = 0x0BB8 is written as B8, then 0B.
                    bytes[2 * i] = (byte) buffer[i];
                    bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                }
                out.write(bytes, 0, read * 2);
                samples += read;
                // A read of 0 samples, or silence, gives 0 and avoids dividing by zero.
                listener.onAudioVolume(power > 0 ? 10 * Math.log10(power / read) : 0);
                long elapsed = samples * 1000 / SAMPLE_RATE;
                // At most one tick per read. Ticks pass 60000, 59000 and so on down to 1000, and
                // the nextTick bound stops a tick of 0.
                if (elapsed >= nextTick && nextTick < MAX_DURATION_MS) {
                    listener.onTick(MAX_DURATION_MS - nextTick);
                    nextTick += TICK_MS;
                }
                if (elapsed >= MAX_DURATION_MS) {
                    listener.onTickFinish();
                    break;
                }
            }
            writeWavHeader(out, samples);
        } catch (IOException e) {
            VoiceLog.logMonitorError("[AudioController] recording failed: " + e);
            failed = true;
        }
        // Released and cleared before any callback, so a listener may start a new recording.
        record.stop();
        record.release();
        recordThread = null;

        long duration = samples * 1000 / SAMPLE_RATE;
        // Checked in order: a failure wins over a cancel, and a cancel wins over the minimum, so a
        // short cancelled recording reports onCancel.
        if (failed) {
            file.delete();
            listener.onError(-2);
        } else if (cancelRequested) {
            file.delete();
            listener.onCancel();
        } else if (duration < MIN_DURATION_MS) {
            file.delete();
            listener.onError(-1);
        } else {
            listener.onComplete(file, duration);
        }
    }

    private static void writeWavHeader(RandomAccessFile out, long samples) throws IOException {
        // The 60 s cap is 960,000 samples, which is 1,920,000 bytes and well inside an int.
        int dataSize = (int) (samples * 2);
        out.seek(0);
        out.writeBytes("RIFF");
        // The RIFF size is the file length minus 8. reverseBytes turns RandomAccessFile's
        // big-endian writes into little-endian.
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVEfmt ");
        // PCM format 1, one channel, a byte rate of 16000 × 2 = 32000, and block align 2.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
    }

    void setPlayParams(VoicePlayParams params) {
        this.playParams = params;
    }

    /** Plays the file with the last play params: mode 0 through the speaker, else the earpiece. */
    void play(File file) {
        // Any current playback's listener gets onStop before this one starts.
        stop();
        VoicePlayerListener listener = playParams.playerListener;
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Stored before setup, so stop and the player's listeners can match this player.
        player = mediaPlayer;
        playingListener = listener;
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(playParams.playMode == 0 ? AudioAttributes.USAGE_MEDIA
                            : AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Changes the shared AudioManager speakerphone setting, not only this player.
            audioManager.setSpeakerphoneOn(playParams.playMode == 0);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // releasePlayer leaves the fields alone if a newer player has replaced this one.
            mediaPlayer.setOnCompletionListener(mp -> {
                releasePlayer(mp);
                listener.onComplete();
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                releasePlayer(mp);
                listener.onError(what);
                // Returning true marks the error handled, so MediaPlayer doesn't also call the
                // completion listener.
                return true;
            });
            // prepare is synchronous, so onStart follows only once the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            VoiceLog.logMonitorError("[AudioController] can't play " + file + ": " + e);
            releasePlayer(mediaPlayer);
            listener.onError(-1);
            return;
        }
        listener.onStart();
    }

    /** Stops the playback, if any, and reports onStop to its listener. */
    void stop() {
        MediaPlayer mediaPlayer = player;
        if (mediaPlayer == null) {
            return;
        }
        VoicePlayerListener listener = playingListener;
        releasePlayer(mediaPlayer);
        // The listener was read before releasePlayer cleared playingListener.
        listener.onStop();
    }

    private void releasePlayer(MediaPlayer mediaPlayer) {
        if (player == mediaPlayer) {
            player = null;
            playingListener = null;
        }
        mediaPlayer.release();
    }

    /** Stops playback and cancels a recording. */
    void release() {
        stop();
        // Cancels any recording, which waits for its thread to delete the file and send onCancel.
        finishRecord(true);
    }
}
