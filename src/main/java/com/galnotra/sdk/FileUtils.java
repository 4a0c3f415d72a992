package com.galnotra.sdk;

import android.os.Environment;

import java.io.File;

/**
 * File locations of the SDK.
 */
final class FileUtils {

    private FileUtils() {
    }

    /**
     * The root of the shared storage, ending with a separator.
     */
    static String getRootPath() {
        // Shared storage, not app-private. The trailing separator lets callers append a file name
        // directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
