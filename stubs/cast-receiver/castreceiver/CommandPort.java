/*
 * Stand-in for a cast receiver's command port (TCP, the advert's cmd port, 45975 by default), part
 * of the cast-receiver stand-in. Plain JDK Java. It reads the sender's lines, one request at a time:
 * to "connect#:#<code>#:#<name>#:#<version>" it answers as it was told at start (answer):
 *   accept  -> "accept"
 *   always  -> "accept#:#<its own code>" (the sender then remembers it as always accepted)
 *   refuse  -> "refuse",  busy -> "busy",  error -> "error"
 * "cancel#:#..." and "close#:#..." end the request. Every line it got is kept in received and printed.
 */
package castreceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandPort {

    private static final String SEP = "#:#";

    private final CastReceiver receiver;
    /** accept, always, refuse, busy or error. */
    public volatile String answer = "accept";
    public final List<String> received = new CopyOnWriteArrayList<>();

    private ServerSocket server;

    public CommandPort(CastReceiver receiver) {
        this.receiver = receiver;
    }

    /** The reply to a connect request. */
    String reply() {
        switch (answer) {
            case "accept": case "refuse": case "busy": case "error": return answer;
            case "always": return "accept" + SEP + receiver.code;
            default: throw new IllegalArgumentException("unknown answer " + answer);
        }
    }

    /** Listens on the receiver's host and cmd port (port 0: a free one, written back to cmdPort). */
    public synchronized void open() throws IOException {
        reply();
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName(receiver.host), receiver.cmdPort));
        receiver.cmdPort = server.getLocalPort();
        ServerSocket listening = server;
        Thread thread = new Thread(() -> {
            while (!listening.isClosed()) {
                try (Socket socket = listening.accept()) {
                    serve(socket);
                } catch (IOException e) {
                    if (!listening.isClosed()) System.err.println("cast-receiver: " + e);
                }
            }
        }, "cast-receiver-commands");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
        String line;
        while ((line = reader.readLine()) != null) {
            received.add(line);
            System.out.println("cast-receiver: got " + line);
            String command = line.split(SEP, 2)[0];
            if (command.equals("connect")) {
                writer.println(reply());
            } else if (command.equals("cancel") || command.equals("close")) {
                return;
            }
        }
    }

    public synchronized void close() {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
            System.err.println("cast-receiver: " + e);
        }
        server = null;
    }
}
