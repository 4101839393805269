/* Stand-in for the Facebook Android SDK (not served by any registry here): only the members this
 * app calls. It reaches no service. Routes activity results to the callbacks registered on it: the app passes
 * every onActivityResult here, and the login result reaches the FacebookCallback registered
 * through LoginManager.registerCallback. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Handles the result if it answers a request this manager knows; true when it did. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
