// Stand-in for the Adjust SDK's OnDeviceIdsRead callback (com.adjust.sdk): only the member the
// game's code implements.
package com.adjust.sdk;

public interface OnDeviceIdsRead {

    void onGoogleAdIdRead(String googleAdId);
}
