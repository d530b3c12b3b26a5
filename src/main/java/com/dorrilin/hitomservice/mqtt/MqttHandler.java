/*
 * Binds to the remote IMqttService and forwards subscribe, publish, status and callback calls to
 * it. Construction registers a broadcast receiver and starts a background task that calls
 * connect() up to three times, 30 seconds apart, until onServiceConnected sets service.
 * Subscriptions requested before the bind completes are queued in pendingSubscriptions and
 * replayed with the stored callback once the connection arrives. onServiceDisconnected clears
 * service and restarts the retry task. connect() rebinds only while service is null, and destroy()
 * unregisters the receiver, unbinds and stops the executor.
 */
package com.dorrilin.hitomservice.mqtt;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MqttHandler {
    protected ArrayList<MqttHelper> pendingSubscriptions; // 当检测到远程服务未连接时，订阅需求缓存在这里

    protected IMqttCallback callback;

    protected String secondTopic;

    private static String SERVICE_NAME = "com.dorrilin.hitomservice.IMqttService";
    private static String ACTION_CONNECTED = "com.dorrilin.hitommqtt.CONNECTED";
    private static String TAG = "MqttHandler";

    private Context context;
    private ConnectReceiver connectReceiver;
    private boolean bound = false;
    private PowerManager powerManager;
    private ExecutorService executor;
    /**
     * Held while the stored callback is registered with the service. onServiceConnected and both
     * setCallback overloads share it.
     */
    Object lock = new Object();
    /**
     * Null means not yet bound or disconnected, and each method checks it first: publish then
     * returns false, getConnectStatus -1, and subscribe queues the request.
     */
    IMqttService service;

    private ServiceConnection connection = new ServiceConnection() {
        public final void onServiceDisconnected(ComponentName componentName) {
            logError("IMqttService断开。");
            // service must be cleared, because connect() does nothing while service is non-null
            // and could not rebind otherwise.
            service = null;
            scheduleReconnect();
        }

        public final void onServiceConnected(ComponentName componentName, IBinder ibinder) {
            service = IMqttService.Stub.asInterface(ibinder);
            logVerbose("连接IMqttService成功。");

            try {
                synchronized (lock) {
                    // Registers the stored callback again, so a service that has restarted still
                    // delivers to this client.
                    if (callback != null) {
                        service.registerCallback(callback, secondTopic);
                    }
                }

                // Each entry is removed right after it is replayed. If a RemoteException ends the
                // loop, the entries not yet reached stay queued.
                Iterator<MqttHelper> iterator = pendingSubscriptions.iterator();
                while (iterator.hasNext()) {
                    MqttHelper subscription = iterator.next();
                    service.subscribe(subscription.topic, subscription.qos);
                    setCallback(subscription.callback, subscription.topic);
                    iterator.remove();
                }

            } catch (RemoteException remoteException) {
                connect();
            }
        }
    };

    public MqttHandler(Context context, String secondTopic) {
        this.secondTopic = secondTopic;
        initialize(context);
    }

    private MqttHandler(Context context) {
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        pendingSubscriptions = new ArrayList<MqttHelper>();
        connectReceiver = new ConnectReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONNECTED);

        this.context.registerReceiver(connectReceiver, filter);
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        executor = Executors.newSingleThreadExecutor();

        // Must run after the executor is created, because scheduleReconnect submits its task to
        // it.
        scheduleReconnect();
    }

    private static void logVerbose(String s) {
        Log.v(TAG, s);
    }

    private static void logError(String s) {
        Log.e(TAG, s);
    }

    final class ConnectReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            logVerbose("收到Mqtt连接成功广播。");
            // When a connection already exists the broadcast is ignored, so repeated broadcasts do
            // not start extra retry tasks.
            if (intent.getAction().equals(ACTION_CONNECTED) && service == null) {
                scheduleReconnect();
            }
        }

    }

    public static void startService(Context context) {

        context.startService(new Intent(SERVICE_NAME).setPackage("com.dorrilin.hitomservice"));
    }

    /**
     * synchronized serialises calls from the retry thread and from callers. bound records whether
     * the last bindService was accepted, and destroy reads it to decide whether to unbind.
     */
    public final synchronized void connect() {
        if (service == null) {
            Intent intent = new Intent(SERVICE_NAME);
            intent.setPackage("com.dorrilin.hitomservice");

            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

    }

    public final void destroy() {
        if (service != null) {
            try {
                // Unregistration is tried only while connected. A RemoteException is printed and
                // teardown carries on.
                service.unregisterCallback(callback);
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }

        if (bound)
            context.unbindService(connection);

        context.unregisterReceiver(connectReceiver);
        // shutdownNow interrupts a running retry task, whose sleep then catches
        // InterruptedException and returns after releasing the wake lock.
        executor.shutdownNow();
    }

    public void setCallback(IMqttCallback callback) {
        this.callback = callback;

        if (service != null) {
            try {
                synchronized (lock) {
                    if (this.callback != null) {
                        service.registerCallback(this.callback, this.secondTopic);
                    }
                }

            } catch (RemoteException remoteException) {
                connect();
            }
        }

    }



    /**
     * When connected, the topic is subscribed at once and mCallback is registered with the topic
     * as its second-topic argument. Otherwise the request and its callback are queued for
     * onServiceConnected.
     */
    public void subscribe(String topic, int qos ,IMqttCallback mCallback) {
        try {
            if (service != null) {
                service.subscribe(topic, qos);
                setCallback(mCallback,topic);
                return;
            }

            MqttHelper subscription = new MqttHelper(topic, qos);
            subscription.callback = mCallback;
            pendingSubscriptions.add(subscription);
        } catch (RemoteException remoteException) {
            connect();
        }
    }

    /**
     * Overwrites the stored callback, so the callback from the latest subscription is the one
     * onServiceConnected registers again after a reconnect.
     */
    private void setCallback(IMqttCallback callback,String mSecondTopic) {
        this.callback = callback;

        if (service != null) {
            try {
                synchronized (lock) {
                    if (this.callback != null) {
                        service.registerCallback(this.callback, mSecondTopic);
                    }
                }

            } catch (RemoteException remoteException) {
                connect();
            }
        }
    }

    private void unsubscribe(String topic) {
        try {
            if (service == null)
                return;

            service.unSubscribe(topic);
        } catch (RemoteException remoteException) {
            connect();
        }
    }

    public boolean publish(String topic, String message, int qos) {
        try {
            if (service == null) {
                return false;
            }

            // getBytes() encodes with the platform default charset.
            return service.publish(topic, message.getBytes(), qos);
        } catch (RemoteException remoteException) {
            connect();

        }
        return false;
    }

    public boolean publish(String topic, byte[] message, int qos) {
        try {
            if (service == null) {
                return false;
            }

            return service.publish(topic, message, qos);
        } catch (RemoteException remoteException) {
            connect();
        }
        return false;

    }

    public int getConnectStatus() {
        // -1 is returned when not connected or when the remote call throws. Any other value comes
        // from the service.
        int ret = -1;

        if (service != null) {
            try {
                ret = service.getConnectStatus();
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }

        return ret;
    }

    private void scheduleReconnect() {
        executor.execute(new Runnable() {
            public final void run() {
                // A partial wake lock keeps the CPU running through the 30-second sleeps, so the
                // retries are not held up while the device sleeps.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                wakeLock.acquire();

                int attempts = 0;
                try {
                    while (true) {
                        // Example with no connection arriving: connect() runs at 0 s, 30 s and 60
                        // s, then the check after the third sleep sees attempts == 3 and ends the
                        // task about 90 s after it started.
                        if ((service != null) || (attempts >= 3)) {
                            return;
                        }
                        attempts++;
                        logError("IMqttService正在连接..." + attempts);
                        connect();
                        try {
                            Thread.sleep(30000L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                            return;
                        }
                    }
                } finally {
                    // The wake lock is released on every exit path, including the interrupt path.
                    wakeLock.release();
                }
            }
        });

    }
}
