/*
 * Adds one inflated view to the WindowManager as an overlay window and removes it again, placing
 * it from FloatingViewConfig. The shown flag keeps add and remove paired, so a repeated show or
 * hide does nothing.
 */
package com.talrelia.screensender.sender.app.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * A view shown above other apps (system overlay window) at the edge the config names; it shows
 * only once the user has let the app draw over other apps.
 */
public class FloatingView {

    private final Context context;
    private final WindowManager windowManager;
    private final View view;
    private final FloatingViewConfig config;
    private boolean shown;

    public FloatingView(Context context, int layoutRes, FloatingViewConfig config) {
        // The application context outlives whatever activity creates the view; the layout is still
        // inflated with the caller's context and its theme.
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.view = LayoutInflater.from(context).inflate(layoutRes, null);
        this.config = config;
    }

    public void showOverlaySystem() {
        // Without draw-over-apps permission this returns quietly, so it must be called again once
        // the user grants it.
        if (shown || !Settings.canDrawOverlays(context)) {
            return;
        }
        // Apps may not use TYPE_PHONE from Android O on, so TYPE_APPLICATION_OVERLAY is used
        // there; FLAG_NOT_FOCUSABLE leaves key input to the window behind.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        boolean right = config.gravity == FloatingViewConfig.GRAVITY.RIGHT_CENTER;
        lp.gravity = (right ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
        // x counts from the chosen edge, so only that edge's padding is used; RIGHT_CENTER with
        // paddingRight 24 sits 24 px from the right.
        lp.x = right ? config.paddingRight : config.paddingLeft;
        // y is an offset from the vertical centre, so paddingTop 40 and paddingBottom 10 move the
        // view 30 px down.
        lp.y = config.paddingTop - config.paddingBottom;
        windowManager.addView(view, lp);
        shown = true;
    }

    public void hide() {
        if (shown) {
            // Clearing shown lets showOverlaySystem add the same view again later.
            windowManager.removeView(view);
            shown = false;
        }
    }

    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
