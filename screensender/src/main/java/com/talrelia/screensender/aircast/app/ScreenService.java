/*
 * Captures the screen through MediaProjection, encodes it as H.264 with MediaCodec and streams the
 * encoded data over TCP to the chosen sink, while an AudioCapture on its own thread sends audio to
 * the same sink. Callers get consent with requestProjection and pass the result to startCapture;
 * onStartCommand then runs startCasting, which sets the resolution, builds codec, virtual display
 * and EncoderThread in createRecordSession, and connects audio. Encoded buffers come back through
 * write, which opens the socket on first use and puts a length and timestamp header before each
 * buffer. A portrait/landscape flip rebuilds the encoder with swapped dimensions, and onDestroy
 * releases audio, encoder, projection, socket, receiver and Wi-Fi locks.
 */
package com.talrelia.screensender.aircast.app;

import app.stream.StreamConfig;
import app.stream.audio.AudioCapture;
import app.stream.audio.EncoderThread;
import app.notification.ForegroundNotifier;
import app.util.ServiceHelper;
import app.device.SinkInfo;
import app.device.SinkManager;
import app.util.BroadcastHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.RenderApplication;
import com.talrelia.screensender.aircast.settings.Setting;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ScreenService extends Service implements EncoderThread.EncodedDataSink {

    /**
     * Command codes read from the "cmd" extra in onStartCommand; an intent without the extra
     * counts as CMD_START, CMD_START_ALT runs the same branch, and CMD_RESTART only logs.
     */
    public static final int CMD_START = 0;
    public static final int CMD_RESTART = 1;
    public static final int CMD_STOP = 2;
    public static final int CMD_START_ALT = 3;

    private static final int MAX_PENDING_FRAMES = 6;
    /**
     * 100 ms in microseconds, set as KEY_REPEAT_PREVIOUS_FRAME_AFTER so the encoder re-submits the
     * last frame when the virtual display shows nothing new for that long.
     */
    private static final int REPEAT_FRAME_AFTER_US = 100 * 1000;
    private static final int I_FRAME_INTERVAL = 5;

    private static final String KEY_MAX_FPS = "max-fps-to-encoder";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final int FRAME_RATE = 30;
    private static final int NANOS_PER_MILLI = 1000000;             //1毫秒

    private static final String TAG = "ScreenService";

    private static final String VIRTUAL_DISPLAY_NAME = "screengo";
    /**
     * Capacity of headerBuffer; non-type-two sinks receive all 32 bytes per buffer, of which only
     * the first 12 are ever written.
     */
    public static final int HEADER_BUFFER_SIZE = 32;
    private static final int HEADER_LENGTH = 8;

    private EncoderThread        encoderThread;
    private MediaCodec           mediaCodec;
    private WifiManager.WifiLock  lowLatencyLock;
    private WifiManager.WifiLock highPerfLock;
    private OrientationEventListener orientationListener;
    private MediaProjectionManager   projectionManager;
    private MediaProjection          mediaProjection;
    private VirtualDisplay           virtualDisplay;
    private Size                     screenSize;
    /**
     * width and height size both the encoder format and the virtual display and are set by
     * loadResolution; densityDpi comes from readDisplayMetrics in onCreate.
     */
    private int width, height, densityDpi;

    private long startTimeMillis;
    private ServiceHelper helper;
    /**
     * Reset by each createRecordSession; header timestamps count from it, and startCasting passes
     * the value set by its session to the audio connection.
     */
    private long startTimeNanos;                          //编码器开始时间

    private AudioCapture streamer;
    private Socket       socket;
    private OutputStream videoStream;
    /**
     * Reused for every header; a ByteBuffer is big-endian by default, so each int goes out most
     * significant byte first.
     */
    private ByteBuffer   headerBuffer = ByteBuffer.allocate(HEADER_BUFFER_SIZE);

    /**
     * Consent result, sink and projection data saved from the start intent so startRecording can
     * rebuild the session without a new intent.
     */
    private int resultCode;
    private SinkInfo sink;
    private Intent projectionData;

    /**
     * streamer is null until startCasting runs, so mic messages that arrive earlier are ignored.
     */
    private final BroadcastReceiver micReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() called with:  intent = [" + intent + "]");
            switch (Objects.requireNonNull(intent.getAction())) {
                case "start.mic.capture" :
                    if (getStreamer(ScreenService.this) != null) {
                        getStreamer(ScreenService.this).startCapture();
                    }
                    break;
                case "stop.mic.capture":
                    if (getStreamer(ScreenService.this) != null) {
                        getStreamer(ScreenService.this).stopCapture();
                    }
                    break;
            }
        }
    };

    //注册 麦克风 广播
    private void registerMicReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("start.mic.capture");
        intentFilter.addAction("stop.mic.capture");
        // LocalBroadcastManager delivers only in-process broadcasts; onDestroy unregisters this
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(micReceiver, intentFilter);
    }


    /**
     * Static entry points the orientation listener uses to reach these instance methods.
     */
    public static void refreshResolution(ScreenService service) {
        service.loadResolution();
    }

    public static void stopEncoder(ScreenService service) {
        service.releaseEncoder();
    }

    public static void restartRecording(ScreenService service) {
        service.startRecording();
    }

    public static AudioCapture getStreamer(ScreenService service) {
        return service.streamer;
    }

    /**
     * Swaps the long/short pair from buildResolutionMap in portrait so the frame matches the
     * screen's shape: a 1920x1080 preset gives 1920x1080 in landscape and 1080x1920 in portrait.
     * Needs sink set and, for type-two sinks, screenSize from onCreate.
     */
    private void loadResolution() {
        this.width = buildResolutionMap().get(KEY_WIDTH);
        this.height = buildResolutionMap().get(KEY_HEIGHT);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.width = buildResolutionMap().get(KEY_HEIGHT);
            this.height = buildResolutionMap().get(KEY_WIDTH);
        }
    }

    private void showForegroundNotice() {
        ForegroundNotifier.start(getApplicationContext(), this, RenderApplication.getClsMain());
    }

    //开始 录制
    private void startRecording() {
        // Posting with zero delay to the main looper runs the rebuild on the main thread after the
        // current callback returns. It reuses the saved resultCode and projectionData, does
        // nothing when projectionData is null, and only logs failures.
        Log.d(TAG, "startRec() called "+ sink.toString());
        //开启主线程handler
        Handler h = new Handler(Looper.getMainLooper());
        //开始 录屏
        Runnable runner = () -> {
            //启动 录屏 编码
            if (projectionData != null) {
                try {
                    createRecordSession(resultCode, projectionData);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "create transport error!");
                }
            }
        };
        h.postDelayed(runner, 0);
    }

    //开启 录音, 并且 开启 并录之屏
    private void startCasting() throws IOException {
        //分辨率
        loadResolution();
        // A new AudioCapture is made per cast. If createRecordSession throws, the audio thread,
        // the started broadcast and the notification are skipped and the exception reaches the
        // catch in onStartCommand.
        streamer = new AudioCapture();

        //启动 录屏 编码
        createRecordSession(resultCode, projectionData);

        //启动 录音 并且发送音频数据 到 SINK
        // Started once the session has set startTimeNanos and mediaProjection, which it reads.
        Thread thread = new Thread(() -> streamer.connect(sink, this.startTimeNanos, mediaProjection));
        thread.start();

        //发送
        BroadcastHelper.send(this, "local.cast.started");
        //显示 通知
        ForegroundNotifier.show(this, getString(R.string.bq_ss_casting));
    }

    //释放 编码器
    private void releaseEncoder() {
        // Tears down in order: EncoderThread is asked to exit, the projection stops, the codec
        // stops and is released, then the virtual display is released; an exception skips the
        // remaining steps and is swallowed.
        if (mediaCodec != null) {
            try {
                encoderThread.requestExit();
                mediaProjection.stop();
                mediaCodec.stop();
                mediaCodec.release();
                virtualDisplay.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even after a failure, so a repeat call does nothing and the orientation
            // listener treats the service as not encoding.
            mediaCodec = null;
        }
    }

    //创建服务, 初始化数据
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate() called");
        super.onCreate();

        helper = new ServiceHelper(this.getApplicationContext());

        //读取 显示
        readDisplayMetrics();

        //方向 监听器
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            // Last seen configuration orientation; UNDEFINED means no callback has arrived yet.
            private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

            @Override
            public void onOrientationChanged(int i) {
                // The first callback only records the current orientation.
                if (lastOrientation == Configuration.ORIENTATION_UNDEFINED) {
                    lastOrientation = getResources().getConfiguration().orientation;
                }
                // The angle i is ignored; only a change in the configuration's portrait/landscape
                // value gets past this check, so tilting the device within portrait returns here.
                if (lastOrientation == getResources().getConfiguration().orientation) {
                    return;
                }
                lastOrientation = getResources().getConfiguration().orientation;
                // No encoder, nothing to re-encode: a START_STICKY restart has no sink or consent.
                if (mediaCodec == null) {
                    return;
                }
                // The new width and height are loaded before the old encoder is released, and the
                // rebuild is posted afterwards, so the new session uses the swapped size, e.g.
                // 1280x720 becomes 720x1280.
                refreshResolution(ScreenService.this);
                stopEncoder(ScreenService.this);
                restartRecording(ScreenService.this);
            }

        };
        //判断 方向 检测变化
        if (orientationListener.canDetectOrientation()) {
            Log.v(TAG, "Can detect orientation");
            orientationListener.enable();
        } else {
            Log.v(TAG, "Cannot detect orientation");
            orientationListener.disable();
        }


        //显示 前台 通知
        showForegroundNotice();

        try {
            //获取 wifi 服务
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

            //获取 高性能wifi 锁
            highPerfLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Moonlight High Perf Lock");
            // Without reference counting one release frees the lock however often it was acquired,
            // so onDestroy needs only a single call.
            highPerfLock.setReferenceCounted(false);
            highPerfLock.acquire();

            //安卓 10 开始
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //获取 低延时wifi 锁
                lowLatencyLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "Moonlight Low Latency Lock");
                lowLatencyLock.setReferenceCounted(false);
                lowLatencyLock.acquire();
            }
        } catch (Exception e) {
            // A failure here is logged and may leave one or both locks null; onDestroy checks each
            // before releasing.
            e.printStackTrace();
        }

        //记录 开始时间
        startTimeMillis = System.currentTimeMillis();

        //注册 麦克风广播
        registerMicReceiver();
    }

    //释放资源
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The mic receiver is unregistered before destroyDisplay destroys the AudioCapture, then
        // the notification, orientation sensor, helper and Wi-Fi locks are released.
        Log.d(TAG, "onDestroy() called");

        //注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(micReceiver);
        //销毁 连接
        destroyDisplay();

        stopForeground(true);
        orientationListener.disable();

        //释放 服务
        helper.release(false);
        if (lowLatencyLock != null) {
            lowLatencyLock.release();
        }
        if (highPerfLock != null) {
            highPerfLock.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            final int cmd = intent.getIntExtra("cmd", CMD_START);
            switch (cmd) {
                case CMD_START_ALT://备用 开始
                case CMD_START: {
                    Log.d(TAG, "start all");
                    try {
                        // The sink, consent result and projection Intent come from startCapture; a
                        // missing resultCode reads as 0, and any failure in startCasting is only
                        // logged.
                        sink = (SinkInfo) intent.getSerializableExtra("sink");
                        resultCode = intent.getIntExtra("resultCode", 0);
                        projectionData = intent.getParcelableExtra("data");
                        //开启 录屏 编码 and 连接
                        startCasting();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "create transport error!");
                    }
                    break;
                }
                case CMD_STOP: {
                    Log.d(TAG, "stop all");
                    // stopSelf leads to onDestroy, which tears the cast down through
                    // destroyDisplay.
                    stopSelf();
                    break;
                }
                case CMD_RESTART: {
                    Log.d(TAG, "restart all");
                    break;
                }
            }
        }
        // START_STICKY lets the system recreate the service after it is killed and call this with
        // a null intent, which the check above skips.
        return Service.START_STICKY;
    }

    //分辨率
    private static Size fitSize(int w, int h, int maxSize) {
        //比率 格式化 必须是8的被数
        w = w & ~7;
        // Both sides are rounded down to a multiple of 8 by clearing the low three bits, e.g.
        // 1080x2340 becomes 1080x2336; with maxSize 0, as readDisplayMetrics passes, no scaling
        // follows.
        h = h & ~7;
        if (maxSize > 0) {
            boolean verticalResolution = h > w;
            int unsizedDim = verticalResolution ? w : h;
            int sizedDim = verticalResolution ? h : w;
            if (sizedDim > maxSize) {
                // The longer side is clamped to maxSize and the shorter scaled by the same ratio,
                // with +4 rounding to the nearest multiple of 8: for 1080x2336 and maxSize 1920,
                // 1080*1920/2336 = 887, (887+4)&~7 = 888, giving 888x1920.
                unsizedDim = (unsizedDim * maxSize / sizedDim + 4) & ~7;
                sizedDim = maxSize;
            }
            w = verticalResolution ? unsizedDim : sizedDim;
            h = verticalResolution ? sizedDim : unsizedDim;
        }
        return new Size(w, h);
    }

    private void destroyDisplay() {
        // Needs RenderApplication.init to have run, since getInstance() is dereferenced. Order:
        // the current sink is cleared and the stop is announced, then audio, encoder and
        // projection are stopped, then the socket. Nulling socket makes the next write
        // reconnect.
        Log.d(TAG, "destroyDisplay() called");
        RenderApplication.getInstance().hideFloatingView();
        SinkManager.getInstance().setCurrent(null);
        BroadcastHelper.send(this, "local.cast.stopped");
        // streamer is null if startCasting never reached its creation, as after a sticky restart.
        if (streamer != null) {
            streamer.destroy();
        }
        releaseEncoder();

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        socket = null;
    }

    //读展 显示 参数,并保存 到 屏幕参数上
    private void readDisplayMetrics() {
        // Density comes from the real metrics, while screenSize, which type-two sinks encode at,
        // comes from getSize rounded by fitSize; without a default display both keep their
        // defaults.
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            display.getRealMetrics(metrics);
            densityDpi = metrics.densityDpi;
            Point point = new Point();
            display.getSize(point);
            //大 尺寸
            screenSize = fitSize(point.x, point.y, 0);

            Log.d(TAG, "onStartCommand() called with: intent = [" + screenSize);
        }
    }

    private Map<String, Integer> buildResolutionMap() {
        Map<String, Integer> resolutionMap = new HashMap<>(2);
        // Type-two sinks use the rounded real display size, long side first like the presets. Other
        // sinks use the chosen preset, or 1280x720 when no preset matches.
        if (sink.isTypeTwo()){
            // Larger side goes to width: a 1080x2336 screenSize gives width 2336, height 1080,
            // which loadResolution swaps back in portrait.
            resolutionMap.put(KEY_WIDTH, Math.max(screenSize.getWidth(), screenSize.getHeight()));
            resolutionMap.put(KEY_HEIGHT, Math.min(screenSize.getWidth(), screenSize.getHeight()));
        }else{
            // Presets not listed below fall to the 1280x720 default.
            Setting.EncodeResolution resolution = Setting.get().getEncodeResolution();
            switch (resolution) {
                case S1920x1080:
                    resolutionMap.put(KEY_WIDTH, 1920);
                    resolutionMap.put(KEY_HEIGHT, 1080);
                    break;

                case S2560x1440:
                    resolutionMap.put(KEY_WIDTH, 2560);
                    resolutionMap.put(KEY_HEIGHT, 1440);
                    break;

                case S2340x1080:
                    resolutionMap.put(KEY_WIDTH, 2340);
                    resolutionMap.put(KEY_HEIGHT, 1080);
                    break;

                default:
                    resolutionMap.put(KEY_WIDTH, 1280);
                    resolutionMap.put(KEY_HEIGHT, 720);
                    break;
            }
        }

        Log.d(TAG, "getEncodeScreenResolution() called " + resolutionMap.toString());
        return resolutionMap;
    }

    private void createRecordSession(int resultCode, Intent data) throws IOException {
        Log.d(TAG, "createRecordSession() called with: resultCode = [" + resultCode + "], data = [" + data + "]");

        //开始时间
        startTimeNanos = System.nanoTime();
        // startTimeNanos was reset just above, so each session, orientation rebuilds included,
        // timestamps from zero.
        MediaFormat mFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // The setting is multiplied by 1024*1024, so a value of 4 asks for 4,194,304 bits per
        // second.
        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, Setting.get().getEncodeBitrate() * 1024 * 1024);
        mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);//IDR帧间隔 固定值
        mFormat.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, REPEAT_FRAME_AFTER_US);
        mFormat.setFloat(KEY_MAX_FPS, FRAME_RATE);

        //创建编码器
        mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        // createInputSurface must come after configure and before start, so the surface exists
        // before the virtual display that renders into it.
        mediaCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        //创建输入
        Surface mSurface = mediaCodec.createInputSurface();
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // Android 14 refuses a virtual display to a projection without a callback (target SDK 34).
        mediaProjection.registerCallback(new MediaProjection.Callback() { }, null);
        //虚拟 显示 屏幕 编码
        virtualDisplay = mediaProjection.createVirtualDisplay(VIRTUAL_DISPLAY_NAME,
                width,
                height,
                densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                mSurface, null, null);

        //编码 线程
        encoderThread = new EncoderThread(mediaCodec);
        encoderThread.setName(TAG);
        // The thread hands encoded output to this service's write.
        encoderThread.setSink(this);
        //启动 编码器
        mediaCodec.start();
        //开启线程, 开始 读取数据
        encoderThread.start();

    }

    public static boolean isRunning(Context context) {
        return isServiceRunning(context, ScreenService.class.getCanonicalName());
    }

    //显示 通知
    private void showToast(int message) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * write calls this on an IOException; stopService then leads to onDestroy, and nothing happens
     * when the service is not listed as running.
     */
    public static void stopServiceIfRunning(Context context) {
        Log.d(TAG, "intentToStop() called ");
        if (isRunning(context)) {
            context.stopService(newServiceIntent(context));
        }
    }

    public static Intent newServiceIntent(Context context) {

        return new Intent(context, ScreenService.class);
    }

    /**
     * The header holds the big-endian length, then milliseconds since startTimeNanos, then for
     * non-type-two sinks the flag. Clearing through the Buffer type calls Buffer.clear, which
     * every runtime has, instead of the covariant ByteBuffer.clear that older runtimes lack.
     */
    private void sendHeader(int len, int flag) throws IOException {
        ((Buffer) headerBuffer).clear();
        headerBuffer.putInt(len);
        //毫秒
        int pts = (int) ((System.nanoTime() - startTimeNanos) / NANOS_PER_MILLI);
        headerBuffer.putInt(pts);
        if (sink.isTypeTwo()){
            // Type-two sinks get only the 8-byte length and timestamp.
            videoStream.write(headerBuffer.array(), 0, HEADER_LENGTH);
        } else{
            headerBuffer.putInt(flag);
            // Other sinks get the whole 32-byte array: 12 written bytes followed by the zeros it
            // was allocated with.
            videoStream.write(headerBuffer.array());
        }
    }


    /**
     * Returns true on failure. The socket field is assigned before connecting, so after a failed
     * connect it is non-null and videoStream is not reassigned.
     */
    private boolean connectSocket() {
        boolean error = false;
        try {
            socket = new Socket();
            // A 2 MiB send buffer, zero linger so close resets the connection and drops unsent
            // data, and Nagle disabled so small buffers go out at once.
            socket.setSendBufferSize(1024*1024*2);
            socket.setSoLinger(true, 0);
            socket.setPerformancePreferences(2,1,0);
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            socket.setTrafficClass(0x10);// Internet 优化
            // Gives up after StreamConfig.CONNECT_TIMEOUT_MS.
            socket.connect(new InetSocketAddress(sink.getHost(), sink.getH264Port()), StreamConfig.CONNECT_TIMEOUT_MS);
            videoStream = socket.getOutputStream();
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
        return error;
    }

    /**
     * This is called through the sink set in createRecordSession. The socket opens lazily on the
     * first data, and empty arrays are not sent. Any IOException stops the service and is rethrown
     * to the caller.
     */
    @Override
    public void write(byte[] data, int flag) throws IOException {
        try {
            //连接
            if (socket == null && connectSocket()){
                // If the first connect attempt fails, one more is made; only a second failure
                // throws, which the catch below turns into stopping the service.
                if (connectSocket()){
                    throw new IOException();
                }
            }

            // Header, payload and flush go out together for each non-empty buffer.
            if (videoStream != null && data.length > 0) {

                sendHeader(data.length, flag);
                videoStream.write(data);
                videoStream.flush();
            }
        } catch (IOException e) {
            Log.d(TAG, "onEncodeAFrame() ex = [" + e.getMessage());
            stopServiceIfRunning(this);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Sends CMD_START with no sink or projection data, unlike startCapture.
     */
    public static void launch(Context context) {
        sendCommand(context, ScreenService.CMD_START);
    }

    public static void sendCommand(Context context, int command) {
        Intent intent = newServiceIntent(context);
        intent.putExtra("cmd", command);
        context.startService(intent);
    }


    /**
     * Marks the sink current, then starts the service with RESULT_OK, the sink and the projection
     * Intent; the intent has no "cmd" extra, so onStartCommand treats it as CMD_START. A null sink
     * does nothing.
     */
    public static void startCapture(Context context, SinkInfo sink, Intent data) {
        if (sink != null) {
            Log.d(TAG, "start() " + sink.getHost());
            SinkManager.getInstance().setCurrent(sink);
            Intent intent = new Intent(context, ScreenService.class);
            intent.putExtra("resultCode", Activity.RESULT_OK);
            intent.putExtra("sink", sink);
            intent.putExtra("data", data);
            // From Android 8 a background start must use startForegroundService; onCreate shows
            // the foreground notice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    //投屏
    public static void requestProjection(Activity activity, int requestCode) {
        // Shows the system consent screen; the Intent the activity gets back for requestCode is
        // the data startCapture expects.
        MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent intent = projectionManager.createScreenCaptureIntent();
        activity.startActivityForResult(intent, requestCode);
    }


    //判断 服务is running
    private static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On recent Android versions this lists only the caller's own services, which still
        // includes ScreenService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(service.service.getClassName())) {
                Log.d("", "service running  " + serviceClassName);
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
