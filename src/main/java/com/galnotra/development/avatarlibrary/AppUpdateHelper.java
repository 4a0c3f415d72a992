/*
 * Drives an in-app APK update through the system DownloadManager. updateApp either resumes a
 * download recorded in the "default" SharedPreferences for the same version, or asks the user to
 * start a new one. downloadAPK enqueues the request, persists its id and version, and starts
 * polling progress every 100 ms on a Handler into a progress dialog. A receiver for
 * ACTION_DOWNLOAD_COMPLETE calls checkStatus, which installs the APK on success or reports
 * DOWNLOAD_FAILED to the listener. These paths share m_downloadId, m_downloadManager and
 * m_receiver, and onDestroy must be called to stop polling and unregister the receiver.
 */
package com.galnotra.development.avatarlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 用法：在入口activity里面创建
 * AppUpdateHelper m_appUpdateHelper = new AppUpdateHelper(activity, listener);
 *
 * 检测更新情况时调用
 * m_appUpdateHelper.updateApp(activity, apkName, downloadUrl, version);
 *
 * 当Activity生命周期结束时调用
 * m_appUpdateHelper.onDestroy();
 */

public class AppUpdateHelper {

    /**
     * Current activity
     */
    WeakReference<Activity> m_activity;
    /**
     * 下载失败
     */
    public final int DOWNLOAD_FAILED = 1;
    /**
     * 下载进度通知
     */
    static final int MSG_DOWNLOAD_PROGRESS = 1001;
    /**
     * 下载进度对话框
     */
    AppUpdateDialog m_progressDialog;
    /**
     * 更新的信息
     */
    AppUpdateInfo m_appUpdateInfo = new AppUpdateInfo();
    /**
     * 下载管理器
     */
    private DownloadManager m_downloadManager;
    /**
     * 当前下载的任务
     */
    private long m_downloadId = -1;
    /**
     * 下载版本号
     */
    private String m_versionName;
    /**
     * 下载的查询器
     */
    private final QueryRunnable m_queryProgressRunnable = new QueryRunnable();
    /**
     * 处理下载进度
     */
    private final MyHandler m_handler = new MyHandler(this);
    /**
     * 更新回调
     */
    AppUpdateListener m_listener;


    /**
     * 需要展示dialog的时候调用
     */
    public AppUpdateHelper(Activity activity, AppUpdateListener listener) {
        // The listener receives onQuit, onCancel and onResult from the dialogs and download
        // checks. Several of those paths call it directly, so a non-null listener is expected.
        m_listener = listener;
        // Only a weak reference is kept. Every later m_activity.get() call assumes the activity is
        // still alive.
        m_activity = new WeakReference<>(activity);
    }

