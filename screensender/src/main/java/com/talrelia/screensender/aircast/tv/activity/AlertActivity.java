/*
 * Asks the user whether to accept a cast from the device named in the launching intent, and closes
 * after an answer or a timeout. The extras give location, sender id and device name. When location
 * is 0 the buttons send accept or refuse to the CommandServer singleton; for any other value they
 * only close the screen, saving the sender when accept-always is pressed. A main-thread Handler
 * runs a 13-second countdown that refuses on its own if no button is pressed, and every click path
 * removes that callback before finishing.
 */
package com.talrelia.screensender.aircast.tv.activity;

import app.command.CommandServer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.settings.Setting;

/**
 * Tip dialog to confirm if user accept sender.
 */
public class AlertActivity extends Activity {

    private static final String TAG = "AlertActivity";

    private int sourceLocation;
    private int remainingSeconds;
    private String senderId;

    private Handler handler = new Handler();
    /**
     * Decrements before checking, so the first tick, one second after onCreate, shows 12. The
     * thirteenth tick reaches 0, refuses and closes; every other tick reposts itself one second
     * later.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                CommandServer.getInstance().refuse();
                finish();
            } else {
                countdownView.setText(String.valueOf(remainingSeconds));
                handler.postDelayed(this, 1000);
            }
        }
    };

    private TextView contentView;
    private TextView countdownView;

    private Button acceptButton;
    private Button acceptAlwaysButton;
    private Button refuseButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bq_ss_activity_tip);

        contentView = findViewById(R.id.content);
        countdownView = findViewById(R.id.countdown);

        acceptButton = findViewById(R.id.accept);
        acceptAlwaysButton = findViewById(R.id.accept_always);
        refuseButton = findViewById(R.id.refuse);

        // Focus starts on accept-always so key navigation lands there first.
        acceptAlwaysButton.setFocusable(true);
        acceptAlwaysButton.setFocusableInTouchMode(true);
        acceptAlwaysButton.requestFocus();

        // Expects the extras location (int), id and device; if the intent carries no extras,
        // getExtras returns null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        sourceLocation = bundle.getInt("location");
        senderId = bundle.getString("id");
        contentView.setText(bundle.getString("device") + " " + getString(R.string.bq_ss_try_cast));

        if (sourceLocation == 0) {
            acceptButton.setOnClickListener(acceptClickListener);
            acceptAlwaysButton.setOnClickListener(acceptClickListener);
            refuseButton.setOnClickListener(acceptClickListener);
        } else {
            acceptButton.setOnClickListener(passiveClickListener);
            acceptAlwaysButton.setOnClickListener(passiveClickListener);
            refuseButton.setOnClickListener(passiveClickListener);
        }

        remainingSeconds = 13;
        handler.postDelayed(countdownRunnable, 1000);
    }

    private View.OnClickListener acceptClickListener = (v) -> {
        Log.d(TAG, "onClick() called with: v = [" + v + "]");

        int id = v.getId();
        if (id == R.id.accept) {
            CommandServer.getInstance().accept(false);
        } else if (id == R.id.accept_always) {
            CommandServer.getInstance().accept(true);
            Setting.get().addAcceptSender(senderId);
        } else if (id == R.id.refuse) {
            CommandServer.getInstance().refuse();
        }

        // Cancelling the tick here keeps it from calling refuse after the user has already
        // answered.
        handler.removeCallbacks(countdownRunnable);
        finish();
    };

    private View.OnClickListener passiveClickListener = (v) -> {
        Log.d(TAG, "onClick() called with: v = [" + v + "]");

        // Here only accept-always has an effect, saving the sender; accept and refuse just close
        // the screen.
        if (v.getId() == R.id.accept_always) {
            Setting.get().addAcceptSender(senderId);
        }

        handler.removeCallbacks(countdownRunnable);
        finish();
    };
}
