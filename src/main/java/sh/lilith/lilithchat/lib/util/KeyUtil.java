package sh.lilith.lilithchat.lib.util;

import com.galnotra.sdk.HashUtil;

public class KeyUtil {

    /**
     * Any text becomes a key the disk cache accepts ([a-z0-9_-], at most 120 characters): the 32
     * lowercase hex digits of its MD5.
     */
    public static String toCacheKey(String text) {
        return HashUtil.hash(text);
    }
}
