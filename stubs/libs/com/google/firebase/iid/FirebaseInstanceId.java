/* Stand-in for the Firebase Instance ID library (not served by any registry here): only the
 * members this app calls. Reaches no service: the push token is "standin-fcm-" followed by a
 * random UUID made once per process, so it stays the same for the life of the process. */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = "standin-fcm-" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A completed task carrying this process's token. */
    public Task<InstanceIdResult> getInstanceId() {
        return Task.forResult(new InstanceIdResult(token));
    }
}
