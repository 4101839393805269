/* Stand-in for the Google Sign-In library of Play services (not served by any registry here):
 * only the members this app calls. It reaches no service. A signed-in account; see GoogleSignIn for the id token format. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