    /**
     * Name of the SharedPreferences file holding the download record. "extra_download_id" stores
     * the DownloadManager id, "extra_download_id_v" the version being downloaded, and
     * "extra_download_id_f" the local URI of the finished file. Together they let a later call
     * resume, install or delete the same download.
     */
    static final String SP_DEFAULT = "default";
    /**
     * 安装Apk
     *
     * @param activity activity环境
     * @param uri      下载路径
     */
    public static void installApk(Activity activity, Uri uri) {
        // Any failure to start the installer, such as no activity handling the intent, is printed
        // and ignored. The caller gets no signal.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start in its own task. The read grant lets it open the
            // content URI that DownloadManager returns.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取应用版本名称
     *
     * @param activity activity环境里面获取
     * @return 版本名称
     */
    public static String getVersionName(Activity activity) {
        // Reads versionName of this app's own package through the application context. Returns
        // null if the lookup throws.
        try {
            final Context context = activity.getApplicationContext();
            final String pkName = context.getPackageName();
            final PackageManager pm = context.getPackageManager();
            final PackageInfo info = pm.getPackageInfo(pkName, 0);
            return info.versionName;
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * 如果需要进行版本更新，就调用此方法。
     *
     * @param activity    里面用来显示对话框
     * @param name        下载Apk名称
     * @param downloadUrl 下载Apk的地址
     * @param version     要下载的版本号
     */
    public void updateApp(final Activity activity, final String name, final String downloadUrl, final String version) {
        // Set before any dialog is built. The dialogs read it to choose between a close button
        // that calls onQuit and a cancel button that calls onCancel.
        m_appUpdateInfo.force = true;
        final SharedPreferences sharedPreferences = m_activity.get().getApplicationContext().getSharedPreferences(SP_DEFAULT, Context.MODE_PRIVATE);
        // A stored id of -1 means no download is recorded. The stored version defaults to an empty
        // string.
        final long downloadId = sharedPreferences.getLong("extra_download_id", -1L);
        final String downloadVersionName = sharedPreferences.getString("extra_download_id_v", "");
        // Resumes only when a download was recorded for exactly this version. A record for any
        // other version falls through and is removed below.
        if (downloadId != -1L && downloadVersionName.equals(version)) {
            m_downloadId = downloadId;
            m_versionName = version;
            // 如果有下载的记录，就恢复对应的下载状态:
            // 1.如果是等待、下载中状态，则继续监听下载进度
            // 2.如果相同版本下载完成，则安装
            // 3.如果是暂停状态，则弹出提示框，重试时全部重新下载
            // 4.如果是失败状态，则弹出失败提示框
            final int downloadState = getDownloadStatus(m_downloadId);
            // The status comes from getDownloadStatus, which returns -1 when DownloadManager has
            // no row for the id. The last branch treats that case like a failure.
            if (downloadState == DownloadManager.STATUS_SUCCESSFUL) {
                //下载完成
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Saves the finished file's local URI so removeDownloadedApk can delete it later.
                editor.putString("extra_download_id_f", getDownloadFile(m_downloadId));
                editor.commit();
                installApk(m_activity.get(), getDownloadUri(m_downloadId));
            } else if (downloadState == DownloadManager.STATUS_FAILED) {
                //下载失败
                processDownloadFailed(activity, name, downloadUrl, version);
            } else if (downloadState == DownloadManager.STATUS_PAUSED) {
                //下载停止
                processDownloadPaused(activity, name, downloadUrl, version);
            } else if (downloadState == DownloadManager.STATUS_PENDING) {
                //下载等待
                startQuery();
                // The receiver is created once and reused, so onDestroy unregisters the same
                // instance that was registered.
                if (m_receiver == null) {
                    m_receiver = new DownloadCompleteReceiver();
                }
                // Registered on the application context, so a completion broadcast reaches
                // checkStatus while polling continues.
                m_activity.get().getApplicationContext().registerReceiver(m_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            } else if (downloadState == DownloadManager.STATUS_RUNNING) {
                //下载中
                startQuery();
                if (m_receiver == null) {
                    m_receiver = new DownloadCompleteReceiver();
                }
                m_activity.get().getApplicationContext().registerReceiver(m_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            } else if (downloadState == -1) {
                //未获取状态
                processDownloadFailed(activity, name, downloadUrl, version);
            }
            // The resume path never shows the update prompt, whatever the status was.
            return;
        }

        // A recorded id here belongs to a different version, so that stale download is removed
        // before the new one is offered. Its preference keys are overwritten once the new request
        // is enqueued.
        if (downloadId != -1L) {
            getDownloadManager().remove(downloadId);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_update_title);
        // app_update_msg is formatted with the target version string.
        builder.setMessage(m_activity.get().getString(R.string.app_update_msg, version));
        builder.setPositiveButton(R.string.app_update_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Passes the application context, so building the request does not rely on
                        // the dialog's activity.
                        startUpdate(activity.getApplicationContext(), name, downloadUrl, version);
                    }
                });
        if (m_appUpdateInfo.force) {
            builder.setNegativeButton(R.string.app_update_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    m_listener.onQuit();
                }
            });
        } else {
            builder.setNegativeButton(R.string.app_update_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            if (m_listener != null) {
                                m_listener.onCancel();
                            }
                        }
                    });
        }
        // Not cancelable, so back presses and outside touches cannot dismiss the prompt; the user
        // must pick a button.
        builder.setCancelable(false).create().show();
    }

    /**
     * Shown when a recorded download failed or has no status. Retry enqueues a fresh download; the
     * old id is not removed first.
     */
    void processDownloadFailed(Activity activity, final String name, final String downloadUrl, final String version) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_update_title);
        builder.setMessage(R.string.app_update_failed);
        builder.setPositiveButton(R.string.app_update_retry,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        startUpdate(activity.getApplicationContext(), name, downloadUrl, version);
                    }
                });
        if (m_appUpdateInfo.force) {
            builder.setNegativeButton(R.string.app_update_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    m_listener.onQuit();
                }
            });
        } else {
            builder.setNegativeButton(R.string.app_update_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            if (m_listener != null) {
                                m_listener.onCancel();
                            }
                        }
                    });
        }
        builder.setCancelable(false).create().show();
    }

    /**
     * Retry first removes the paused download, so the new request starts from zero bytes instead
     * of continuing the old file.
     */
    void processDownloadPaused(Activity activity, final String name, final String downloadUrl, final String version) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_update_title);
        builder.setMessage(R.string.app_update_paused);
        builder.setPositiveButton(R.string.app_update_retry,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // removeDownload uses m_downloadId, which updateApp set from the stored
                        // record before reaching this dialog.
                        removeDownload();
                        startUpdate(activity.getApplicationContext(), name, downloadUrl, version);
                    }
                });
        if (m_appUpdateInfo.force) {
            builder.setNegativeButton(R.string.app_update_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    m_listener.onQuit();
                }
            });
        } else {
            builder.setNegativeButton(R.string.app_update_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            if (m_listener != null) {
                                m_listener.onCancel();
                            }
                        }
                    });
        }
        builder.setCancelable(false).create().show();
    }

    /**
     * 关闭下载时，如果需要移除已下载成功的Apk，调用此方法
     */
    public void removeDownloadedApk() {
        // Deletes the finished APK recorded under "extra_download_id_f" and then clears all three
        // keys. Any exception, for example a missing stored path, is printed and ignored.
        try {
            final SharedPreferences sharedPreferences = m_activity.get().getApplicationContext().getSharedPreferences(SP_DEFAULT, Context.MODE_PRIVATE);
            final long downloadId = sharedPreferences.getLong("extra_download_id", -1L);
            if (downloadId != -1L) {
                String filePath = sharedPreferences.getString("extra_download_id_f", null);
                Log.d("lilith", "uri path=" + filePath);
                // The stored value is a file URI string taken from COLUMN_LOCAL_URI, so its path
                // part is the location on disk.
                Uri path = Uri.parse(filePath);
                File file = new File(path.getPath());
                if (file.exists()) {
                    file.delete();
                }
                clearSharePreference();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始下载
     */
    protected void startUpdate(final Context context, final String name, final String downloadUrl, final String version) {
        // Overridable hook; here it only delegates to downloadAPK.
        downloadAPK(context, name, downloadUrl, version);
    }

    /**
     * 下载Apk
     *
     * @param context     从哪里过来，应用上下文环境
     * @param name        下载的名字
     * @param downloadUrl 下载的url路径
     * @param version     下载的版本
     */
    protected void downloadAPK(final Context context, final String name, final String downloadUrl, final String version) {
        // Stored before enqueueing, because displayProgressDialog (reached through startQuery)
        // formats its message with m_versionName.
        m_versionName = version;
        final Request request = new Request(Uri.parse(downloadUrl));
        // Lets the download run over both mobile data and Wi-Fi.
        final int allowedTypes = Request.NETWORK_MOBILE | Request.NETWORK_WIFI;
        request.setAllowedNetworkTypes(allowedTypes);
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
        request.setTitle(context.getResources().getString(R.string.app_update_download_manager_title));
        request.setDescription(context.getResources().getString(R.string.app_update_download_manager_des));
        request.setVisibleInDownloadsUi(true);
        // The file goes into this app's external files Downloads directory under the given name.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        if (m_downloadManager == null) {
            m_downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (m_downloadManager != null) {
            // enqueue returns the id used by every later query, removal and the persisted record.
            m_downloadId = m_downloadManager.enqueue(request);
            startQuery();
            if (m_receiver == null) {
                m_receiver = new DownloadCompleteReceiver();
            }
            // Reuses one receiver instance, as in the resume path, so onDestroy can unregister it.
            m_activity.get().getApplicationContext().registerReceiver(m_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            final SharedPreferences sharedPreferences = m_activity.get().getApplicationContext().getSharedPreferences(SP_DEFAULT, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("extra_download_id", m_downloadId);
            editor.putString("extra_download_id_v", m_versionName);
            // commit writes synchronously, so the record exists before this returns. A later
            // updateApp call for the same version then resumes this download.
            editor.commit();
        } else {
            // Reached only when the DOWNLOAD_SERVICE lookup returns null. Nothing is enqueued or
            // saved.
            if (m_listener != null) {
                m_listener.onResult(DOWNLOAD_FAILED);
            }
        }
    }

    /**
     * 下载收到完成的广播
     */
    private DownloadCompleteReceiver m_receiver = null;

    /**
     * 下载完成的广播
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Completion broadcasts for any download arrive here. checkStatus queries m_downloadId
            // rather than the id carried by the intent.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                checkStatus();
            }
        }
    }

    /**
     * 检测下载的状态信息： pause,fail,success
     */
    protected void checkStatus() {
        // Paused, pending and running states are only logged, since the polling loop keeps
        // tracking those.
        final DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(m_downloadId);
        final Cursor c = m_downloadManager.query(query);
        // An empty cursor, for example after the download was removed, leads straight to close
        // with no action.
        if (c.moveToFirst()) {
            final int status = c.getInt(c
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_PAUSED) {
                Log.d("lilith", "download paused.");
            } else if (status == DownloadManager.STATUS_PENDING) {
                Log.d("lilith", "download pending.");
            } else if (status == DownloadManager.STATUS_RUNNING) {
                Log.d("lilith", "download running.");
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Log.d("lilith", "download success.");
                // Polling stops and the progress dialog closes before the installer is launched.
                stopQuery();
                if (m_progressDialog != null) m_progressDialog.dismiss();
                final SharedPreferences sharedPreferences = m_activity.get().getApplicationContext().getSharedPreferences(SP_DEFAULT, Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("extra_download_id_f", getDownloadFile(m_downloadId));
                editor.commit();
                installApk(m_activity.get(), getDownloadUri(m_downloadId));
            } else if (status == DownloadManager.STATUS_FAILED) {
                // Failure is reported to the listener as DOWNLOAD_FAILED, which is 1. No dialog is
                // shown from here.
                if (m_listener != null) {
                    m_listener.onResult(DOWNLOAD_FAILED);
                }
                Log.d("lilith", "download failed.");
            }
        }
        // Closed after both the matching and the empty-row case.
        c.close();
    }

    /**
     * 获取下载管理器
     */
    protected DownloadManager getDownloadManager() {
        // Created lazily from the activity. downloadAPK may already have filled this field from
        // its own context.
        if (m_downloadManager == null) {
            m_downloadManager = (DownloadManager) m_activity.get().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return m_downloadManager;
    }

    /**
     * 在宿主中Activity 的OnDestroy 中调用此方法
     */
    protected void onDestroy() {
        // Removes pending poll callbacks first, so no further progress messages get queued.
        stopQuery();
        if (m_receiver != null) {
            // Unregisters from the application context, matching the registration. Nulling the
            // field makes the next registration create a new receiver.
            m_activity.get().getApplicationContext().unregisterReceiver(m_receiver);
            m_receiver = null;
        }
    }

    /**
     * Holds the helper weakly, so queued progress messages do not keep it alive; messages that
     * arrive after it is collected are dropped. The no-argument Handler constructor binds it to
     * the Looper of the thread that constructs the helper, which must have one.
     */
    private static class MyHandler extends Handler {
        final WeakReference<AppUpdateHelper> m_helper;

        MyHandler(AppUpdateHelper helper) {
            m_helper = new WeakReference<AppUpdateHelper>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (m_helper.get() != null) {
                m_helper.get().handleMessage(msg);
            }
        }
    }

    /**
     * Each run re-posts itself 100 ms later, forming a polling loop that continues until stopQuery
     * removes it from m_handler.
     */
    private class QueryRunnable implements Runnable {
        @Override
        public void run() {
            queryState();
            m_handler.postDelayed(m_queryProgressRunnable, 100);
        }
    }

    /**
     * 开始检查下载的进度
     */
    private void startQuery() {
        // Without a download id there is nothing to poll, and no progress dialog is shown.
        if (m_downloadId == -1L) {
            return;
        }
        // The dialog exists before the first query, so the first progress message already has a
        // target.
        displayProgressDialog();
        queryState();
        // post queues the first loop run right away; after that each run reschedules itself.
        m_handler.post(m_queryProgressRunnable);
    }

    /**
     * 停止检查下载进度
     */
    private void stopQuery() {
        m_handler.removeCallbacks(m_queryProgressRunnable);
    }

    /**
     * 检查下载的状态
     */
    private void queryState() {
        // Queries only the current id. m_downloadManager must already exist, which every caller
        // ensures before reaching here.
        final Cursor cursor = m_downloadManager.query(new DownloadManager.Query()
                .setFilterById(m_downloadId));
        // A null cursor or a missing row means the download is gone, so the listener is told to
        // quit.
        if (cursor == null) {
            m_listener.onQuit();
            return;
        }
        if (!cursor.moveToFirst()) {
            m_listener.onQuit();
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return;
        }
        final int downloadSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        // DownloadManager reports the total size as -1 until it is known, so progress is sent only
        // once the total is positive. For example, 300 of 1200 bytes sends arg1 = 300 and arg2 =
        // 1200.
        final int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        final Message message = Message.obtain();
        if (totalBytes > 0) {
            message.what = MSG_DOWNLOAD_PROGRESS;
            message.arg1 = downloadSoFar;
            message.arg2 = totalBytes;
            m_handler.sendMessage(message);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 显示下载的进度
     */
    private void displayProgressDialog() {
        // Built once and reused. Later calls only show it again if it is hidden.
        if (m_progressDialog == null) {
            m_progressDialog = new AppUpdateDialog(m_activity.get());
            m_progressDialog.setTitle(R.string.app_update_download_title);
            // app_update_download_progress is formatted with m_versionName.
            m_progressDialog.setMessage(m_activity.get().getString(R.string.app_update_download_progress, m_versionName));
            m_progressDialog.setIndeterminate(false);
            // Not cancelable, so the cancel button is the only way out of the dialog.
            m_progressDialog.setCancelable(false);
            m_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    m_activity.get().getText(R.string.app_update_download_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            /* 如果取消下载，则清理下载的相关数据 */
                            stopQuery();
                            // Removing the download and clearing the stored record means the next
                            // updateApp call shows the prompt instead of resuming.
                            removeDownload();
                            clearSharePreference();
                            dialog.dismiss();
                            m_listener.onQuit();
                        }
                    });
        }
        if (!m_progressDialog.isShowing()) {
            m_progressDialog.show();
        }
    }

    /**
     * 移除下载数据
     */
    private void removeDownload() {
        // Does nothing until a DownloadManager has been obtained.
        if (m_downloadManager != null)
            m_downloadManager.remove(m_downloadId);
    }

    /**
     * 清除SharedPreferences里面关于下载的数据
     */
    private void clearSharePreference() {
        final SharedPreferences sharedPreferences = m_activity.get().getApplicationContext().getSharedPreferences(SP_DEFAULT, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("extra_download_id");
        editor.remove("extra_download_id_v");
        editor.remove("extra_download_id_f");
        // With all three keys gone, updateApp finds no recorded download and treats the next call
        // as a fresh update.
        editor.commit();
    }

    /**
     * 下载后的Apk的路径
     *
     * @param downloadId 此次下载的任务
     * @return 路径
     */
    Uri getDownloadUri(long downloadId) {
        // Returns the URI DownloadManager gives for the finished download; installApk receives it
        // unchanged.
        return getDownloadManager().getUriForDownloadedFile(downloadId);
    }

    /**
     * 下载的文件的路径
     */
    String getDownloadFile(long downloadId) {
        // Returns COLUMN_LOCAL_URI for the id, or null when the cursor is null or has no row. The
        // finally block always closes the cursor.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cur = getDownloadManager().query(query);
        if (null != cur) {
            try {
                if (cur.moveToFirst()) {
                    return cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                }
            } finally {
                cur.close();
            }
        }
        return null;
    }

    /**
     * 获取状态
     */
    int getDownloadStatus(long downloadId) {
        // Returns the COLUMN_STATUS value, or -1 when there is no cursor or no row for the id. The
        // cursor is closed in finally.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cur = getDownloadManager().query(query);
        if (null != cur) {
            try {
                if (cur.moveToFirst()) {
                    return cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                cur.close();
            }
        }
        return -1;
    }

    /**
     * 获取应用版本号
     *
     * @param context 上下文环境
     * @return 版本号
     */
    long getVersionCode(Context context) {
        // Reads this package's versionCode, widened to long. Returns 0 if the lookup throws.
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Runs on the handler's thread with bytes downloaded in arg1 and total bytes in arg2. Messages
     * are ignored until the progress dialog exists.
     */
    void handleMessage(final Message message) {
        if (message.what == MSG_DOWNLOAD_PROGRESS && m_progressDialog != null) {
            // Progress is set before max. For example, arg1 = 300 and arg2 = 1200 leave the bar at
            // 300 of 1200.
            m_progressDialog.setProgress(message.arg1);
            m_progressDialog.setMax(message.arg2);
        }
    }
}
