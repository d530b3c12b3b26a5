/*
 * Checks MqttHandler's life cycle against a loopback MQTT service bound through Robolectric:
 * binding, queued subscriptions, publish results, a refused bind, and removal. Each test gets a
 * handler from MqttManager.requestHandler, and the After method removes it so no binding carries
 * over. The callback appends status changes as "status N" and messages as "topic: text", so tests
 * can assert the exact order of events. hostService must run before requestHandler for the bind to
 * find the service.
 */
package com.dorrilin.hitomservice.mqtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.dorrilin.hitomservice.LoopbackMqttService;
import com.priteria.generalplan.net.MqttMsgResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MqttHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assertions compare the whole list, so an extra status or message, or a different order,
     * fails them.
     */
    private final List<String> received = new ArrayList<String>();
    private final IMqttCallback.Stub callback = new IMqttCallback.Stub() {
        public void onStatusChanged(int connectStatus) {
            received.add("status " + connectStatus);
        }

        public void onMessageReceived(String topic, byte[] message) {
            received.add(topic + ": " + new String(message));
        }
    };
    /**
     * A test that has already removed its handler sets this to null, so remove() does not remove
     * it twice.
     */
    private MqttHandler handler;

    @After
    public void remove() {
        if (handler != null)
            MqttManager.removeHandler(handler);
    }

    /** The host's part: the user center's MQTT service answers the bind. */
    private void hostService() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.dorrilin.hitomservice.IMqttService").setPackage("com.dorrilin.hitomservice"),
                new ComponentName("com.dorrilin.hitomservice", "com.dorrilin.hitomservice.MqttService"),
                new LoopbackMqttService(1));
    }

    /**
     * Polls every 10 ms for up to 500 rounds, idling the main looper so the service connection
     * callback can run, and stops once the status leaves -1. It then requires status 1.
     */
    private void awaitBound() throws InterruptedException {
        for (int i = 0; i < 500 && handler.getConnectStatus() == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, handler.getConnectStatus());
    }

    @Test
    public void aBoundHandlerSubscribesReceivesAndPublishesTextAndBytes() throws Exception {
        hostService();
        handler = MqttManager.requestHandler(app, "police/1");
        awaitBound();
        handler.subscribe("police/1", 1, callback);
        assertTrue(handler.publish("police/1", "出警", 1));
        assertTrue(handler.publish("police/1", new byte[] { 'o', 'k' }, 0));
        // With the loopback service, publish returns false for a topic that nobody subscribed to.
        assertFalse(handler.publish("police/2", "nobody", 0));
        // status 1 is reported to the callback even though the subscription was made after the
        // bind had completed.
        assertEquals(List.of("status 1", "police/1: 出警", "police/1: ok"), received);
    }

    @Test
    public void aHandlerUsedBeforeBindingQueuesItsSubscriptionAndCallback() throws Exception {
        hostService();
        handler = MqttManager.requestHandler(app, "police/1");
        handler.subscribe("police/1", 1, callback);
        // The subscription stays queued until the bind completes; the queue is then emptied as the
        // entries are sent.
        assertEquals(1, handler.pendingSubscriptions.size());
        awaitBound();
        assertTrue(handler.pendingSubscriptions.isEmpty());
        assertTrue(handler.publish("police/1", "queued", 1));
        assertEquals(List.of("status 1", "police/1: queued"), received);
    }

    @Test
    public void withoutAServiceTheStatusIsMinusOneAndPublishFails() throws Exception {
        handler = MqttManager.requestHandler(app, "police/1");
        // Sleeping and then idling gives the bind attempt time to finish and its callbacks time to
        // run. With no service registered, the status stays -1 and both publish forms fail.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, handler.getConnectStatus());
        assertFalse(handler.publish("police/1", "lost", 1));
        assertFalse(handler.publish("police/1", new byte[] { 1 }, 1));
    }

    @Test
    public void aRefusedBindStillReleasesTheWakeLock() throws Exception {
        // Makes bindService throw, to check that the wake lock taken around binding is released on
        // that failure path too.
        shadowOf(app).setThrowInBindService(new SecurityException("not allowed"));
        handler = MqttManager.requestHandler(app, "police/1");
        // Waits up to about 5 s for a wake lock to appear, then another 300 ms for its release to
        // run before checking isHeld.
        for (int i = 0; i < 500 && ShadowPowerManager.getLatestWakeLock() == null; i++)
            Thread.sleep(10);
        Thread.sleep(300);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void removeHandlerUnregistersTheCallbackAndUnbinds() throws Exception {
        hostService();
        handler = MqttManager.requestHandler(app, "police/1");
        awaitBound();
        handler.subscribe("police/1", 1, callback);
        // After removal, publish fails, exactly one service connection has been unbound, and the
        // callback has received only the status from its subscribe.
        MqttManager.removeHandler(handler);
        assertFalse(handler.publish("police/1", "late", 1));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(List.of("status 1"), received);
        // Cleared so the After method does not remove the handler a second time.
        handler = null;
    }

    @Test
    public void aCommandTravelsInAnIntent() {
        MqttMsgResult command = new MqttMsgResult();
        command.setType(MqttMsgResult.TYPE_GPS);
        command.setJSonObject("{\"TYPE\":\"GPS\",\"STATUS\":\"1\"}");
        Intent intent = new Intent(MqttMsgResult.OPERATIONACTION).putExtra(MqttMsgResult.WHATKEY, command);

        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Lets the extras rebuild MqttMsgResult with a class loader that can find that class.
        received.setExtrasClassLoader(MqttMsgResult.class.getClassLoader());

        MqttMsgResult read = received.getParcelableExtra(MqttMsgResult.WHATKEY);
        assertEquals(MqttMsgResult.OPERATIONACTION, received.getAction());
        assertEquals("GPS", read.type);
        assertEquals("{\"TYPE\":\"GPS\",\"STATUS\":\"1\"}", read.json);
    }
}
