/*
 * Hands this application to RenderApplication.init as soon as the process creates it, before its
 * activities and services start.
 */
package com.talrelia.screensender;

import android.app.Application;

import com.talrelia.screensender.aircast.RenderApplication;

public class ScreenSenderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RenderApplication.init(this);
    }
}
