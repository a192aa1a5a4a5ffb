/*
 * Checks which of SearchFragment's three layouts shows (searching, not found or the list) and
 * where its help link leads. state() joins the visibility of the three containers, so each
 * constant names the one container shown. One test runs BootService so that UDP adverts from
 * CastReceiver instances fill SinkManager. The others add sinks directly or send wifi.lost.
 * tearDown destroys BootService if a test started it and empties SinkManager, so no sink carries
 * over.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.command.CastCodeReceiver;
import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.service.BootService;
import com.talrelia.screensender.sender.app.ui.activity.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.device.SinkInfo;
import app.device.SinkManager;
import castreceiver.CastReceiver;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BootService> boot;
    private View view;

    @After
    public void tearDown() {
        if (boot != null) {
            boot.destroy();
        }
        SinkManager.getInstance().clear();
    }

    private String state() {
        return visible(R.id.rl_searching) + "/" + visible(R.id.layout_not_found_dev) + "/" + visible(R.id.home_device_list);
    }

    private boolean visible(int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String row(int position) {
        ListView list = view.findViewById(R.id.id_myList);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, sleeping before each idle to give the socket
        // threads time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static final String SEARCHING = "true/false/false", NOT_FOUND = "false/true/false", LISTING = "false/false/true";

    @Test
    public void receiversAnnouncedOnTheLanAreListedUntilTheyFallSilentFor14s() throws Exception {
        BootService.start(app);
        // BootService.start only records the intent; building the service from it runs it.
        boot = Robolectric.buildService(BootService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ListView list;
        view = Behind.show(new SearchFragment(), R.layout.bq_ss_app_home_wifi_fragment_layout);
        list = view.findViewById(R.id.id_myList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SEARCHING, state());
        // Showing the fragment starts BootService again with cmd set to CMD_SEARCH.
        assertEquals(BootService.CMD_SEARCH, shadowOf(app).getNextStartedService().getIntExtra("cmd", -1));
        // After 10 s on the main-looper clock with no adverts, the fragment switches to not found.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(NOT_FOUND, state());

        CastReceiver tv = new CastReceiver("654321", "Living room TV");
        CastReceiver kitchen = new CastReceiver("112233", "Kitchen TV");
        // The second receiver sends from another loopback address, so the two sinks get different
        // hosts.
        kitchen.host = "127.0.0.2";
        // The advert is a single datagram, so it is lost unless the listener is already bound.
        await(() -> CastCodeReceiver.getInstance().isRunning()); // listening before the advert
        tv.announce(true);
        await(() -> LISTING.equals(state()));
        assertEquals("Living room TV", row(0));

        // a receiver is dropped once it has been silent for more than 14 s, checked as adverts arrive
        SinkInfo livingRoom = SinkManager.getInstance().findByCode("654321");
        // Backdated 13 s, still under the 14 s limit, so the next advert leaves both receivers
        // listed.
        livingRoom.setUpdateTime(System.currentTimeMillis() - 13_000);
        kitchen.announce(true);
        await(() -> list.getAdapter().getCount() == 2);
        // Backdated 14.5 s, over the limit, so the next advert drops it and only the kitchen
        // remains.
        livingRoom.setUpdateTime(System.currentTimeMillis() - 14_500);
        kitchen.announce(true);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Kitchen TV", row(0));
    }

    @Test
    public void wifiLossClearsTheList() {
        view = Behind.show(new SearchFragment(), R.layout.bq_ss_app_home_wifi_fragment_layout);
        // A sink added directly is enough to switch the fragment to the list.
        SinkManager.getInstance().addSink(new SinkInfo("654321", "Living room TV", "127.0.0.1", SinkInfo.TYPE_TWO, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LISTING, state());

        // wifi.lost must empty both the adapter and SinkManager and go back to searching.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("wifi.lost"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SEARCHING, state());
        assertEquals(0, ((ListView) view.findViewById(R.id.id_myList)).getAdapter().getCount());
        assertTrue(SinkManager.getInstance().getSinks().isEmpty());
    }

    @Test
    public void helpLinkOpensTheWebPage() {
        view = Behind.show(new SearchFragment(), R.layout.bq_ss_app_home_wifi_fragment_layout);
        // The not-found help text opens WebActivity.
        view.findViewById(R.id.tv_not_found_dev).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

        // setup runs the activity through create, start and resume, so its WebView is built and
        // loaded.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = (WebView) ((LinearLayout) web.findViewById(R.id.weblayout)).getChildAt(0);
        assertEquals("xxxxxxxx", shadowOf(webView).getLastLoadedUrl());
        // The page may not load plain-http content into a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // a page's alert opens a dialog over the page
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "xxxxxxxx", "hello", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
