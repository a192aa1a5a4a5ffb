/*
 * Checks two panels of CastFragment shown through Behind. The casting panel appears on
 * local.cast.started, its dialog stops ScreenService, and once the service is destroyed the panel,
 * the current sink and a toast reset. The USB panel's buttons copy a link and open developer
 * settings.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.app.ScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.device.SinkInfo;
import app.device.SinkManager;

/** The cast screen's disconnect dialog and USB panel. */
@RunWith(RobolectricTestRunner.class)
public class CastPanelsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int visibility(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void disconnectDialogStopsTheCastAndResetsThePanel() {
        // Only create runs; the test destroys the service later itself, to set off the fragment's
        // reset.
        ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create();
        // Makes ActivityManager report ScreenService as running, for any code that looks it up
        // there.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ScreenService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // The current sink's name is the one the dialog title quotes.
        SinkManager.getInstance().setCurrent(new SinkInfo("654321", "Living room TV", "127.0.0.1", SinkInfo.TYPE_TWO, false));
        View view = Behind.show(new CastFragment(), R.layout.bq_ss_app_cast_fragment_layout);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("local.cast.started"));
        shadowOf(Looper.getMainLooper()).idle();
        // INVISIBLE keeps the cast panel's space in the layout while the casting layout shows.
        assertEquals(View.INVISIBLE, visibility(view, R.id.ll_cast_root));
        assertEquals(View.VISIBLE, visibility(view, R.id.home_casting_layout));

        // The stop button opens the confirmation dialog, and ShadowDialog hands back the latest
        // dialog shown.
        view.findViewById(R.id.button_int_the_scaran_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Stop casting to Living room TV?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // view3 confirms, which closes the dialog and stops ScreenService.
        dialog.findViewById(R.id.view3).performClick();
        assertFalse(dialog.isShowing());
        // Robolectric only records stopService, so the test destroys the service itself next.
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The reset follows the service's destruction: the casting layout goes GONE, the cast
        // panel returns, the current sink is cleared and a toast appears.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(view, R.id.home_casting_layout));
        assertEquals(View.VISIBLE, visibility(view, R.id.ll_cast_root));
        assertNull(SinkManager.getInstance().getCurrent());
        assertEquals("Casting stopped", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usbPanelCopiesItsLinkAndOpensDeveloperSettings() {
        // the code reads it through Settings.Secure, which a device redirects to Settings.Global
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        CastFragment cast = new CastFragment();
        View view = Behind.show(cast, R.layout.bq_ss_app_cast_fragment_layout);
        // The USB button reveals the USB panel.
        view.findViewById(R.id.btn_usb_cast).performClick();
        assertEquals(View.VISIBLE, visibility(view, R.id.ll_usb_cast));

        // Compares with the string resource itself, so the test does not depend on its value.
        view.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.bq_ss_ktp_website), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With developer options switched on above, this button starts the development settings
        // screen.
        view.findViewById(R.id.f2_close_b1).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(cast.getActivity()).getNextStartedActivity().getAction());
    }
}
