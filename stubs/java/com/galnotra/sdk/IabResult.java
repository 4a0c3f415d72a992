// Stand-in for Google Play's in-app billing: the result of a billing call (see IabHelper). A
// response of 0 is success; others are the billing service's codes (1 cancelled, 7 already owned,
// 8 not owned) or the helper's own (-1005 cancelled by the player).
package com.galnotra.sdk;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Kept as given; the real result appends the response's description.
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
