/*
 * Creates MqttHandler instances for callers and holds each one in a static list until
 * removeHandler drops it and tears down its binding, receiver and executor.
 */
package com.dorrilin.hitomservice.mqtt;

import android.content.Context;

import java.util.ArrayList;

public class MqttManager {
    private static final ArrayList handlers = new ArrayList();

    public static MqttHandler requestHandler(Context context, String secondTopic) {
        MqttHandler handler = new MqttHandler(context, secondTopic);
        handlers.add(handler);

        return handler;
    }

    public static void removeHandler(MqttHandler mqttHandler) {
        handlers.remove(mqttHandler);
        mqttHandler.destroy();
    }
}
