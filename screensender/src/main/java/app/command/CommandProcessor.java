/*
 * Serves one incoming TCP command connection on the receiving side. start runs run on its own
 * thread, which reads lines until the peer closes or sends close or cancel, or an error occurs. A
 * connect line records the peer's protocol version in CommandServer and is passed to the
 * ServerListener. Replies go out through sendCommand on a single-thread executor using the writer
 * built in run, while sendBusy writes its own busy line to a connection that is not served. stop
 * and close end the loop from another thread by clearing running and shutting input or closing the
 * socket.
 */
package app.command;

import android.util.Log;

import app.device.CommandType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommandProcessor implements Runnable {

    private static final String TAG = "CommandProcessor";


    private Socket socket;
    private PrintWriter writer;
    private CommandServer.ServerListener listener;
    private volatile boolean running;
    /**
     * One writer thread keeps reply lines in submission order and off the read thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Thread thread;

    public CommandProcessor(Socket socket, CommandServer.ServerListener listener) {
        this.socket = socket;
        this.listener = listener;
    }


    public boolean isRunning() {
        return running;
    }

    /**
     * For a turned-away connection: the busy line is written, the socket stays open five seconds
     * so the peer can read it, then it closes. shutdown lets this task finish but refuses any
     * later ones.
     */
    public void sendBusy() {
        Log.i(TAG, "S: cmd busy ...");
        try {
            executor.execute(() -> {
                try {
                    PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                    writer.println(CommandType.busy.name());
                    writer.flush();
                    Thread.sleep(5000);
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor.shutdown();

    }

    /**
     * Closes the socket outright; it needs run to have created the writer first.
     */
    public void close() {
        Log.i(TAG, "close() called");
        running = false;
        try {
            executor.shutdown();
            thread.interrupt();
            writer.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getRemoteHost() {
        SocketAddress socketAddress = socket.getRemoteSocketAddress();
        String castHost = ((InetSocketAddress) socketAddress).getAddress().toString();
        return castHost.replace("/", "");
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        BufferedReader reader;
        try {
            // running is set only here, so isRunning stays false until the thread has started and
            // both streams are open.
            running = true;
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        while (true) {
            try {
                if (!running){
                    Log.i(TAG, "exit thread");
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

            try {
                String msg = reader.readLine();
                Log.i(TAG, "recv msg: " + msg);
                // End of stream: the peer closed, so the loop exits at its next check.
                if (msg == null) {
                    running = false;
                    continue;
                }
                // With a null listener, lines are read but ignored, close and cancel included.
                if (listener != null) {
                    if (msg.startsWith(CommandType.connect.name())) {
                        String[] array = msg.split("#:#");
                        // Connect lines are "connect#:#code#:#name#:#version". A non-integer
                        // version makes parseInt throw, and the catch below then ends the session.
                        if (array.length >= 4) {
                            String version = array[3];

                            SocketAddress socketAddress = socket.getRemoteSocketAddress();
                            String castHost = ((InetSocketAddress) socketAddress).getAddress().toString();
                            castHost = castHost.replace("/", "");

                            CommandServer.getInstance().setSourceType(castHost, Integer.parseInt(version));
                        }

                        // Passed on even when the version field is missing.
                        listener.onClientConnected(msg);
                    } else if (msg.startsWith(CommandType.close.name())) {
                        running = false;
                    } else if (msg.startsWith(CommandType.cancel.name())) {
                        running = false;
                    }
                }
            } catch (Exception e) {
                // Any read or parse failure ends the session: running is cleared so the loop exits
                // at its next check, and if closing the reader also fails, the loop breaks at
                // once.
                try {
                    Log.i(TAG, "run() Exception: " + e.getMessage());
                    running = false;
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Only input is shut down, so the socket can still carry replies already queued on the
     * executor.
     */
    public void stop() {
        Log.i(TAG, "stop() called");
        running = false;
        if (thread != null){
            thread.interrupt();
        }
        try {
            socket.shutdownInput(); // ends a read that is waiting for the peer
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendCommand(String cmd) {
        Log.i(TAG, "sendCommand() cmd = [" + cmd + "]");
        try {
            executor.execute(() -> {
                try {
                    // checkError flushes and reports whether an earlier write failed; once one
                    // has, nothing more is written.
                    if (writer != null && !writer.checkError()) {
                        writer.println(cmd);
                        writer.flush();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
