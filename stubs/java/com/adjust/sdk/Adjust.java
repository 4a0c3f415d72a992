// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): only getGoogleAdId, which the SDK calls.
// Like Adjust, it asks Google Play services' advertising-id client (found by name, so a Play
// services stand-in answers when there is one) off the calling thread. Without that client the
// answer is the empty id. The callback runs on that background thread.
package com.adjust.sdk;

import android.content.Context;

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
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : (String) id;
        } catch (Exception e) {
            return "";
        }
    }
}
