package app.command;

import android.content.Context;

/** A background job of the app: set up with init, then run on a thread of its own until stop. */
public interface Worker extends Runnable {

    void init(Context context);

    void stop();

    boolean isRunning();
}
