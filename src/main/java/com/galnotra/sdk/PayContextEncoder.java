package com.galnotra.sdk;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The game's pay context (the "context" extra of a pay) as it travels in the purchase's developer
 * payload: Base64 of its UTF-8 bytes, on one line; "" for none.
 */
public final class PayContextEncoder {

    private PayContextEncoder() {
    }

    public static String encode(String context) {
        if (context == null) {
            return "";
        }
        // NO_WRAP keeps the result on one line. DEFAULT would break lines every 76 characters.
        return Base64.encodeToString(context.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
