// Stand-in for Google Play services (com.google.android.gms.common.api.ApiException): a failed
// Play services call with its status code (e.g. 4 SIGN_IN_REQUIRED, 12501 SIGN_IN_CANCELLED).
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    /**
     * Takes a bare code here, while Play services' constructor takes a Status.
     */
    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
