/*
 * Drains a MediaCodec's output on its own thread and hands each encoded buffer to a sink, tagged
 * as codec config (1) or data (3). When the output format changes, it sends the csd buffers as
 * config packets. setSink must be called before start, because run writes to the sink without
 * checking it. requestExit signals end of input and sets the stop flag. The loop ends when a
 * buffer carries the end-of-stream flag or an IllegalStateException or IOException occurs.
 */
package app.stream.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class EncoderThread extends Thread {

    private static final String TAG = "EncoderThread";
    public static final int PACKET_TYPE_CONFIG = 1;
    public static final int PACKET_TYPE_KEY = 2;
    public static final int PACKET_TYPE_DATA = 3;
    /**
     * Sixty milliseconds, the wait used for each dequeue after the first blocking one.
     */
    private static final int TIMEOUT_US = 60000;

    private MediaCodec codec;
    private volatile boolean stopped;

    public interface EncodedDataSink {
        void write(byte[] encodedData, int packetType) throws IOException;
    }

    private EncodedDataSink sink = null;

    public EncoderThread(MediaCodec codec) {
        this.codec = codec;
    }

    public void setSink(EncodedDataSink sink) {
        this.sink = sink;
    }

    /**
     * MediaCodec accepts signalEndOfInputStream only for encoders fed from a Surface. The stop
     * flag takes effect once the inner drain loop returns to the outer check.
     */
    public void requestExit() {
        Log.d(TAG, "exit() called");
        if(codec != null){
            codec.signalEndOfInputStream();
        }
        stopped = true;
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        int outIndex = -1;
        while (!stopped) {
            try {
                // A timeout of -1 blocks until the codec reports an output event. The inner loop
                // then drains with 60 ms waits until INFO_TRY_AGAIN_LATER, and control goes back
                // to the stop check.
                outIndex = codec.dequeueOutputBuffer(bufferInfo, -1);
                while (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // The flag is recomputed for every event, so the end-of-stream buffer is still
                    // written before the loop exits.
                    stopped = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (outIndex >= 0) {
                        ByteBuffer outBuffer = codec.getOutputBuffer(outIndex);
                        // Narrows the buffer to the valid window. With offset 0 and size 372,
                        // exactly 372 bytes are copied into outData.
                        outBuffer.position(bufferInfo.offset);
                        outBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        int len = bufferInfo.size;
                        byte[] outData = new byte[len];
                        outBuffer.get(outData, 0, len);
                        outBuffer.clear();
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            sink.write(outData, PACKET_TYPE_CONFIG);
                        } else {
                            sink.write(outData, PACKET_TYPE_DATA);
                        }
                        // Each buffer is returned to the codec only after it has been copied and
                        // written to the sink.
                        codec.releaseOutputBuffer(outIndex, false);
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Log.d(TAG, "INFO OUTPUT FORMAT CHANGED");
                        writeCodecSpecificData(codec.getOutputFormat());
                    }
                    outIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                }
            } catch (IllegalStateException | IOException e) {
                Log.e(TAG, "EncoderThread ex:" + e.getMessage());
                stopped = true;
            } finally {
                // Releases the buffer still held when sink.write throws before the release above;
                // a failed release is only logged.
                if (outIndex >= 0) {
                    try {
                        codec.releaseOutputBuffer(outIndex, false);
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "EncoderThread release ");
                    }
                }
            }

        }
    }


    /**
     * Sends csd-0 then csd-1 as codec config, each as its own packet, and skips any that is absent.
     * Reads start at each buffer's current position and cover its full capacity.
     */
    private void writeCodecSpecificData(MediaFormat mediaFormat) throws IOException {
        ByteBuffer csd0 = mediaFormat.getByteBuffer("csd-0");
        ByteBuffer csd1 = mediaFormat.getByteBuffer("csd-1");

        if (csd0 != null) {
            byte[] csd = new byte[csd0.capacity()];
            csd0.get(csd, 0, csd0.capacity());
            sink.write(csd, PACKET_TYPE_CONFIG);
        }

        if (csd1 != null) {
            byte[] csd = new byte[csd1.capacity()];
            csd1.get(csd);
            sink.write(csd, PACKET_TYPE_CONFIG);
        }
    }

}
