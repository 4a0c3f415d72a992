/*
 * A horizontal-bar ProgressDialog tied to an activity. Callers set its max and progress
 * themselves.
 */
package com.galnotra.development.avatarlibrary;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 下载进度对话框：水平进度条，进度与最大值为已下载和总字节数
 */
public class AppUpdateDialog extends ProgressDialog {

    public AppUpdateDialog(Activity activity) {
        super(activity);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
}
