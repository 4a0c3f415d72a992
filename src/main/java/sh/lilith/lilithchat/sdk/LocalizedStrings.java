package sh.lilith.lilithchat.sdk;

import android.content.Context;

import sh.lilith.lilithchat.jni.LilithChatInternal;

/**
 * The chat's texts by key, from the string resources named "lilithchat_sdk_" + key in the
 * device's language.
 */
public class LocalizedStrings {

    /**
     * "" for a key without a string, or before the chat has its context.
     */
    public static String getString(String key) {
        Context context = LilithChatInternal.getContext();
        if (context == null) {
            return "";
        }
        // getIdentifier gives 0 when no resource has that name. The key "send" needs a string
        // named lilithchat_sdk_send.
        int id = context.getResources().getIdentifier("lilithchat_sdk_" + key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
