/*
 * Accepts command connections on TCP port 45975 and keeps at most one CommandProcessor serving a
 * sender at a time. init binds the socket, and run loops on accept, either replacing a finished
 * processor or answering the newcomer with busy. accept, refuse and closeClient act on the current
 * processor, and processors report peer protocol versions back through setSourceType. stop closes
 * the server socket to end the blocking accept, and the singleton is rebuilt on the next
 * getInstance call.
 */
package app.command;

import android.content.Context;
import android.util.Log;

import com.talrelia.screensender.aircast.settings.Setting;

import app.device.CommandType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommandServer implements Worker {

    private static final String TAG = "CommandServer";


    private ServerSocket serverSocket;
    private ServerListener listener;
    private CommandProcessor processor;

    private static final Object lock = new Object();
    private static volatile CommandServer instance;
    private volatile boolean running;

    /**
     * Host to protocol version, filled from connect lines on processor threads through
     * setSourceType.
     */
    private Map<String, Integer> sourceTypes = new HashMap<>();

    /**
     * Hosts accepted by accept(), appended on each call, so one host can appear more than once.
     */
    private ArrayList<String> acceptedHosts = new ArrayList<>();


    /**
     * Double-checked locking on a volatile field; stop() nulls it so a later call builds a new
     * server.
     */
    public static CommandServer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CommandServer();
                }
            }
        }
        return instance;
    }

    private void stopClient() {
        Log.d(TAG, "stopClient() called");
        if (processor != null) {
            processor.stop();
        }
    }

    @Override
    public void init(Context context) {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            // Same number as SinkInfo's default cmdPort, which CommandClient connects to. Address
            // reuse is enabled before bind so the port can be bound again right after a restart.
            serverSocket.bind(new InetSocketAddress(45975));
            Log.d(TAG, "S: cmd wait at 45975");
        } catch (IOException e) {
            Log.e(TAG, "S: cannot listen on 45975", e);
        }
    }


    public void closeClient() {
        Log.d(TAG, "closeClient() called");
        if (processor != null) {
            processor.close();
        }
    }

    public void refuse() {
        sendCommand(CommandType.refuse.name());

        stopClient();
    }

    @Override
    public void run() {
        running = true;
        // Starts at 0, so the first connection always counts as older than the 13-second window.
        long lastAcceptTime = 0;
        try {
            while (running) {
                Socket socket = serverSocket.accept();
                Log.d(TAG, "S: cmd accept...");

                // Example: a sender accepted at t=0 still blocks a newcomer at t=10s, which gets
                // busy, but a newcomer at t=14s stops the old session first and is served.
                if (System.currentTimeMillis() - lastAcceptTime > 13000) {//上一次来新连接已经过13秒，取消当前连接
                    stopClient();
                }
                if (processor == null || !processor.isRunning()) {

                    // When this branch runs, any existing processor has already stopped; this
                    // closes its socket before it is replaced.
                    closeClient();

                    processor = new CommandProcessor(socket, listener);
                    processor.start();
                    lastAcceptTime = System.currentTimeMillis();
                } else {
                    // The extra connection gets a processor with no listener, used only to send
                    // busy and then close after five seconds.
                    CommandProcessor client = new CommandProcessor(socket, null);
                    client.sendBusy();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            running = false;
        }
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop() called");
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Cleared even if closing fails, so getInstance builds a server with fresh state next
            // time.
            instance = null;
        }
    }

    public boolean isAccepted(String host) {
        return acceptedHosts.contains(host);
    }

    public void setListener(ServerListener listener) {
        this.listener = listener;
    }

    public void accept(boolean direct) {
        if (processor != null) {
            String host = processor.getRemoteHost();
            acceptedHosts.add(host);
        }
        // direct adds this device's cast code as a second field, which CommandClient stores only
        // when it is all digits.
        if (direct) {
            sendCommand(CommandType.accept.name() + "#:#" + Setting.get().getCastCode());
        } else {
            sendCommand(CommandType.accept.name());
        }
    }

    private void sendCommand(String cmd) {
        if (processor != null) {
            processor.sendCommand(cmd);
        }
    }


    @Override
    public boolean isRunning() {
        return running;
    }

    public void setSourceType(String host, int type) {
        Log.d(TAG, "setSourceType()   host = [" + host + "], type = [" + type + "]");
        sourceTypes.put(host, type);
    }

    public void handleCommand(CommandType commandType) {


    }

    /**
     * -1 means no connect line with a version has been seen from that host.
     */
    public int getSourceType(String host) {
        Integer value = sourceTypes.get(host);
        if(value == null){
            return -1;
        }
        return value;
    }

    public interface ServerListener {
        void onClientConnected(String msg);
    }
}
