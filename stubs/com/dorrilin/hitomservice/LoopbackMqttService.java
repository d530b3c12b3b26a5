/*
 * Stand-in for the user center app's MQTT service (bound by the action
 * com.dorrilin.hitomservice.IMqttService), a server that commands other machines and is not
 * rebuilt: a loopback broker on this machine that hands each published message to the callbacks
 * kept with its topic while that topic is subscribed.
 */
package com.dorrilin.hitomservice;

import android.os.IBinder;
import android.os.RemoteException;

import com.dorrilin.hitomservice.mqtt.IMqttCallback;
import com.dorrilin.hitomservice.mqtt.IMqttService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class LoopbackMqttService extends IMqttService.Stub {
    private final int status;
    private final Set<String> topics = new HashSet<String>();
    /** Each kept callback with its topic. */
    private final List<Object[]> callbacks = new ArrayList<Object[]>();

    public LoopbackMqttService(int status) {
        this.status = status;
    }

    @Override
    public synchronized void subscribe(String topic, int qos) {
        topics.add(topic);
    }

    @Override
    public synchronized void unSubscribe(String topic) {
        topics.remove(topic);
    }

    @Override
    public boolean publish(String topic, byte[] message, int qos) throws RemoteException {
        List<IMqttCallback> receivers = new ArrayList<IMqttCallback>();
        synchronized (this) {
            if (topics.contains(topic))
                for (Object[] kept : callbacks)
                    if (topic.equals(kept[1]))
                        receivers.add((IMqttCallback) kept[0]);
        }
        for (IMqttCallback receiver : receivers)
            receiver.onMessageReceived(topic, message);
        return !receivers.isEmpty();
    }

    @Override
    public int getConnectStatus() {
        return status;
    }

    @Override
    public void registerCallback(IMqttCallback callback, String secondTopic) throws RemoteException {
        synchronized (this) {
            for (Object[] kept : callbacks)
                if (((IMqttCallback) kept[0]).asBinder() == callback.asBinder() && Objects.equals(secondTopic, kept[1]))
                    return;
            callbacks.add(new Object[] { callback, secondTopic });
        }
        callback.onStatusChanged(status);
    }

    @Override
    public synchronized void unregisterCallback(IMqttCallback callback) {
        IBinder binder = callback == null ? null : callback.asBinder();
        for (Iterator<Object[]> it = callbacks.iterator(); it.hasNext();)
            if (((IMqttCallback) it.next()[0]).asBinder() == binder)
                it.remove();
    }
}
