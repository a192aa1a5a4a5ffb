/*
 * Runs the connect paths of SearchFragment, CodeFragment and ScanFragment against a CastReceiver
 * whose command port alone is open, listed in SinkManager before each test. Each test triggers a
 * connect, then polls the main looper until the host was asked for screen-capture consent or a
 * toast appeared. It then checks the command lines the receiver recorded. The receiver's answer
 * field picks its reply, and the sender's connect line carries its own code and name from Setting.
 * tearDown closes the port and empties SinkManager, so each test starts with only its own listing.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.app.ScreenService;
import com.talrelia.screensender.aircast.settings.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.device.SinkInfo;
import app.device.SinkManager;
import castreceiver.CastReceiver;

/** Connecting to a receiver from the list, by code and by QR code, against the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CastReceiver tv = new CastReceiver("654321", "Living room TV");
    private SinkInfo listed;

    @Before
    public void setUp() throws Exception {
        // The sender's own code and name, which appear in the connect line and make "123456" the
        // code CodeFragment must refuse.
        Setting.get().setCastCode("123456");
        Setting.get().setName("Kitchen phone");
        tv.cmdPort = 0; // a free port; only its command port is opened, nothing is announced
        // Opened before the listing is built, since the listing copies tv.cmdPort.
        tv.commands.open();
        listed = new SinkInfo(tv.code, tv.name, tv.host, SinkInfo.TYPE_TWO, false);
        listed.setCmdPort(tv.cmdPort);
        SinkManager.getInstance().addSink(listed);
    }

    @After
    public void tearDown() {
        tv.commands.close();
        SinkManager.getInstance().clear();
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s, idling the main looper each round so posted
     * callbacks run. If the condition never holds, the final assert fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the screen-capture consent request the fragment's host was asked to show. */
    private static Intent awaitConsentRequest(AppFragment fragment) throws InterruptedException {
        ShadowActivity host = shadowOf(fragment.getActivity());
        // Peeking does not consume the request, so the same intent can be returned and later
        // answered with receiveResult.
        await(() -> host.peekNextStartedActivityForResult() != null);
        return host.peekNextStartedActivityForResult().intent;
    }

    private void tapFirstRow(View view) {
        ListView list = view.findViewById(R.id.id_myList);
        // Idles first so the adapter holds the listed receiver before row 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list, 0, 0);
    }

    @Test
    public void tappingAListedReceiverAsksForConsentOnAcceptAndThenCasts() throws Exception {
        // With "always" the sender must also remember this receiver as accepted.
        tv.commands.answer = "always";
        SearchFragment search = new SearchFragment();
        tapFirstRow(Behind.show(search, R.layout.bq_ss_app_home_wifi_fragment_layout));
        Intent consent = awaitConsentRequest(search);
        assertEquals("connect#:#123456#:#Kitchen phone#:#3", tv.commands.received.get(0));
        assertTrue(Setting.get().isAcceptReceiver("654321"));

        // A granted consent must make the fragment start ScreenService with the chosen sink and
        // the returned intent as "data".
        shadowOf(search.getActivity()).receiveResult(consent, Activity.RESULT_OK, new Intent("granted"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenService.class.getName(), service.getComponent().getClassName());
        assertEquals("654321", ((SinkInfo) service.getSerializableExtra("sink")).getCode());
        assertEquals("granted", ((Intent) service.getParcelableExtra("data")).getAction());
        // After consent the sender closes the command exchange, which the receiver records as a
        // second line.
        await(() -> tv.commands.received.size() == 2);
        assertTrue(tv.commands.received.get(1).startsWith("close#:#"));
    }

    @Test
    public void refusedBusyAndErrorAnswersEachEndWithTheirReport() throws Exception {
        SearchFragment search = new SearchFragment();
        View view = Behind.show(search, R.layout.bq_ss_app_home_wifi_fragment_layout);
        String[][] answers = {{"refuse", "The receiver refused the cast"},
                {"busy", "The receiver is busy"}, {"error", "Could not connect to the receiver"}};
        for (int i = 0; i < answers.length; i++) {
            String[] answer = answers[i];
            // Each round adds a connect and a close, so the totals expected are 2, 4 and 6.
            int lines = 2 * (i + 1);
            tv.commands.answer = answer[0];
            tapFirstRow(view);
            await(() -> answer[1].equals(ShadowToast.getTextOfLatestToast()));
            await(() -> tv.commands.received.size() == lines); // connect, then the sender's close
        }
        // No answer of the three may lead to a consent request.
        assertNull(shadowOf(search.getActivity()).peekNextStartedActivityForResult());
    }

    @Test
    public void aReceiverWhoseCommandPortDoesNotAnswerIsRetriedAsLocal() throws Exception {
        // Binding a socket and closing it at once yields a port number that nothing listens on.
        try (ServerSocket closed = new ServerSocket(0)) {
            listed.setCmdPort(closed.getLocalPort());
        }
        CastFragment cast = new CastFragment();
        Behind.show(cast, R.layout.bq_ss_app_cast_fragment_layout);
        tapFirstRow(Behind.show(new SearchFragment(), R.layout.bq_ss_app_home_wifi_fragment_layout));
        assertNotNull(awaitConsentRequest(cast));
        // After the failed command port the listing is switched to local and the cast goes on
        // without it.
        assertTrue(listed.isLocal());
        // The receiver's own command port got nothing, since the listing pointed elsewhere.
        assertTrue(tv.commands.received.isEmpty());
    }

    @Test
    public void typedCodeOfAKnownReceiverConnectsAndTheOwnCodeIsRefused() throws Exception {
        CodeFragment code = new CodeFragment();
        View view = Behind.show(code, R.layout.bq_ss_app_code_cast_fragment);
        EditText input = view.findViewById(R.id.et_code);
        View button = view.findViewById(R.id.cast_start_btn);

        // Typing the sender's own code, or a code no listed receiver has, keeps the button
        // disabled; only a listed code enables it.
        input.setText("123456");
        assertFalse(button.isEnabled());
        input.setText("999999");
        assertFalse(button.isEnabled());

        input.setText("654321");
        assertTrue(button.isEnabled());
        button.performClick();
        awaitConsentRequest(code);
        assertEquals("connect#:#123456#:#Kitchen phone#:#3", tv.commands.received.get(0));
    }

    @Test
    public void scannedReceiverIsFoundByCodeOrAddedAsLocalAndCasts() throws Exception {
        ScanFragment scan = new ScanFragment();
        // Granted before the fragment is shown, so scanning needs no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Behind.show(scan, R.layout.bq_ss_app_scan_fragment);
        // The z parameter carries name, host and type separated by #:#, with no code. The sink is
        // added by host, the name's leading space is trimmed, and the sink is marked local.
        scan.onScanResultCallback(new com.google.zxing.Result("https://example.com/cast?a=1&z= Bedroom TV #:#127.0.0.9#:#2", null, null, null));
        SinkInfo bedroom = SinkManager.getInstance().findByHost("127.0.0.9");
        assertEquals("Bedroom TV", bedroom.getName());
        assertTrue(bedroom.isLocal());
        assertNotNull(awaitConsentRequest(scan));

        // Consumes the first consent request so the next wait sees only the one the second scan
        // causes.
        shadowOf(scan.getActivity()).getNextStartedActivityForResult();
        // With a code as fourth field, the scan matches the existing listing by code, makes it
        // current and connects through its command port.
        scan.onScanResultCallback(new com.google.zxing.Result("https://example.com/cast?a=1&z=Living room TV#:#127.0.0.1#:#2#:#654321", null, null, null));
        await(() -> !tv.commands.received.isEmpty());
        assertEquals(listed, SinkManager.getInstance().getCurrent());
        assertEquals("connect#:#123456#:#Kitchen phone#:#3", tv.commands.received.get(0));
        awaitConsentRequest(scan);

        // a code that is no receiver's sends the user to the Search tab
        List<String> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("go.search.tab"));
        // Text not in the cast form is treated as no receiver's code.
        scan.onScanResultCallback(new com.google.zxing.Result("plain text", null, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("go.search.tab"), actions);
    }
}
