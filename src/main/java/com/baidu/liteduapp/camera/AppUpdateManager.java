/*
 * Drives in-app updates through the update client. checkUpdate asks for a result, which
 * UpdateCallback and UpdateResultTask bring onto the handler; showUpdateDialog offers the upgrade,
 * and confirming it opens a progress dialog and starts the download. DownloadStatusReceiver,
 * registered here for the manager's whole life, tracks the download id and notification. Each
 * progress dialog gets its own DownloadProgressReceiver for the same five actions. destroy
 * unregisters the long-lived receiver and cancels the tracked download.
 */
package com.baidu.liteduapp.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;
import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.update.LCUpdaterHelper;
import com.baidu.liteduapp.util.ChannelReader;

public class AppUpdateManager {
    protected final static String TAG = AppUpdateManager.class.getSimpleName();
    final static String downloadPath = null;

    Context context = null;
    private NotificationManager notificationManager = null;
    private DownloadStatusReceiver downloadReceiver = null;
    ClientUpdater clientUpdater = null;
    /**
     * Set by showUpdateDialog and read by the download dialog and DownloadProgressReceiver to
     * decide whether the user may leave before the download ends.
     */
    boolean forceUpdate = false;
    /**
     * Stays -1 until DownloadStatusReceiver sees a status broadcast; the cancel paths skip
     * cancelling while it is -1.
     */
    long downloadId = -1;
    private IntentFilter filter = new IntentFilter();
    Handler handler;

    public AppUpdateManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        downloadReceiver = new DownloadStatusReceiver(this);
        
        filter.addAction(LCUpdaterHelper.BROADCAST_UPDATE_PROGRESS_CHANGE);
        filter.addAction(LCUpdaterHelper.BROADCAST_UPDATE_STATUS_CHANGE);
        filter.addAction(LCUpdaterHelper.BROADCAST_UPDATE_STATUS_MERGE);
        filter.addAction(LCUpdaterHelper.BROADCAST_CANCEL_UPDATE);
        filter.addAction(LCUpdaterHelper.BROADCAST_RSA_STATUS_FAIL);
        initUpdater(context);
        registerAppReceiver(context, downloadReceiver, filter);
    }

    private static void registerAppReceiver(Context ctx, BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Android 13 added the exported flag for runtime receivers; marking this one not exported
        // keeps other apps from sending these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, intentFilter);
        }
    }

    void showUpdateDialog(Activity activity, Handler handler, ClientUpdateInfo updateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.HoloDialog);
        builder.setTitle("找到新版本，是否升级?");
        if(!TextUtils.isEmpty(updateInfo.mChangelog)) builder.setMessage(updateInfo.mChangelog);
        Log.d(TAG, "mIsForceUpdate : " + updateInfo.mIsForceUpdate);
        forceUpdate = false;
        // Only the exact string "1" forces the update; empty, null or any other value leaves it
        // optional.
        if(!TextUtils.isEmpty(updateInfo.mIsForceUpdate) && updateInfo.mIsForceUpdate.equals("1")) {
            forceUpdate = true;
        }
        // Not cancelable, so back presses do not close it; with a forced update only the upgrade
        // button remains.
        builder.setCancelable(false);
        builder.setPositiveButton("升级", new UpdateConfirmListener(this, updateInfo, activity, handler));
        if(!forceUpdate) {
            builder.setNegativeButton("取消", new CancelUpdateListener(this));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void showDownloadDialog(Activity activity, Handler handler, boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.HoloDialog);
        builder.setTitle("下载中");
        builder.setMessage("下载进度：0%");
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();

        // Example: with forceUpdate true the dialog has no buttons and is not cancelable, so it
        // stays until a receiver dismisses it or rewrites its message.
        if(!forceUpdate) {
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "后台下载", new BackgroundDownloadListener(this));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消下载", new CancelDownloadListener(this));
        }
        DownloadProgressReceiver progressReceiver = new DownloadProgressReceiver(this, activity, handler, dialog);
        // Registered on the activity and unregistered by DownloadDismissListener when this dialog
        // closes, so each dialog has its own short-lived receiver.
        registerAppReceiver(activity, progressReceiver, filter);
        dialog.setOnCancelListener(new DownloadCancelListener(this));
        dialog.setOnDismissListener(new DownloadDismissListener(this, activity, progressReceiver));
        
        dialog.show();
    }

    private void initUpdater(Context context) {
        try {
            clientUpdater = ClientUpdater.getInstance(context);
            clientUpdater.setOsName("dulight");
            clientUpdater.setTypeId("0");
            clientUpdater.setUseCFG(false);
            String channel = ChannelReader.readChannel(context);
            Log.d(TAG, "channel : " + channel);
            if(TextUtils.isEmpty(channel)) {
                clientUpdater.setFrom("");
            } else {
                clientUpdater.setFrom(channel);
            }
            //取消SDK自动检查更新
            clientUpdater.cancelAutoCheckUpdate();
        } catch (Exception e) {
            e.printStackTrace(); 
        }
    }

    final void cancelNotification() {
        notificationManager.cancel(102);
    }

    public void destroy() {
        // All four steps share one try block, so an exception in any step skips the steps after
        // it.
        try {
            Log.i(TAG, "destory");
            context.unregisterReceiver(downloadReceiver);
            cancelNotification();
            clientUpdater.cancelAutoCheckUpdate();
            clientUpdater.cancelDownload(downloadId);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void checkUpdate(Activity activity, boolean showToastIfLatest) {
        // The result comes back on the update client's callback and is moved onto handler before
        // any dialog is built.
        clientUpdater.checkUpdate(new UpdateCallback(this, activity, showToastIfLatest));
    }

}
