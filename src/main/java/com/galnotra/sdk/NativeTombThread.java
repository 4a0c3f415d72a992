package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reports the record a native crash left in files/native_tomb as an error log (reporters 1 and
 * 14), then deletes it so it is reported once.
 */
class NativeTombThread extends Thread {

    private static final String TAG = "NativeTomb";

    final SdkRuntime owner;
    final File tomb;

    NativeTombThread(SdkRuntime sdkRuntime, File file) {
        this.owner = sdkRuntime;
        this.tomb = file;
    }

    @Override
    public void run() {
        String record;
        try {
            record = read(this.tomb);
        } catch (IOException e) {
            LogUtils.w(TAG, "cannot read " + this.tomb, e);
            // On a read failure the file is not deleted.
            return;
        }
        // An empty record is not reported, but the file is still deleted.
        if (record.length() > 0) {
            LogUtils.re(TAG, record);
            this.owner.getReporterCenter().reportErrorLogTo(1, record);
            this.owner.getReporterCenter().reportErrorLogTo(14, record);
        }
        // The result of delete is not checked.
        this.tomb.delete();
    }

    private static String read(File file) throws IOException {
        return HttpClient.readAll(new FileInputStream(file));
    }
}
