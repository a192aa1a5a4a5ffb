/*
 * Runs a RecordingTask on a named thread that passes packets back through write. write frames each
 * packet onto the socket's output stream behind an 8-byte header holding the total length and the
 * milliseconds since the start time. startRecording and stopRecording are synchronized, and a new
 * start stops any running thread first. The default listener only logs; setListener replaces it.
 */
package app.stream.audio;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class MicRecording implements RecordingTask.PacketWriter {

    private static final String TAG = "MicRecording";
    private static final int STATE_IDLE = 1;
    private static final int STATE_RECORDING = 2;
    /**
     * Passed to onError when there is no socket. STATE_RECORDING (2) is passed when the task
     * reports an error.
     */
    public static final int ERROR_NO_SOCKET = 3;
    private OutputStream outputStream;
    private Socket socket;
    /**
     * Reused for every packet and cleared before each fill.
     */
    private ByteBuffer headerBuffer = ByteBuffer.allocate(8);
    private Thread recordingThread;
    private long startTimeNanos = 0;
    private RecordingListener listener = new RecordingListener() {
        @Override
        public void onStart() {
            Log.d("MAIN", "onStart ");
        }
        @Override
        public void onError(int exception) {
            Log.d("MAIN", "onError " + exception);
        }
        @Override
        public void onFinish() {
            Log.d("MAIN", "onFinish ");
        }
    };

    public MicRecording(Socket socket, long startTimeNanos) {
        this.socket = socket;
        this.startTimeNanos = startTimeNanos;
    }

    /**
     * Interrupt only signals the thread and does not wait for it. onFinish fires only when a
     * thread existed, so repeated calls are silent.
     */
    public synchronized void stopRecording() {
        Log.d(TAG, "Recording stopped ");
        if (recordingThread != null) {
            recordingThread.interrupt();
            recordingThread = null;
            listener.onFinish();
        }
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    /**
     * With a null socket, only onError(3) happens. If getOutputStream throws, the error is printed
     * and no thread starts.
     */
    public synchronized void startRecording() {
        if (socket == null) {
            listener.onError(ERROR_NO_SOCKET);
            return;
        }
        try {
            if (recordingThread != null) {
                stopRecording();
            }
            outputStream = socket.getOutputStream();
            recordingThread = new Thread(new RecordingTask(this, new RecordingTask.RecordingCallback() {
                @Override
                public void onRecordingStart() {
                    listener.onStart();
                }
                @Override
                public void onRecordingError() {
                    // Called from the recording task, this reports error code 2 and then tears the
                    // thread down through the synchronized stop.
                    listener.onError(STATE_RECORDING);
                    stopRecording();
                }
            }));
            recordingThread.setName("AudioRecordingThread");
            recordingThread.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void write(byte[] head, byte[] data) throws IOException {
        int len = head.length + data.length;
        headerBuffer.clear();
        headerBuffer.putInt(len);
        int captureTimeMs = (int) ((System.nanoTime() - startTimeNanos) / 1000000L);
        headerBuffer.putInt(captureTimeMs);
        outputStream.write(headerBuffer.array());
        outputStream.write(head, 0, head.length);
        outputStream.write(data, 0, data.length);
        outputStream.flush();
    }

    public interface RecordingListener {
        void onStart();
        void onError(int exception);
        void onFinish();
    }

}
