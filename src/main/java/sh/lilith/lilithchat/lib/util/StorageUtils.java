package sh.lilith.lilithchat.lib.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The one file in the app's cache folder that every crop writes its result to.
     */
    public static String getCropOutputPath(Context context) {
        // A fixed name, so each crop overwrites the one before.
        return new File(context.getCacheDir(), "lilithchat_crop.jpg").getAbsolutePath();
    }
}
