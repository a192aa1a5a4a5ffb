/*
 * Exercises CastFragment, shown through Behind without its licence check, and the BQSSMainActivity
 * launcher. It covers the header texts from Setting and the Wi-Fi SSID, the update on
 * wifi.conn.ok, tab switching by local broadcasts, the microphone switch's permission flow, and
 * the launcher's network callback.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.settings.Setting;
import com.talrelia.screensender.sender.app.BQSSMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class CastFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * LocalBroadcastManager delivers on the main looper, so idling the looper makes the receivers
     * run before the assertions.
     */
    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Sets the connection info that the shadow WifiManager returns to every later
     * getConnectionInfo call.
     */
    private void connectWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void showsOwnNameAndTheWifiItFollows() {
        Setting.get().setName("Kitchen phone");
        connectWifi("HomeNet");
        // Behind skips the licence check, so onViewCreated and onResume alone fill the header.
        View view = Behind.show(new CastFragment(), R.layout.bq_ss_app_cast_fragment_layout);
        assertEquals("Wi-Fi: HomeNet", text(view, R.id.tvNetwork));
        assertEquals("This device: Kitchen phone", text(view, R.id.tvIP));

        // The new network is reported through the wifi.conn.ok local broadcast, and the label is
        // checked only after it.
        connectWifi("Office");
        broadcast("wifi.conn.ok");
        assertEquals("Wi-Fi: Office", text(view, R.id.tvNetwork));
    }

    @Test
    public void launcherFollowsTheNetworkUntilItIsDestroyed() {
        // Only create runs, so the count below reflects what onCreate registers.
        ActivityController<BQSSMainActivity> launcher = Robolectric.buildActivity(BQSSMainActivity.class).create();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, shadowOf(network).getNetworkCallbacks().size());
        launcher.destroy();
        // After destroy, no network callback remains registered.
        assertTrue(shadowOf(network).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void tabsFollowTheirBroadcasts() {
        View view = Behind.show(new CastFragment(), R.layout.bq_ss_app_cast_fragment_layout);
        TabLayout tabs = view.findViewById(R.id.tab_layout);
        ViewPager2 pager = view.findViewById(R.id.pager);
        // Three tabs with Scan in the middle; the broadcasts select by index on both the tab row
        // and the pager: go.code.tab 2, go.scan.tab 1, go.search.tab 0.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Scan", tabs.getTabAt(1).getText().toString());

        broadcast("go.code.tab");
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(2, pager.getCurrentItem());
        broadcast("go.scan.tab");
        assertEquals(1, pager.getCurrentItem());
        broadcast("go.search.tab");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void micSwitchAsksForTheMicrophoneAndSendsToSettingsWhenRefusedForGood() {
        CastFragment fragment = new CastFragment();
        View view = Behind.show(fragment, R.layout.bq_ss_app_cast_fragment_layout);
        String[] mic = {Manifest.permission.RECORD_AUDIO};

        // The permission is not granted yet, so the click requests RECORD_AUDIO.
        view.findViewById(R.id.sw_mic).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(fragment.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        // A denied result opens the app-settings holder activity, matched by the end of its class
        // name.
        fragment.onRequestPermissionsResult(AppFragment.REQUEST_RECORD_AUDIO, mic, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertTrue(settings.getComponent().getClassName().endsWith("AppSettingsDialogHolderActivity"));

        // The permission is granted in the shadow before the granted result arrives, so a check of
        // the held permission also passes.
        shadowOf(app).grantPermissions(mic);
        fragment.onRequestPermissionsResult(AppFragment.REQUEST_RECORD_AUDIO, mic, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Setting.EncodeAudio.MIC, Setting.get().getEncodeAudio());
    }
}
