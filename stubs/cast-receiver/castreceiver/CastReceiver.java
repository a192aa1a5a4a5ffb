/*
 * Stand-in for a cast receiver (a TV or box on the LAN) that screensender casts to. Plain JDK Java.
 * It announces itself over UDP to 127.0.0.1 on the sender's discovery port (UdpListener.PORT, 45970)
 * in CastCodeReceiver's format, every few seconds, and announces its end (end flag 0) when stopped.
 *
 *   javac -d /tmp/cast-receiver stubs/cast-receiver/castreceiver/*.java
 *   java -cp /tmp/cast-receiver castreceiver.CastReceiver [--code 654321] [--name "Living room TV"]
 *        [--type 2] [--interval 3] [--port 45970] [--host 127.0.0.1] [--cmd 45975]
 *        [--answer accept|always|refuse|busy|error]   (CommandPort: how it answers a connect request)
 *
 * Tests use it in-process: new CastReceiver("654321", "Living room TV").start() ... stop().
 * The ports it names (h264, aac, pcm, cmd, alive) are the ones the answering parts listen on; it
 * reads the h264 and aac streams (StreamReader) and prints what arrived when stopped.
 */
package castreceiver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class CastReceiver {

    public static final int DISCOVERY_PORT = 45970;
    private static final String SEP = "#:#";

    public final String code;
    public final String name;
    public int type = 2;
    public int h264Port = 45972, aacPort = 45973, pcmPort = 45974, cmdPort = 45975, alivePort = 45976;
    public int discoveryPort = DISCOVERY_PORT;
    /** The address it sends from, which the sender takes as its host (any of 127.0.0.0/8). */
    public String host = "127.0.0.1";
    public long intervalMs = 3000;

    public final CommandPort commands = new CommandPort(this);
    private volatile boolean running;
    private Thread announcer;
    /** What arrives on the h264 and aac ports, read from start() to stop(). */
    public StreamReader video, audio;

    public CastReceiver(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /** The advert: ["", castcode, code, name, -, -, type, 1 (on) or 0 (end), h264, aac, pcm, cmd, alive]. */
    public String advert(boolean on) {
        return String.join(SEP, "", "castcode", code, name, "-", "-", String.valueOf(type), on ? "1" : "0",
                String.valueOf(h264Port), String.valueOf(aacPort), String.valueOf(pcmPort),
                String.valueOf(cmdPort), String.valueOf(alivePort));
    }

    public void announce(boolean on) throws IOException {
        byte[] data = advert(on).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), 0))) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), discoveryPort));
        }
    }

    /** Announces now and then every intervalMs until stop. */
    public synchronized CastReceiver start() {
        try {
            commands.open();
        } catch (IOException e) {
            System.err.println("cast-receiver: command port " + cmdPort + ": " + e);
        }
        running = true;
        video = StreamReader.video(host, h264Port, type).start();
        audio = StreamReader.audio(host, aacPort).start();
        announcer = new Thread(() -> {
            while (running) {
                try {
                    announce(true);
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    return;
                } catch (IOException e) {
                    System.err.println("cast-receiver: " + e);
                }
            }
        }, "cast-receiver-announcer");
        announcer.setDaemon(true);
        announcer.start();
        return this;
    }

    /** Stops announcing and tells the senders it has gone (end flag 0). */
    public synchronized void stop() {
        running = false;
        commands.close();
        if (announcer != null) {
            announcer.interrupt();
            announcer = null;
        }
        if (video != null) {
            video.stop();
            audio.stop();
            System.out.println("cast-receiver: " + video.report() + "; " + audio.report());
        }
        try {
            announce(false);
        } catch (IOException e) {
            System.err.println("cast-receiver: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        String code = "654321", name = "Living room TV", host = "127.0.0.1", answer = "accept";
        int cmd = 45975;
        int type = 2, port = DISCOVERY_PORT;
        long interval = 3;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--code": code = args[i + 1]; break;
                case "--name": name = args[i + 1]; break;
                case "--type": type = Integer.parseInt(args[i + 1]); break;
                case "--interval": interval = Long.parseLong(args[i + 1]); break;
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--host": host = args[i + 1]; break;
                case "--cmd": cmd = Integer.parseInt(args[i + 1]); break;
                case "--answer": answer = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        CastReceiver receiver = new CastReceiver(code, name);
        receiver.type = type;
        receiver.discoveryPort = port;
        receiver.host = host;
        receiver.intervalMs = interval * 1000;
        receiver.cmdPort = cmd;
        receiver.commands.answer = answer;
        Runtime.getRuntime().addShutdownHook(new Thread(receiver::stop));
        System.out.println("cast-receiver: announcing \"" + name + "\" code " + code + " from " + host + " to 127.0.0.1:" + port
                + " every " + interval + " s, answering " + answer + " on command port " + cmd + " (Ctrl-C stops)");
        receiver.start();
        Thread.currentThread().join();
    }
}
