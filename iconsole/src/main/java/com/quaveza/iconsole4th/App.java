package com.quaveza.iconsole4th;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its context is kept for the classes that have no context of their own.
 */
public class App extends Application {
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
