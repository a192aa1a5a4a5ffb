/*
 * Captures media, game and unknown-usage playback through a MediaProjection as 16-bit stereo PCM,
 * using the playback-capture API added in Android 10. A background thread streams the raw chunks
 * to the socket, each optionally preceded by an 8-byte length and timestamp header. start builds
 * and starts the AudioRecord and then launches the thread. stop interrupts and joins the thread,
 * stops and releases the recorder, and closes the socket.
 */
package app.stream.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class SystemAudioCapture {

    private static final String TAG = "SystemAudioCapture";
    private static final int ENCODING_PCM_16BIT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_STEREO;
    /**
     * The same value sets the AudioRecord buffer size and the maximum bytes taken by each read.
     */
    private int bufferSize;
    private int sampleRate;
    private OutputStream outputStream;
    private AudioRecord audioRecord;
    private Thread captureThread;
    private Socket socket;
    private ByteBuffer headerBuffer = ByteBuffer.allocate(8);

    public SystemAudioCapture(Socket socket, int bufferSize, int sampleRate) {
        this.socket = socket;
        this.bufferSize = bufferSize;
        this.sampleRate = sampleRate;
    }

    public void start(MediaProjection projection, long startTimeNanos, boolean writeHeader) {
        Log.d(TAG, "startAudioCapture() called " + bufferSize + " " + AudioRecord.getMinBufferSize(sampleRate, CHANNEL_MASK, ENCODING_PCM_16BIT));
        // 配置录音源：捕获系统音频
        AudioPlaybackCaptureConfiguration config =
                new AudioPlaybackCaptureConfiguration.Builder(projection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                        .build();

        // 配置音频格式
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(ENCODING_PCM_16BIT)
                .setSampleRate(sampleRate)
                .setChannelMask(CHANNEL_MASK)
                .build();

        // 初始化AudioRecord
        audioRecord = new AudioRecord.Builder()
                .setAudioFormat(format)
                .setBufferSizeInBytes(bufferSize)
                .setAudioPlaybackCaptureConfig(config)
                .build();
        // Recording starts before the thread exists, so audio captured in between waits in the
        // recorder's buffer.
        audioRecord.startRecording();


        captureThread = new Thread(() -> {
            try {
                // If the stream can't be opened, the thread ends while the recorder keeps running
                // until stop.
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            byte[] buffer = new byte[bufferSize];
            boolean isRecording = true;
            // The loop ends on interrupt, a write failure or a negative error code from a read.
            // Reads returning 0 are skipped and retried.
            while (isRecording && !captureThread.isInterrupted()) {
                // This byte-array read blocks, so an interrupt is seen only after it returns.
                int bytesRead = audioRecord.read(buffer, 0, bufferSize);
                if (bytesRead > 0) {
                    try {
                        if(writeHeader){
                            headerBuffer.clear();
                            // The header holds bytes read, then milliseconds since start. For
                            // example, 4096 bytes read 1.5 s after start give 4096 and 1500.
                            headerBuffer.putInt(bytesRead);
                            int ts = (int) ((System.nanoTime() - startTimeNanos) / 1000000L);
                            headerBuffer.putInt(ts);
                            outputStream.write(headerBuffer.array());
                            Log.d(TAG, "audio frame = [" + bytesRead + "]" + ts);
                        }
                        outputStream.write(buffer, 0, bytesRead);
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        isRecording = false;
                    }
                } else if (bytesRead < 0) {
                    isRecording = false;
                }
            }
        });
        captureThread.setName("SystemAudioCapture");
        captureThread.start();
    }


    /**
     * The thread is joined before the recorder is stopped and released, so the loop's read cannot
     * touch a released AudioRecord. An interrupted join is ignored and teardown goes on.
     */
    public void stop() {
        Log.d(TAG, "stopAudioCapture() called");
        if (captureThread != null) {
            captureThread.interrupt();
            try {
                captureThread.join();
            } catch (InterruptedException ignored) {
            }
            captureThread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        // Closing here also closes the socket shared with the AudioCapture that created this
        // object.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
