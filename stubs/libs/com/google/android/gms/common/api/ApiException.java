/* Stand-in for the Google Play services base library (not served by any registry here): only the
 * members this app calls. A failed call, with its status code (see GoogleSignInStatusCodes). */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ApiException(int statusCode) {
        super("status code " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
