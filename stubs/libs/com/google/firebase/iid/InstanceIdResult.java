/* Stand-in for the Firebase Instance ID library (not served by any registry here): only the
 * members this app calls. Holds the push token handed out by FirebaseInstanceId. */
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
