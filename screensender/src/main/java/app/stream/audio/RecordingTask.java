package app.stream.audio;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone (AudioCapture's 44.1 kHz stereo 16-bit) and encodes it to AAC-LC; each
 * encoded frame goes to the PacketWriter with its 7-byte ADTS header as head. Runs until its
 * thread is interrupted.
 */
public class RecordingTask implements Runnable {

    private static final String TAG = "RecordingTask";
    private static final int BIT_RATE = 128000;
    /** ADTS sampling frequency index of 44100 Hz. */
    private static final int FREQ_INDEX = 4;

    private final PacketWriter writer;
    private final RecordingCallback callback;

    public RecordingTask(PacketWriter writer, RecordingCallback callback) {
        this.writer = writer;
        this.callback = callback;
    }

    @Override
    public void run() {
        AudioRecord record = null;
        MediaCodec codec = null;
        try {
            // whole frames of 4 bytes (2 channels x 16 bits), as AudioRecord requires
            int bufferSize = Math.max(AudioCapture.BUFFER_SIZE, 4096) / 4 * 4;
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioCapture.SAMPLE_RATE,
                    AudioCapture.CHANNEL_CONFIG, AudioCapture.AUDIO_ENCODING, bufferSize);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                    AudioCapture.SAMPLE_RATE, AudioCapture.CHANNEL_COUNT);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            record.startRecording();
            callback.onRecordingStart();

            byte[] pcm = new byte[bufferSize];
            long startNanos = System.nanoTime();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!Thread.currentThread().isInterrupted()) {
                int read = record.read(pcm, 0, pcm.length);
                if (read < 0) {
                    throw new IOException("AudioRecord.read " + read);
                }
                int in = codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer input = codec.getInputBuffer(in);
                    input.clear();
                    int n = Math.min(read, input.remaining());
                    input.put(pcm, 0, n);
                    codec.queueInputBuffer(in, 0, n, (System.nanoTime() - startNanos) / 1000, 0);
                }
                int out;
                while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        byte[] data = new byte[info.size];
                        ByteBuffer output = codec.getOutputBuffer(out);
                        output.position(info.offset);
                        output.get(data);
                        writer.write(adtsHeader(data.length), data);
                    }
                    codec.releaseOutputBuffer(out, false);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "recording failed", e);
            if (!Thread.currentThread().isInterrupted()) {
                callback.onRecordingError();
            }
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
        }
    }

    /** The ADTS header of one AAC-LC frame of dataLength bytes. */
    static byte[] adtsHeader(int dataLength) {
        int len = dataLength + 7;
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        int channels = AudioCapture.CHANNEL_COUNT;
        return new byte[]{
                (byte) 0xFF,
                (byte) 0xF1,
                (byte) (((profile - 1) << 6) + (FREQ_INDEX << 2) + (channels >> 2)),
                (byte) (((channels & 3) << 6) + (len >> 11)),
                (byte) ((len & 0x7FF) >> 3),
                (byte) (((len & 7) << 5) + 0x1F),
                (byte) 0xFC};
    }

    public interface PacketWriter {
        void write(byte[] head, byte[] data) throws IOException;
    }

    public interface RecordingCallback {
        void onRecordingStart();

        void onRecordingError();
    }
}
