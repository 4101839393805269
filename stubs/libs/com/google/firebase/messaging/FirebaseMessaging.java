/* Stand-in for the Firebase Cloud Messaging library (not served by any registry here): only the
 * members this app calls. The app only obtains the process-wide instance; nothing is sent or
 * received through it. */
package com.google.firebase.messaging;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }
}
