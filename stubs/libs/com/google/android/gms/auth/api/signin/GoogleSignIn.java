/* Stand-in for the Google Sign-In library of Play services (not served by any registry here):
 * only the members this app calls. It reaches no service.
 *
 * Token format: a signed-in account carries the id token "google-standin:<account>", where
 * <account> is, in order: the string extra EXTRA_ACCOUNT ("account") of the sign-in result, else
 * the system property "standin.signin.account", else "standin.user@example.com". A backend
 * stand-in accepts these tokens for its own stand-in accounts.
 *
 * Flow: the client's sign-in Intent has action ACTION_SIGN_IN
 * ("com.google.android.gms.auth.api.signin.standin.SIGN_IN") and the extras "server_client_id"
 * and "request_email"; the test or host answers it. getSignedInAccountFromIntent reads that
 * answer: no Intent means the user backed out (ApiException SIGN_IN_CANCELLED); an int extra
 * EXTRA_STATUS_CODE ("status_code") means the sign-in failed with that code; otherwise it
 * succeeds with the account above. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.standin.SIGN_IN";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_STATUS_CODE = "status_code";

    private static final String TOKEN_PREFIX = "google-standin:";
    private static final String ACCOUNT_PROPERTY = "standin.signin.account";
    private static final String DEFAULT_ACCOUNT = "standin.user@example.com";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        if (data.hasExtra(EXTRA_STATUS_CODE)) {
            return Task.forException(new ApiException(
                    data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_FAILED)));
        }
        String account = data.getStringExtra(EXTRA_ACCOUNT);
        if (account == null || account.isEmpty()) {
            account = System.getProperty(ACCOUNT_PROPERTY, DEFAULT_ACCOUNT);
        }
        return Task.forResult(new GoogleSignInAccount(TOKEN_PREFIX + account));
    }
}
