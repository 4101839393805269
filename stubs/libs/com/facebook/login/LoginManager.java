/* Stand-in for the Facebook Android SDK (not served by any registry here): only the members this
 * app calls. It reaches no service.
 *
 * Token format: a successful login hands the app the access token "fb-standin:<account>", where
 * <account> is, in order: the string extra EXTRA_ACCOUNT ("account") of the login result, else the
 * system property "standin.signin.account", else "standin.user@example.com". A backend stand-in
 * accepts these tokens for its own stand-in accounts.
 *
 * Flow: logInWithReadPermissions starts, for result with REQUEST_CODE, an Intent with action
 * ACTION_LOGIN ("com.facebook.standin.LOGIN") and the asked permissions as the string list extra
 * "permissions"; the test or host answers it. The app hands the result to its CallbackManager,
 * which calls the FacebookCallback registered here: RESULT_OK gives onSuccess; any other result
 * gives onError with the string extra EXTRA_ERROR ("error") when the answer carries one, else
 * onCancel. When nothing answers the Intent, onError is called at once. */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_ERROR = "error";
    /** Request code of the login Intent (fits the 16 bits a FragmentActivity allows). */
    public static final int REQUEST_CODE = 0xFACE;

    private static final String TOKEN_PREFIX = "fb-standin:";
    private static final String ACCOUNT_PROPERTY = "standin.signin.account";
    private static final String DEFAULT_ACCOUNT = "standin.user@example.com";

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                deliver(callback, resultCode, data);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions",
                permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("Nothing answers the stand-in Facebook login"));
            }
        }
    }

    /** The stand-in keeps no session, so there is nothing to sign out of. */
    public void logOut() {
    }

    private static void deliver(FacebookCallback<LoginResult> callback, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
            if (account == null || account.isEmpty()) {
                account = System.getProperty(ACCOUNT_PROPERTY, DEFAULT_ACCOUNT);
            }
            callback.onSuccess(new LoginResult(new AccessToken(TOKEN_PREFIX + account)));
            return;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else {
            callback.onCancel();
        }
    }
}
