/* Stand-in for the Google Sign-In library of Play services (not served by any registry here):
 * only the members this app calls. It reaches no service. Made by GoogleSignIn.getClient; see GoogleSignIn for the sign-in Intent. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The Intent to start for result; the test or host answers it. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra("server_client_id", options.serverClientId);
        intent.putExtra("request_email", options.requestEmail);
        return intent;
    }

    /** The stand-in keeps no session, so this only completes. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
