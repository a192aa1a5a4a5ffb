/*
 * Part of the cast receiver stand-in: reads one media stream a sender writes to the receiver and
 * counts what arrived (it decodes and shows nothing). Plain JDK Java. The formats are the sender's:
 *   video, h264 port: per frame [int length][int ms since the session start], then for receivers of
 *     a type other than 2 [int flag (1 codec config, 3 data)][20 zero bytes], then length bytes;
 *   audio, aac port: once a header of five ints [on (0 when audio is off), channels, sample rate, 0,
 *     bits], then per packet [int length][int ms] and length bytes.
 * Ints are big-endian. It accepts one sender connection after another until stop().
 */
package castreceiver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class StreamReader {

    public final String kind;
    private final int headerInts;
    private final boolean flagged;
    private final ServerSocket server;
    private volatile Socket client;

    private int connections;
    private int[] header;
    private int frames;
    private long bytes;
    private int lastMs = -1;
    private final Map<Integer, Integer> flags = new TreeMap<>();

    /** The video reader on host:port; type is the receiver type the sender is told (2: no flag). */
    public static StreamReader video(String host, int port, int type) {
        return new StreamReader("h264", host, port, 0, type != 2);
    }

    public static StreamReader audio(String host, int port) {
        return new StreamReader("aac", host, port, 5, false);
    }

    private StreamReader(String kind, String host, int port, int headerInts, boolean flagged) {
        this.kind = kind;
        this.headerInts = headerInts;
        this.flagged = flagged;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        } catch (IOException e) {
            throw new UncheckedIOException(kind + " port " + port, e);
        }
    }

    public StreamReader start() {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    client = socket;
                    synchronized (this) {
                        connections++;
                    }
                    read(new DataInputStream(socket.getInputStream()));
                } catch (IOException e) {
                    // the sender closed (or reset) the connection, or stop() closed the port
                }
            }
        }, "cast-receiver-" + kind);
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    private void read(DataInputStream in) throws IOException {
        if (headerInts > 0) {
            int[] h = new int[headerInts];
            for (int i = 0; i < h.length; i++) {
                h[i] = in.readInt();
            }
            synchronized (this) {
                header = h;
            }
        }
        while (true) {
            int length = in.readInt();
            int ms = in.readInt();
            int flag = 0;
            if (flagged) {
                flag = in.readInt();
                in.skipNBytes(20);
            }
            in.skipNBytes(length);
            synchronized (this) {
                frames++;
                bytes += length;
                lastMs = ms;
                if (flagged) {
                    flags.merge(flag, 1, Integer::sum);
                }
                notifyAll();
            }
        }
    }

    public void stop() {
        try {
            server.close();
            Socket socket = client;
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Waits until at least n frames (or packets) have arrived or timeoutMs has passed; returns the count. */
    public synchronized int await(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (frames < n && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return frames;
    }

    public synchronized int[] header() {
        return header;
    }

    public synchronized int frames() {
        return frames;
    }

    public synchronized long bytes() {
        return bytes;
    }

    /** The ms of the last frame (or packet), -1 before the first. */
    public synchronized int lastMs() {
        return lastMs;
    }

    /** Frames counted per flag (video for receivers of a type other than 2). */
    public synchronized Map<Integer, Integer> flags() {
        return new TreeMap<>(flags);
    }

    public synchronized String report() {
        return kind + ": " + connections + " connection(s)"
                + (headerInts > 0 ? ", header " + Arrays.toString(header) : "")
                + ", " + frames + (headerInts > 0 ? " packets" : " frames")
                + (flagged ? " by flag " + flags : "")
                + ", " + bytes + " bytes" + (lastMs >= 0 ? ", last at " + lastMs + " ms" : "");
    }
}
