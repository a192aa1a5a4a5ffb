/*
 * Asserts nothing. It prints the licence check's result and the launcher's visible texts, catches
 * a launcher failure and reports only the app's own stack frames, so the run ends normally and the
 * finally block always stops the receiver.
 */
package com.talrelia.screensender;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import castreceiver.CastReceiver;
import com.talrelia.screensender.sender.app.ui.fragment.SafetyConfirmation;

/**
 * The start (README): the cast receiver stand-in announces itself on the LAN port, the launcher of
 * the manifest's MAIN/LAUNCHER entry runs, and what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensender {

    @Test
    public void start() throws Exception {
        // The receiver.code and receiver.name system properties override the code and name; start
        // returns the receiver so that it can be stopped later.
        CastReceiver receiver = new CastReceiver(System.getProperty("receiver.code", "654321"),
                System.getProperty("receiver.name", "Living room TV")).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Looking the launcher up through the package manager follows whichever activity the
            // manifest marks; a null launch intent would fail on the next line.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // The launch intent's APPID extra is passed as it is, so when the extra is absent,
            // check receives null.
            System.out.println("licence check: SafetyConfirmation.check(" + launch.getStringExtra("APPID") + ", "
                    + app.getPackageName() + ") = " + SafetyConfirmation.check(launch.getStringExtra("APPID"), app.getPackageName()));
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch);
            try {
                // setup runs create, start, postCreate, resume and visible, so a failure in any of
                // them lands in the catch below.
                controller.setup();
                System.out.println("launcher: " + text(controller.get().getWindow().getDecorView()));
            } catch (RuntimeException e) {
                System.out.println("launcher " + cls.getSimpleName() + " stopped: " + e);
                for (StackTraceElement el : e.getStackTrace()) {
                    // Only frames from the app's own packages are printed, keeping framework
                    // frames out of the report.
                    if (el.getClassName().startsWith("com.talrelia") || el.getClassName().startsWith("app.")) {
                        System.out.println("    at " + el);
                    }
                }
            }
        } finally {
            receiver.stop();
        }
    }

    /** The texts of the visible views, in layout order. */
    static String text(View v) {
        // A hidden or gone view contributes nothing, and neither does anything under it.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (!(v instanceof ViewGroup)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            String t = text(g.getChildAt(i));
            if (!t.isBlank()) {
                // Blank texts are skipped so that separators appear only between real texts;
                // children with texts A, empty and B give "A | B".
                sb.append(sb.length() > 0 ? " | " : "").append(t);
            }
        }
        return sb.toString();
    }
}
