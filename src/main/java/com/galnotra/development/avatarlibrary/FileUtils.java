/*
 * Reads and writes java.util.Properties files and builds the path of the emulator-identifier
 * record under the app's external files directory. Both I/O methods print the stack trace and
 * swallow errors. Loading signals failure by returning null; exporting simply returns, so a caller
 * cannot tell a failed write from a successful one.
 */
package com.galnotra.development.avatarlibrary;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class FileUtils {

    /**
     * Returns null when the path does not exist, is a directory, or cannot be opened or parsed.
     * The stream, once opened, is closed in finally.
     */
    public static final Properties loadPropertiesFromFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() == false || file.isDirectory()) {
            return null;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(is);
            return properties;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing for null properties or a directory path. Otherwise it creates any missing
     * parent directories and the file, and returns silently if the file still does not exist
     * afterwards.
     */
    public static final void exportPropertiesToFile(Properties properties, String filePath, boolean appendToEnd) {
        if (properties == null) {
            return;
        }

        File file = new File(filePath);
        if (file.isDirectory()) {
            return;
        }

        if (file.exists() == false) {
            File dir = file.getParentFile();
            if (dir != null && dir.exists() == false) {
                dir.mkdirs();
            }

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (file.exists() == false) {
            return;
        }

        OutputStream os = null;
        try {
            // With appendToEnd true, the new entries are written after the old ones.
            // Properties.load keeps the last value of a repeated key, so later entries win when
            // the file is read back.
            os = new FileOutputStream(file, appendToEnd);
            properties.store(os, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getSDCardEmulatorUUIDRecordPath(Context context) {
        // The File returned by getExternalFilesDir(null) is joined through its string form. The
        // leading dot makes the directory hidden by Unix convention.
        return context.getExternalFilesDir(null) + "/.lilith_sdk_config/lilith_sdk_emulator.properties";
    }

}
