/*
 * Drives BootService's CommandServer with real CommandClient connections on loopback. A request
 * opens AlertActivity, whose buttons answer the waiting sender, and a second sender meanwhile gets
 * busy. An unanswered alert refuses after its countdown, and always-accept entries persist across
 * RenderApplication.init.
 */
package com.talrelia.screensender.aircast.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.command.CommandClient;
import app.command.CommandServer;
import app.device.SinkInfo;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.RenderApplication;
import com.talrelia.screensender.aircast.service.BootService;
import com.talrelia.screensender.aircast.settings.Setting;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A sender (the app's own CommandClient) asks the CommandServer that BootService runs, on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CastRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BootService> service;
    private CommandClient client;

    @Before
    public void setUp() throws Exception {
        // Client and server share one Setting in this process, so this is the name the alert
        // shows.
        Setting.get().setName("Kitchen phone");
        // The intent carries no cmd extra, so BootService starts both workers; the server listens
        // on its own thread, so the loop waits up to about 5 s for it.
        service = Robolectric.buildService(BootService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !CommandServer.getInstance().isRunning(); i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() {
        // Destroying the service stops both singleton workers, so the next test's service can
        // start them again.
        service.destroy();
    }

    /** Connects a sender; its answers (accept, refuse, busy, error) arrive in the queue. */
    private BlockingQueue<String> send() {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // Each call replaces client, so endSession closes only the most recent sender.
        client = new CommandClient(app, new SinkInfo("654321", "TV", "127.0.0.1", SinkInfo.TYPE_TWO, false));
        client.setListener(new CommandClient.CommandListener() {
            public void onRefused() { answers.add("refuse"); }
            public void onConnected() { }
            public void onBusy() { answers.add("busy"); }
            public void onAccepted() { answers.add("accept"); }
            public void onError() { answers.add("error"); }
        });
        client.start();
        return answers;
    }

    /** The last sender closes its session, and the server has read that. */
    private void endSession() throws InterruptedException {
        client.close();
        // A fixed half-second wait lets the server handle the close before the next sender
        // connects.
        Thread.sleep(500);
    }

    /** The AlertActivity the request started, as the host starts it. */
    private AlertActivity alert() throws InterruptedException {
        Intent intent = null;
        // Idling the main looper runs queued main-thread work before looking for the started
        // activity; the loop polls up to 100 times, about 5 s.
        for (int i = 0; i < 100 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(intent);
        assertEquals(AlertActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities rather than launching them, so the activity is
        // built here from the captured intent.
        return Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
    }

    private static String answer(BlockingQueue<String> answers) throws InterruptedException {
        // Gives null after 5 s without an answer, so a missing reply fails the assertEquals
        // instead of hanging.
        return answers.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void acceptWhileASecondSenderGetsBusy() throws Exception {
        BlockingQueue<String> first = send();
        AlertActivity alert = alert();
        assertEquals("Kitchen phone wants to cast to this device",
                ((TextView) alert.findViewById(R.id.content)).getText().toString());

        BlockingQueue<String> second = send();
        // The first request is still waiting on its alert, so the server answers this second
        // sender busy at once.
        assertEquals("busy", answer(second));

        alert.findViewById(R.id.accept).performClick();
        assertEquals("accept", answer(first));
        assertTrue(alert.isFinishing());
        // A plain accept stores no always-accept entry for the sender's code, which here is this
        // device's own code since both sides share Setting.
        assertFalse(Setting.get().isAcceptSender(Setting.get().getCastCode()));
    }

    @Test
    public void refuseThenTheCountdownRefusesTheNextSender() throws Exception {
        BlockingQueue<String> first = send();
        alert().findViewById(R.id.refuse).performClick();
        assertEquals("refuse", answer(first));

        BlockingQueue<String> next = send();
        AlertActivity alert = alert();
        // 12 s on the fake clock is not yet enough for the countdown to refuse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertFalse(alert.isFinishing());
        // 13 one-second ticks, each a little late under Robolectric's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("refuse", answer(next));
        assertTrue(alert.isFinishing());
    }
    @Test
    public void alwaysAcceptedSenderAndReceiverAreKeptAcrossARestart() throws Exception {
        Setting.get().setCastCode("111111");
        BlockingQueue<String> answers = send();
        AlertActivity alert = alert();
        // The code this device answers with differs from the one the sender connected with.
        Setting.get().setCastCode("222222");
        // Accept-always stores the sender's code 111111 and leads to the receiver's answering code
        // 222222 being stored as well; the receiver entry appears only after the answer reaches
        // the sender, so it is polled.
        alert.findViewById(R.id.accept_always).performClick();
        assertEquals("accept", answer(answers));
        for (int i = 0; i < 100 && !Setting.get().isAcceptReceiver("222222"); i++) {
            Thread.sleep(50);
        }

        // Re-init reloads Setting, so the checks below pass only if both entries were kept.
        RenderApplication.init(app);

        assertTrue(Setting.get().isAcceptSender("111111"));
        assertTrue(Setting.get().isAcceptReceiver("222222"));
        // The two lists are separate: 222222 is a receiver entry, not a sender one.
        assertFalse(Setting.get().isAcceptSender("222222"));

        // that sender ends its session and asks again: accepted without asking; another sender
        // is still asked
        Setting.get().setCastCode("111111");
        endSession();
        // onClientConnected finds 111111 among the always-accepted senders and accepts without
        // opening an alert, so no activity is started.
        assertEquals("accept", answer(send()));
        assertNull(shadowOf(app).getNextStartedActivity());
        endSession();
        assertTrue(Setting.get().isAcceptReceiver("111111")); // answered "accept#:#<own code>"
        // A sender whose code is not in the list still gets the alert, refused here to end the
        // request.
        Setting.get().setCastCode("333333");
        BlockingQueue<String> other = send();
        alert().findViewById(R.id.refuse).performClick();
        assertEquals("refuse", answer(other));
    }
}
