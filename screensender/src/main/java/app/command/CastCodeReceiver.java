/*
 * Listens for UDP announcements from other hosts and turns them into entries in the shared
 * SinkManager list. init records the local address, which is used to drop the device's own
 * packets. run then loops on the UdpListener until stop clears the running flag. Each received
 * packet first triggers expiry of stale remote sinks. If the packet carries the cast-code marker,
 * it is split on "#:#" and either removes the sender's entries or adds a new sink with its
 * advertised ports.
 */
package app.command;

import android.content.Context;
import android.util.Log;

import app.device.SinkInfo;
import app.device.SinkManager;
import app.util.NetworkUtils;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;

public class CastCodeReceiver implements Worker {

    private static final String TAG = "CodeReceiver";


    private static final Object lock = new Object();
    private static volatile CastCodeReceiver instance;

    private String castCode;

    private UdpListener udpListener = new UdpListener();
    private volatile boolean running;


    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built object, and stop() nulls it so the next call creates a fresh receiver.
     */
    public static CastCodeReceiver getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CastCodeReceiver();
                }
            }
        }
        return instance;
    }


    @Override
    public void init(Context context) {
        refreshCastCode();
    }

    /**
     * Falls back to the literal "unknown" when no local IP is found, so the equals check in run
     * never sees null; call again after the address changes so self-filtering stays correct.
     */
    public void refreshCastCode() {
        this.castCode = NetworkUtils.getLocalIp();
        if(this.castCode == null){
            this.castCode = "unknown";
        }
    }


    @Override
    public void run() {
        Log.d(TAG, "run() called");
        udpListener.start();
        running = true;
        try {
            while (running) {
                // A fresh 256-byte buffer for each packet; longer datagrams are truncated, and
                // trim() later strips the trailing zero bytes left after shorter ones.
                byte data[] = new byte[256];
                DatagramPacket packet = new DatagramPacket(data, data.length);
                udpListener.receive(packet);
                // Expiry runs once per received packet rather than on a timer, so stale remote
                // sinks are dropped only while traffic keeps arriving.
                SinkManager.getInstance().removeExpired();
                // Skips packets whose source address equals the local IP, i.e. the device's own
                // announcements.
                if (!castCode.equals(packet.getAddress().getHostAddress())) {
                    String msg = new String(packet.getData(), StandardCharsets.UTF_8).trim();
                    if (msg.contains("#:#castcode#:#")) {
                        handleMessage(msg, packet.getAddress().getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after stop() clears running or after receive throws; the listener is stopped
        // here as well, so it is released on an error exit too.
        running = false;
        try {
            udpListener.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop() called");
        running = false;
        instance = null;
        udpListener.stop();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    private void handleMessage(String msg, String host) {
        // After splitting on "#:#", index 2 is the code, 3 the name, 6 the type, 7 the end flag
        // and 8 to 12 the ports. For example, "x#:#castcode#:#123#:#TV" gives 4 fields, enough for
        // the code and name; array[6] then throws, so type stays TYPE_ONE and isEnd stays false.
        String[] array = msg.split("#:#");
        if (array.length < 4) {
            return;
        }
        String code = array[2];
        String name = array[3];

        int type = SinkInfo.TYPE_ONE;
        boolean isEnd = false;
        try {
            type = Integer.parseInt(array[6]);
            // Only "0" at index 7 ends the sender; any other value, or a missing field, keeps it.
            isEnd = "0".equals(array[7]);
        } catch (Exception e) {
            Log.e(TAG, "parseMessage: ex [" + array.length + "]" + msg);
        }


        if (isEnd) {//scr已退出投屏
            SinkManager.getInstance().removeByHost(host);
            return;
        }

        if (!SinkManager.getInstance().refreshSink(code, SinkInfo.LOCATION_REMOTE)) {//不重复添加
            SinkInfo sink = new SinkInfo(code, name, host, type, false);
            // All five ports are parsed before any is set, so one missing or non-numeric field
            // leaves every port at SinkInfo's defaults.
            try {
                int h264Port = Integer.parseInt(array[8]);
                int aacPort = Integer.parseInt(array[9]);
                int pcmPort = Integer.parseInt(array[10]);
                int cmdPort = Integer.parseInt(array[11]);
                int alivePort = Integer.parseInt(array[12]);

                sink.setH264Port(h264Port);
                sink.setAacPort(aacPort);
                sink.setPcmPort(pcmPort);
                sink.setCmdPort(cmdPort);
                sink.setAlivePort(alivePort);
            }catch (Exception e){
                Log.e(TAG, "parseMessage: ex2 [" + array.length + "]" + msg);
            }
            SinkManager.getInstance().addSink(sink);
        }

    }


}
