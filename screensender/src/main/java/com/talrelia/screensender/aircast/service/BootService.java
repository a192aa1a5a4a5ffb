package com.talrelia.screensender.aircast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.command.CastCodeReceiver;
import app.command.CommandServer;
import app.command.Worker;

import com.talrelia.screensender.aircast.settings.Setting;
import com.talrelia.screensender.aircast.tv.activity.AlertActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app's background workers: CastCodeReceiver (receivers' adverts) and CommandServer
 * (incoming cast requests), each set up with init and then run on a thread of its own, once.
 */
public class BootService extends Service {

    private static final String TAG = "BootService";
    private static final String EXTRA_CMD = "cmd";
    /** Sent while the receiver list is searched: discovery must be running. */
    public static final int CMD_SEARCH = 3;

    private final Map<String, Thread> threads = new HashMap<>();

    public static void start(Context context) {
        context.startService(new Intent(context, BootService.class));
    }

    public static void sendCommand(Context context, int cmd) {
        context.startService(new Intent(context, BootService.class).putExtra(EXTRA_CMD, cmd));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int cmd = intent == null ? -1 : intent.getIntExtra(EXTRA_CMD, -1);
        Log.d(TAG, "onStartCommand() cmd = " + cmd);
        // A start and a search both (re)start a worker whose thread is gone, never a second one.
        runOnce("receiver", CastCodeReceiver.getInstance());
        if (cmd != CMD_SEARCH) {
            CommandServer.getInstance().setListener(this::onClientConnected);
            runOnce("server", CommandServer.getInstance());
        }
        return START_STICKY;
    }

    private void runOnce(String name, Worker worker) {
        Thread thread = threads.get(name);
        if (thread != null && thread.isAlive()) {
            return;
        }
        worker.init(getApplicationContext());
        thread = new Thread(worker, name);
        threads.put(name, thread);
        thread.start();
    }

    /**
     * A sender's "connect#:#<code>#:#<name>#:#<version>" asks this device to answer it; one marked
     * "always accept" is accepted at once.
     */
    private void onClientConnected(String msg) {
        String[] fields = msg.split("#:#");
        if (Setting.get().isAcceptSender(fields[1])) {
            CommandServer.getInstance().accept(true);
            return;
        }
        startActivity(new Intent(this, AlertActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("location", 0).putExtra("id", fields[1]).putExtra("device", fields[2]));
    }

    @Override
    public void onDestroy() {
        CastCodeReceiver.getInstance().stop();
        CommandServer.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
