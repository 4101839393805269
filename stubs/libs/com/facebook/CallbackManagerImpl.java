/* Stand-in for the Facebook Android SDK (not served by any registry here): only the members this
 * app calls. It reaches no service. The CallbackManager made by CallbackManager.Factory: a table from request
 * code to handler, filled by LoginManager.registerCallback. */
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public final class CallbackManagerImpl implements CallbackManager {

    /** Handles the result of one kind of request. */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<Callback> callbacks = new SparseArray<>();

    CallbackManagerImpl() {
    }

    /** Sends the results of requestCode to callback (replacing an earlier one). */
    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
