package sh.lilith.lilithchat.lib.network;

import android.content.Context;

import sh.lilith.lilithchat.jni.LilithChatInternal;

/**
 * The context the network helpers read the device state with: the chat's own.
 */
class ContextHolder {

    static Context getContext() {
        // Null until LilithChatInternal.init has run.
        return LilithChatInternal.getContext();
    }
}
