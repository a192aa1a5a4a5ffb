/*
 * Drives whole casts through ScreenService against an in-process CastReceiver. Each test starts
 * the receiver and gives the service a consent intent built around a proxied projection token. It
 * then feeds the service's own encoder by reflection and checks what the receiver's readers
 * counted. Setup swaps the platform encoders for copying codecs, makes microphone reads return
 * after 20 ms, and records local broadcasts so tests can check their order. The tests read the
 * private service fields mediaCodec, width, height and orientationListener by name, so renaming
 * those fields breaks them.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.device.SinkInfo;
import app.device.SinkManager;
import castreceiver.CastReceiver;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.RenderApplication;
import com.talrelia.screensender.aircast.app.ScreenService;
import com.talrelia.screensender.aircast.settings.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Casting to the receiver stand-in, from the consent on: ScreenService with its encoder thread and
 * audio capture. The host's parts are Robolectric's shadows: the H.264 and AAC encoders copy what
 * they are given (the video encoder gets no picture from the virtual display, so the test feeds it
 * as the screen would), the microphone gives silence, and the consent token is the system's.
 */
@RunWith(RobolectricTestRunner.class)
public class CastingTest {

    /**
     * Serves as both the input and the output buffer size of the copying codecs. The audio byte
     * check therefore expects exactly 7 + 4096 = 4103 bytes per packet, so 10 packets make 41030
     * bytes.
     */
    private static final int PCM = 4096;   // what the shadow encoders take and give per buffer
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions in the order they arrived; only the three actions in the filter below can land here.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private CastReceiver tv;
    private ServiceController<ScreenService> service;

