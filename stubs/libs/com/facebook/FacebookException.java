/* Stand-in for the Facebook Android SDK (not served by any registry here): only the members this
 * app calls. It reaches no service. A failed login. */
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
