/*
 * Runs the sending side of the TCP command channel to one sink. start launches run on its own
 * thread, which connects to the sink's command port with one retry and reports onConnected. It
 * then sends a connect line with this device's cast code, name and protocol version, and maps
 * accept, refuse, busy and error replies onto the CommandListener. Cancel and close lines go
 * through a single-thread executor, and a second thread started alongside calls stop 16 seconds
 * after start. stop shuts the executor, clears the listener and closes the socket, which ends the
 * blocking read in run.
 */
package app.command;

import android.content.Context;
import android.util.Log;

import app.stream.StreamConfig;
import app.device.CommandType;
import app.device.SinkInfo;
import app.util.BroadcastHelper;

import com.talrelia.screensender.aircast.settings.Setting;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommandClient implements Runnable {

    private static final String TAG = "CommandClient";


    private Socket socket;
    private SinkInfo sink;
    private PrintWriter writer;

    private volatile boolean running;
    private Thread thread;
    /**
     * One worker thread, so cancel and close lines are written in the order they were queued and
     * off the caller's thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private CommandListener listener;

    public CommandClient(Context context, SinkInfo sink) {

        this.sink = sink;
    }

    /**
     * The line is the command name followed by cast code, name and protocol version, joined with
     * "#:#"; CommandProcessor reads field 3 as the version, and println supplies the line end its
     * readLine waits for.
     */
    private void sendCommand(CommandType commandType) {
        try {
            String msg =
                    commandType.name()
                            + "#:#" + Setting.get().getCastCode()
                            + "#:#" + Setting.get().getName()
                            + "#:#" + StreamConfig.getProtocolVersion()
                    ;

            Log.v(TAG, "send :  " + msg);
            writer.println(msg);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // returns true when the connection attempt failed
    private boolean connectSocket() {
        boolean timeout = false;
        try {
            // Builds a new socket on every call, so the retry in run starts from a fresh one. Any
            // exception, not only a timeout, counts as failure, and the wait is capped at
            // StreamConfig.CONNECT_TIMEOUT_MS.
            socket = new Socket();
            socket.setTcpNoDelay(true);
            SocketAddress socAddr = new InetSocketAddress(sink.getHost(), sink.getCmdPort());
            socket.connect(socAddr, StreamConfig.CONNECT_TIMEOUT_MS);
        } catch (Exception e) {
            e.printStackTrace();
            timeout = true;
        }
        return timeout;
    }


    private void sendConnect() {
        sendCommand(CommandType.connect);
    }

    public void sendCancel() {
        try {
            executor.execute(() -> {
                // The running check happens on the executor thread, so a cancel that is dequeued
                // after the session ended sends nothing.
                if (running) {
                    sendCommand(CommandType.cancel);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        Log.v(TAG, "end() ");
        // running and listener are cleared before the close line is queued, so later replies reach
        // no callback and the read loop ends after its next line. If stop has already shut the
        // executor, execute throws and the error is only logged.
        running = false;
        listener = null;
        try {
            executor.execute(() -> sendCommand(CommandType.close));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHost() {
        return sink.getHost();
    }


    public void start() {
        Log.v(TAG, "start() called");
        running = true;
        thread = new Thread(this);
        thread.setName("CommandClient");
        thread.start();
        // Calls stop 16 seconds after start whether or not the sink has answered.
        new Thread(() -> {
            try {
                Thread.sleep(16000);
            } catch (InterruptedException ignored) {
            }
            stop();
        }).start();
    }

    @Override
    public void run() {
        BufferedReader reader;
        try {
            boolean timeout;
            // Two attempts in total; only a second failure becomes the SocketTimeoutException
            // handled below.
            timeout = connectSocket();
            if (timeout) {
                timeout = connectSocket();
            }
            if (timeout) {
                throw new SocketTimeoutException();
            }

            CommandListener listener = this.listener; // stop() may clear the field meanwhile
            if (listener != null) {
                listener.onConnected();
            }
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            // The connect line goes out before the first read because the sink answers it with
            // accept, refuse or busy.
            sendConnect();
            while (running) {
                String msg = reader.readLine();
                Log.v(TAG, "recv msg: " + msg);
                // A null line means the peer closed the stream, so the loop ends.
                if (msg != null) {
                    handleMessage(msg);
                    continue;
                }
                running = false;
            }

        } catch (SocketTimeoutException e) {
            Log.e(TAG, "run() conn timeout");
            // Broadcasts the failed connection tagged with the sink's code.
            BroadcastHelper.broadcast("command.port.conn.fail", sink.getCode());
        } catch (IOException e) {
            Log.e(TAG, "run() exit");
            // Any other I/O error is fed through handleMessage as an error line, including the one
            // caused when stop closes the socket; after stop, that line is dropped because the
            // listener is already null.
            handleMessage(CommandType.error.name());
            e.printStackTrace();
        } finally {
            running = false;
        }
    }

    public void stop() {
        Log.v(TAG, "stop() ");
        // The executor is shut down and the listener cleared before the socket closes, so the read
        // failure this causes triggers no callback.
        executor.shutdown();
        running = false;
        listener = null;
        try {
            if (writer != null) writer.close();
            // Shutting input ends the blocking readLine in run; if run has not created the socket
            // yet, the resulting exception is only logged.
            socket.shutdownInput();
            socket.shutdownOutput();
            socket.close();
            thread.interrupt();
        } catch (Exception e) {
            Log.v(TAG, "stop() Exception " + e.getMessage());
        }
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        Log.d(TAG, "isRunning()  " + running);
        return running;
    }

    private void handleMessage(String msg) {
        CommandListener listener = this.listener; // stop() may clear the field meanwhile
        if (listener == null) {
            return;
        }
        // Matched by prefix, so "accept#:#123" takes the accept branch; refuse, busy and error
        // each also queue a close line.
        if (msg.startsWith(CommandType.accept.name())) {
            listener.onAccepted();
            processAccept(msg);
        } else if (msg.startsWith(CommandType.refuse.name())) {
            listener.onRefused();
            close();
        } else if (msg.startsWith(CommandType.busy.name())) {
            listener.onBusy();
            close();
        } else if (msg.startsWith(CommandType.error.name())) {
            listener.onError();
            close();
        }
    }

    private void processAccept(String msg) {
        Log.v(TAG, "processAccept() called with: msg = [" + msg + "]");
        String[] array = msg.split("#:#");
        // Only a two-field reply with an all-digit code is stored. For example, "accept#:#4821"
        // records 4821, while a bare "accept" records nothing.
        if (array.length == 2) {
            String castCode = array[1];
            if(castCode.matches("\\d+")){
                Setting.get().addAcceptReceiver(castCode);
            }
        }
    }

    public interface CommandListener {
        void onRefused();

        void onConnected();

        void onBusy();

        void onAccepted();

        void onError();
    }
}