    @Before
    public void setUp() {
        // The lambda copies each input buffer unchanged to the output, so the receiver gets
        // exactly the bytes queued. That is why the framing test expects 20 + 1000 + 300 = 1320
        // video bytes.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(PCM, PCM, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                try {
                    // Paces the capture loop at about one read per 20 ms, so it does not spin and
                    // audio packets arrive at a steady rate.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, so whoever interrupted the capture thread still
                    // sees it once this read returns.
                    Thread.currentThread().interrupt();
                }
                // Reports a full read of the requested size every time, so every read yields one
                // buffer for the AAC encoder.
                return size;
            }
        });
        IntentFilter filter = new IntentFilter("local.cast.started");
        filter.addAction("local.cast.stopped");
        filter.addAction("start.app");
        // Registered before any cast so the first local.cast.started is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        // A fresh receiver per test; its type stays 2 unless a test changes it before cast().
        tv = new CastReceiver("654321", "Living room TV");
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, closing the receiver's command port and readers and
        // announcing its end.
        tv.stop();
    }

    /** The token the system hands over with the user's consent to capture the screen. */
    private static Intent consent() {
        Binder binder = new Binder();
        // The proxy answers asBinder with the binder, any boolean method with true, any int method
        // with 0, and everything else with null.
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> m.getName().equals("asBinder") ? binder
                        : m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null);
        // Attaching the proxy as the binder's local interface lets
        // IMediaProjection.Stub.asInterface return it in-process, with no IPC.
        binder.attachInterface(token, IMediaProjection.class.getName());
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
    }

    /** As the app does after consent: ScreenService.startCapture, then the service it starts. */
    private void cast() {
        // Started first, so its readers and command port are open before the service is created
        // and connects.
        tv.start();
        // Built from the receiver's own fields, so a type set on tv before cast() reaches the
        // service.
        SinkInfo sink = new SinkInfo(tv.code, tv.name, tv.host, tv.type, false);
        ScreenService.startCapture(app, sink, consent());
        // Robolectric only records the started intent, so the service is built from that intent
        // and run through create and startCommand by hand.
        service = Robolectric.buildService(ScreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Runs the main-looper work the start posted, such as the started broadcast and the
        // notification.
        idle();
    }

    /** What the screen would give the service's encoder: a buffer of codec config, then frames. */
    private void encode(int flags, int size) {
        // Read anew on each call, so after a rotation the frames go to the replacement codec.
        MediaCodec codec = ReflectionHelpers.getField(service.get(), "mediaCodec");
        // Waits up to 1000 µs for a free input buffer.
        int index = codec.dequeueInputBuffer(1000);
        // The contents are all zero; only the size matters to the checks.
        codec.getInputBuffer(index).put(new byte[size]);
        codec.queueInputBuffer(index, 0, size, 0, flags);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenAndMicrophoneReachTheReceiverInTheirFraming() throws Exception {
        // With MIC set, the service starts audio capture alongside the video.
        Setting.get().setEncodeAudio(Setting.EncodeAudio.MIC);
        tv.type = 0;   // receivers of other types than 2 get the 32-byte frame header with its flag
        cast();
        // Exactly one broadcast so far; the stop must not have fired yet.
        assertEquals(List.of("local.cast.started"), broadcasts);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.bq_ss_casting),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));

        // The order mirrors a real stream: codec config first, then a key frame, then a plain
        // frame.
        encode(MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 20);
        encode(MediaCodec.BUFFER_FLAG_KEY_FRAME, 1000);
        encode(0, 300);
        assertEquals(3, tv.video.await(3, 5000));
        assertEquals(Map.of(1, 1, 3, 2), tv.video.flags());
        assertEquals(1320, tv.video.bytes());
        // At least two, since the microphone keeps producing packets while the test waits.
        assertTrue(tv.audio.await(2, 5000) >= 2);
        // milliseconds since this cast began, on both streams
        assertTrue(tv.video.lastMs() >= 0 && tv.video.lastMs() < 10_000);
        assertTrue(tv.audio.lastMs() >= 0 && tv.audio.lastMs() < 10_000);

        // Destroying the service ends the cast; the idle lets the stopped broadcast arrive before
        // it is checked.
        service.destroy();
        idle();
        assertEquals(List.of("local.cast.started", "local.cast.stopped"), broadcasts);
        assertNull(SinkManager.getInstance().getCurrent());
        // on = 1, stereo, 44.1 kHz, 0, 16 bits; then per packet a 7-byte ADTS header and the AAC frame
        assertArrayEquals(new int[]{1, 2, 44100, 0, 16}, tv.audio.header());
        // Checked after destroy, so the frame and byte counts no longer move.
        assertEquals(tv.audio.frames() * (7L + PCM), tv.audio.bytes());
    }

    @Test
    public void turningThePhoneReEncodesAtTheNewSize() throws Exception {
        tv.type = 0;   // the resolution setting applies (type 2 takes the screen's own size)
        cast();
        OrientationEventListener sensor = ReflectionHelpers.getField(service.get(), "orientationListener");
        MediaCodec portrait = ReflectionHelpers.getField(service.get(), "mediaCodec");
        // Angle 0 sets the portrait baseline, where the resolution setting gives a width of 720.
        sensor.onOrientationChanged(0);
        assertEquals(720, (int) ReflectionHelpers.getField(service.get(), "width"));

        // Switches the configuration to landscape, so the service sees the rotated screen when it
        // rebuilds.
        RuntimeEnvironment.setQualifiers("+land");
        // A 90-degree turn makes the service rebuild its encoder; the idle runs the posted
        // rebuild.
        sensor.onOrientationChanged(90);
        idle();
        assertNotSame(portrait, ReflectionHelpers.getField(service.get(), "mediaCodec"));
        assertEquals(1280, (int) ReflectionHelpers.getField(service.get(), "width"));
        assertEquals(720, (int) ReflectionHelpers.getField(service.get(), "height"));
        // One frame through the new codec shows that the rebuilt pipeline still reaches the
        // receiver.
        encode(0, 100);
        assertEquals(1, tv.video.await(1, 5000));
        service.destroy();
    }

    @Test
    public void turningThePhoneWithNoCastLeavesTheServiceIdle() {
        // No startCommand is run, so there is no sink or consent, and turning must not build an
        // encoder.
        service = Robolectric.buildService(ScreenService.class).create();   // as a sticky restart has it
        OrientationEventListener sensor = ReflectionHelpers.getField(service.get(), "orientationListener");
        sensor.onOrientationChanged(0);
        RuntimeEnvironment.setQualifiers("+land");
        sensor.onOrientationChanged(90);
        assertNull(ReflectionHelpers.getField(service.get(), "mediaCodec"));
        service.destroy();
    }

    @Test
    public void aScreenSizedReceiverGetsTheScreenAsItIsHeld() {
        RuntimeEnvironment.setQualifiers("+land");   // type 2 takes the screen's own size
        cast();
        int width = ReflectionHelpers.getField(service.get(), "width");
        // For type 2 the size follows the screen as held, so landscape gives width greater than
        // height.
        assertTrue(width > (int) ReflectionHelpers.getField(service.get(), "height"));
        service.destroy();
    }

    @Test
    public void micSwitchStopsAndRestartsTheMicrophoneWhileCasting() throws Exception {
        // The cast starts with audio off; the switch alone must start and stop capture.
        Setting.get().setEncodeAudio(Setting.EncodeAudio.OFF);
        // Granted up front so clicking the switch does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View view = Behind.show(new CastFragment(), R.layout.bq_ss_app_cast_fragment_layout);
        cast();
        View mic = view.findViewById(R.id.sw_mic);
        assertEquals(View.VISIBLE, view.findViewById(R.id.home_casting_layout).getVisibility());
        assertEquals("Casting to Living room TV", ((TextView) view.findViewById(R.id.textView8)).getText().toString());
        // 300 ms is enough for several 20 ms reads, so zero frames shows capture really is off.
        Thread.sleep(300);
        assertEquals(0, tv.audio.frames());

        // The first click turns the microphone on during the running cast.
        mic.performClick();
        idle();
        assertTrue(tv.audio.await(2, 5000) >= 2);

        // The second click turns it off again, and the stored setting goes back to OFF.
        mic.performClick();
        idle();
        assertEquals(Setting.EncodeAudio.OFF, Setting.get().getEncodeAudio());
        // The 200 ms lets packets already in flight land before the snapshot; then a further 300
        // ms must add none.
        Thread.sleep(200);
        int stopped = tv.audio.frames();
        Thread.sleep(300);
        assertEquals(stopped, tv.audio.frames());

        // The third click restarts capture, which must add at least two packets beyond the
        // snapshot.
        mic.performClick();
        idle();
        assertTrue(tv.audio.await(stopped + 2, 5000) >= stopped + 2);
        service.destroy();
    }

    @Test
    public void floatingButtonShowsWhileCastingAndItsClickBringsTheAppBack() {
        // Without overlay permission the floating view cannot be shown.
        ShadowSettings.setCanDrawOverlays(true);
        cast();
        // the launcher's answer to local.cast.started (it stops at the refusing licence check in tests)
        RenderApplication.getInstance().showFloatingView(app);
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl overlay = Shadow.extract(windows);
        List<View> shown = overlay.getViews();
        // Exactly one view is added, and as an application overlay.
        assertEquals(1, shown.size());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) shown.get(0).getLayoutParams()).type);

        // Clicking the floating view asks for the app to come back by broadcasting start.app.
        shown.get(0).performClick();
        idle();
        assertEquals(List.of("local.cast.started", "start.app"), broadcasts);

        service.destroy();
        // Destroying the service also removes the overlay.
        assertTrue(overlay.getViews().isEmpty());
    }
}
