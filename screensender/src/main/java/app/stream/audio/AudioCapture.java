/*
 * Opens a TCP socket to the sink's host and AAC port, writes a 20-byte audio parameter header,
 * then starts microphone or playback capture on that same socket. connect must run first, because
 * startCapture relies on the socket, start time and projection it stores. stopCapture ends
 * whichever capture is running. destroy calls stopCapture and then closes the socket.
 * SystemAudioCapture.stop also closes the socket it was given, which is this object's socket.
 */
package app.stream.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import app.stream.StreamConfig;
import app.device.SinkInfo;

import com.talrelia.screensender.aircast.settings.Setting;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Sends an audio parameter header to the sink's AAC port, then starts microphone capture (MIC) or
 * playback capture (SYSTEM) as the encode setting says.
 */
public class AudioCapture {
    private static final String TAG = "AudioCapture";
    public static final int CHANNEL_COUNT = 2;
    public static final int BIT_DEPTH = 16;
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    public static final int SAMPLE_RATE = 44100;
    /**
     * Worked out once when the class loads, as the minimum AudioRecord buffer for 44100 Hz stereo
     * 16-bit PCM; the "* 1" leaves it at that minimum.
     */
    public static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(
            SAMPLE_RATE,
            CHANNEL_CONFIG,
            AUDIO_ENCODING
    ) * 1;
    private Socket socket;
    private  long captureStartTime;
    private  SystemAudioCapture systemCapture;
    private  MicRecording micCapture;
    private  MediaProjection projection;

    /**
     * Fills five big-endian ints, 4 bytes each, for 20 bytes: the enabled flag (0 when audio is
     * off, else 1), channels 2, rate 44100, a zero, and bit depth 16.
     */
    private byte[] buildAudioParam(boolean audioOff) {
        ByteBuffer buffer = ByteBuffer.allocate(20);
        buffer.clear();
        buffer.putInt(audioOff ? 0 : 1);
        buffer.putInt(CHANNEL_COUNT);
        buffer.putInt(SAMPLE_RATE);
        buffer.putInt(0);
        buffer.putInt(BIT_DEPTH);
        Log.d(TAG, "getAudioParam() called with: audioDisable = [" + audioOff + "]" + (BUFFER_SIZE/4));
        return buffer.array();
    }

    /**
     * When the setting is OFF, or SYSTEM below Android 10, nothing is started, but the socket and
     * its header stay in place.
     */
    public void startCapture() {
        Log.d(TAG, "startCapture() called");
        Setting.EncodeAudio encodeAudio = Setting.get().getEncodeAudio();
        // MIC records the microphone, replacing a recording already running; SYSTEM
        // captures playback through the cast's MediaProjection (Android 10 and later).
        if (encodeAudio == Setting.EncodeAudio.MIC) {
            if (micCapture != null) {
                micCapture.stopRecording();
            }
            // The microphone recorder shares this socket and the start time passed to connect, so
            // its packet timestamps count from that time.
            micCapture = new MicRecording(socket, captureStartTime);
            micCapture.startRecording();
        } else if (encodeAudio == Setting.EncodeAudio.SYSTEM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // BUFFER_SIZE sets both the AudioRecord buffer and the size of each read in the system
            // capture.
            systemCapture = new SystemAudioCapture(socket, BUFFER_SIZE, SAMPLE_RATE);
            systemCapture.start(projection, captureStartTime, true);
        }
    }


    public void stopCapture() {
        Log.d(TAG, "stopCapture() called");
        // 停止外部音频采集（麦克风音频）
        if (micCapture != null) {
            micCapture.stopRecording();
            micCapture = null;
        }
        // 停止内部音频采集
        if (systemCapture != null) {
            systemCapture.stop();
            systemCapture = null;
        }
    }

    /**
     * Runs in a fixed order: store the time and projection, set socket options, connect with a
     * 5000 ms timeout, send the header, then start capture. Any IOException is printed and capture
     * is not started.
     */
    public void connect(SinkInfo sinkInfo, long time, MediaProjection mediaProjection) {
        captureStartTime = time;
        projection = mediaProjection;
        try {
            socket = new Socket();
            // The relative weights rank connection time 2, latency 1 and bandwidth 0. Traffic
            // class 16 below is 0x10, the IPTOS_LOWDELAY value.
            socket.setPerformancePreferences(2, 1, 0);
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            socket.setTrafficClass(16);
            socket.connect(new InetSocketAddress(sinkInfo.getHost(), sinkInfo.getAacPort()),StreamConfig.CONNECT_TIMEOUT_MS);
            // The header is still sent when audio is OFF, with its first int set to 0.
            byte[] paramData = buildAudioParam(Setting.get().getEncodeAudio() == Setting.EncodeAudio.OFF);
            socket.getOutputStream().write(paramData, 0, paramData.length);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        startCapture();
    }
    public void destroy() {
        Log.d(TAG, "destroy() called");
        stopCapture();
        // Reads the field into a local before closing it, then clears the field, so a second
        // destroy skips the close.
        Socket socket = this.socket;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.socket = null;
        }
    }
}
