package com.galnotra.sdk;

import android.content.SharedPreferences;

import com.adjust.sdk.OnDeviceIdsRead;

import java.util.Map;

/**
 * Receives the Google advertising id from Adjust: keeps it in "<package>.device_info" as
 * google_aid_new, puts it in the waiting caller's map and releases that caller.
 */
class AdIdCallback implements OnDeviceIdsRead {

    final SdkRuntime owner;
    final SharedPreferences preferences;
    final Map<String, String> infoMap;

    AdIdCallback(SdkRuntime sdkRuntime, SharedPreferences sharedPreferences, Map<String, String> map) {
        this.owner = sdkRuntime;
        this.preferences = sharedPreferences;
        this.infoMap = map;
    }

    @Override
    public void onGoogleAdIdRead(String googleAdId) {
        if (googleAdId != null) {
            // apply writes in the background, while the map gets the value at once.
            this.preferences.edit().putString("google_aid_new", googleAdId).apply();
            this.infoMap.put("google_aid_new", googleAdId);
        }
        // Notifies even when no id was read, so a waiter on ADVERTISING_ID_LOCK is released either
        // way.
        synchronized (SdkRuntime.ADVERTISING_ID_LOCK) {
            SdkRuntime.ADVERTISING_ID_LOCK.notifyAll();
        }
    }
}
