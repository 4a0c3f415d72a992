// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): only getGoogleAdId, which the SDK calls.
// Like Adjust, it asks Google Play services' advertising-id client off the calling thread. When
// that fails (no Play services) the answer is the empty id. The callback runs on that background
// thread.
package com.adjust.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class Adjust {

    public static void getGoogleAdId(final Context context, final OnDeviceIdsRead onDeviceIdRead) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onDeviceIdRead.onGoogleAdIdRead(readGoogleAdId(context));
            }
        }, "adjust-google-ad-id").start();
    }

    private static String readGoogleAdId(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
