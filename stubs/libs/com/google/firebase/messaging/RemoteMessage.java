/* Stand-in for the Firebase Cloud Messaging library (not served by any registry here): only the
 * members this app calls. A push message with a sender and a data payload; a test or host builds
 * one from a data map and hands it to FirebaseMessagingService.onMessageReceived. */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this(null, data);
    }

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    /** The sender, or null when none was given. */
    public String getFrom() {
        return from;
    }

    /** The data payload, never null, in the order it was given; read-only. */
    public Map<String, String> getData() {
        return data;
    }
}
