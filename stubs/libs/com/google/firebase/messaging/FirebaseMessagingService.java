/* Stand-in for the Firebase Cloud Messaging library (not served by any registry here): only the
 * members this app calls. A plain started Service; the stand-in has no push connection, so
 * onMessageReceived and onNewToken are only called by whoever drives the service (a test or host). */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
