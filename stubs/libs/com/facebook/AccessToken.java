/* Stand-in for the Facebook Android SDK (not served by any registry here): only the members this
 * app calls. It reaches no service. The access token a login hands out; see LoginManager for its format. */
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
