/* Stand-in for the Facebook Android SDK (not served by any registry here): only the members this
 * app calls. It reaches no service. The outcome of a login, delivered through CallbackManager.onActivityResult. */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
