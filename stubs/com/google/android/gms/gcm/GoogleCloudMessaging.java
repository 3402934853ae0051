/*
 * Stand-in for Google Play services' GoogleCloudMessaging (outside code, not served by a
 * registry). Registration hands out one registration ID per sender ID and app, kept for the
 * life of the process as the push service would keep it; delivering messages is the run's part
 * (it sends the GCM intent as Play services would).
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final Map<String, String> registrations = new HashMap<String, String>();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String key = context.getPackageName() + "/" + String.join(",", senderIds);
        synchronized (registrations) {
            String id = registrations.get(key);
            if (id == null) {
                id = "APA91" + UUID.randomUUID().toString().replace("-", "");
                registrations.put(key, id);
            }
            return id;
        }
    }
}
