/*
 * Checks over real UDP on loopback that CastCodeReceiver turns a receiver's advert into a
 * SinkManager entry, refreshes that entry when the advert repeats, and drops it when the advert's
 * end field is 0.
 */
package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import app.device.SinkInfo;
import app.device.SinkManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastCodeReceiverTest {

    /**
     * The receiver is a shared singleton, so tearDown stops it and clears SinkManager to let later
     * tests start empty.
     */
    private final CastCodeReceiver receiver = CastCodeReceiver.getInstance();

    @After
    public void tearDown() {
        receiver.stop();
        SinkManager.getInstance().clear();
    }

    /**
     * The test passes end 1 to announce the receiver and 0 to withdraw it; the datagram goes from
     * an ephemeral port to UdpListener.PORT on loopback.
     */
    private static void announce(String code, String end) throws Exception {
        String msg = "#:#castcode#:#" + code + "#:#Living room#:#x#:#x#:#2#:#" + end + "#:#46972#:#46973#:#46974#:#46975#:#46976";
        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), UdpListener.PORT));
        }
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, then asserts, so a condition that is never met
     * fails instead of hanging.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void announcementAddsRefreshesAndRemovesSink() throws Exception {
        SinkManager sinks = SinkManager.getInstance();
        sinks.init(RuntimeEnvironment.getApplication());
        receiver.init(RuntimeEnvironment.getApplication());
        new Thread(receiver).start();
        // Waits for the receiver to run before sending, since a datagram sent to a port nobody has
        // bound yet is simply lost.
        await(receiver::isRunning);

        announce("123456", "1");
        await(() -> sinks.findByCode("123456") != null);
        SinkInfo sink = sinks.findByCode("123456");
        assertEquals("Living room", sink.getName());
        // The advert carries no address, so the host must come from the packet's source, loopback
        // here.
        assertEquals("127.0.0.1", sink.getHost());
        assertEquals(SinkInfo.TYPE_TWO, sink.getType());
        assertEquals(46975, sink.getCmdPort());

        long added = sink.getUpdateTime();
        // The pause gives the repeated advert a later update time even at millisecond resolution.
        Thread.sleep(20);
        announce("123456", "1");
        await(() -> sink.getUpdateTime() > added);
        // A repeated advert with the same code updates the existing sink instead of adding a
        // second one.
        assertEquals(1, sinks.getSinks().size());

        announce("123456", "0");
        await(() -> sinks.getSinks().isEmpty());
        assertNull(sinks.findByCode("123456"));
    }
}
