/*
 * Wraps the client update library for this app: the constructor configures the shared updater and
 * registers a long-lived receiver for the library's download broadcasts. checkUpdate asks for a
 * new version and, on the caller's handler, shows a confirm dialog; accepting starts the download
 * and opens a progress dialog with its own receiver. Both receivers use the same filter:
 * NotifyReceiver records the download id in mClientId and handles cancel and signature failure,
 * while DialogReceiver updates and closes its dialog. destory must be called to unregister
 * NotifyReceiver and stop the download.
 */
package com.baidu.liteduapp.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;
import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.util.ChannelReader;

import org.json.JSONObject;

public class LCUpdaterHelper {
    protected final static String TAG = LCUpdaterHelper.class.getSimpleName();

    /**
     * Used as the updater's from value only when ChannelReader returns an empty channel.
     */
    private static final String CHANNEL = "";            //打包的渠道名称
    /**
     * removeNotify cancels the notification with this id.
     */
    private static final int NOTIFY_ID = 102;

    public static final String BROADCAST_UPDATE_PROGRESS_CHANGE = "com.baidu.clientupdate.download.PROGRESS_CHANGE";// 下载进度改变的广播
    public static final String BROADCAST_UPDATE_STATUS_CHANGE = "com.baidu.clientupdate.download.STATUS_CHANGE"; // 下载状态改变的广播
    public static final String BROADCAST_UPDATE_STATUS_MERGE = "com.baidu.clientupdate.download.STATUS_MERGE";
    /**
     * Handled by both receivers: NotifyReceiver cancels the download by mClientId and
     * DialogReceiver dismisses its dialog.
     */
    public static final String BROADCAST_CANCEL_UPDATE = "com.baidu.LCUpdaterHelper.cancel_download";
    public static final String BROADCAST_RSA_STATUS_FAIL = "com.baidu.clientupdate.RSA.STATUS_FAIL";       // rsa认证失败
    private static final String SAVE_PATH = null;
    /**
     * Sent to the updater in initUpdate via setOsName; TYPE_ID below goes through setTypeId.
     */
    private static final String OS_NAME = "dulight";
    private static final String TYPE_ID = "0";

    // debug
    private static final boolean DEBUG_CFG_FILE = false;      //debug变量
    private static final String IS_FORCE_UPDATE = "1";      //1:是，其他（0）:否
    /**
     * When true, every update found is treated as forced, whatever the server value says.
     */
    private static final boolean DEBUG_FORCE = false;

    private Context mContext = null;

    private NotificationManager mNotificationManager = null;
    private NotifyReceiver mNotifyReceiver = null;
    private ClientUpdater mUpdater = null;

    /**
     * Recomputed on each showUpdateDialog call; when true the prompt has no cancel button, the
     * progress dialog has no buttons, and the progress dialog stays open after the download
     * finishes.
     */
    private boolean mIsForce = false;
    /**
     * Download id, learned only from STATUS_CHANGE broadcasts in NotifyReceiver; -1 means none
     * seen yet, and both cancel paths skip cancelDownload while it is -1.
     */
    private long mClientId = -1;
    /**
     * Caller's handler; update results and toasts are posted to it so dialogs and toasts are built
     * on its thread.
     */
    private Handler mHandler;

    /**
     * Holds all five actions and is shared by NotifyReceiver and every DialogReceiver.
     */
    private IntentFilter mFilter = new IntentFilter();


    /**
     * The filter is filled and initUpdate has set mUpdater before the receiver is registered, so
     * NotifyReceiver can use mUpdater from its first broadcast.
     */
    public LCUpdaterHelper(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyReceiver = new NotifyReceiver();
        mFilter.addAction(BROADCAST_UPDATE_PROGRESS_CHANGE);
        mFilter.addAction(BROADCAST_UPDATE_STATUS_CHANGE);
        mFilter.addAction(BROADCAST_UPDATE_STATUS_MERGE);
        mFilter.addAction(BROADCAST_CANCEL_UPDATE);
        mFilter.addAction(BROADCAST_RSA_STATUS_FAIL);
        initUpdate(mContext);

        mContext.registerReceiver(mNotifyReceiver, mFilter);
    }

    /**
     * Undoes the constructor: unregisters NotifyReceiver, clears the notification, stops
     * auto-check and cancels the download. All steps share one try, so a failure in any step skips
     * the ones after it; a second call fails at unregisterReceiver and does nothing more.
     */
    public void destory() {
        try {
            Log.i(TAG, "destory");
            mContext.unregisterReceiver(mNotifyReceiver);
            removeNotify();
            mUpdater.cancelAutoCheckUpdate();
            mUpdater.cancelDownload(mClientId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only onCompleted acts on the result; the other callbacks just log. shownoupdate decides
     * whether a toast is shown when no update is available.
     */
    public void checkUpdate(final Activity activity, final boolean shownoupdate) {
        mUpdater.checkUpdate(new IClientUpdaterCallback() {

            @Override
            public void onFetched(JSONObject result) {
                Log.d(TAG, "result : " + result);
            }

            @Override
            public void onException(JSONObject exception) {
                Log.w(TAG, "exception : " + exception);
            }

            @Override
            public void onError(JSONObject errmsg) {
                Log.w(TAG, "errmsg : " + errmsg);
            }

            @Override
            public void onCompleted(final ClientUpdateInfo info, RecommandAppInfo recommand, AppSearchInfo appsearch, RuleInfo rule) {
                // Dialog and toast work is posted to mHandler so it runs on that handler's thread
                // rather than the callback's.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (info != null) {
                            try {
                                // mStatus is parsed as a number: 1 opens the update dialog, any
                                // other number or an empty value goes to the no-update branch. A
                                // non-numeric value throws NumberFormatException, which the catch
                                // prints, so nothing is shown; a null info also shows nothing.
                                if (!TextUtils.isEmpty(info.mStatus) && Integer.valueOf(info.mStatus) == 1) {
                                    showUpdateDialog(activity, mHandler, info);
                                } else {
                                    if (shownoupdate) {
                                        Toast.makeText(activity, "已经是最新版本", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        });
    }


    /**
     * The channel read from the package wins over CHANNEL when non-empty. Auto-check is cancelled
     * so checks happen only through checkUpdate; any exception is printed and the rest of the
     * setup is skipped.
     */
    private void initUpdate(Context context) {
        try {

            mUpdater = ClientUpdater.getInstance(context);
            mUpdater.setOsName(OS_NAME);
            mUpdater.setTypeId(TYPE_ID);
            mUpdater.setUseCFG(DEBUG_CFG_FILE);
            String channel = ChannelReader.readChannel(context);
            Log.d(TAG, "channel : " + channel);
            if (TextUtils.isEmpty(channel)) {
                mUpdater.setFrom(CHANNEL);
            } else {
                mUpdater.setFrom(channel);
            }
            mUpdater.cancelAutoCheckUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a non-cancelable prompt, with the changelog as message when present. mIsForce is set
     * before any button is added because it decides whether the cancel button exists and is also
     * handed to the progress dialog.
     */
    private void showUpdateDialog(final Activity activity, final Handler handler, final ClientUpdateInfo updateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.HoloDialog);
        builder.setTitle("找到新版本，是否升级?");
        if (!TextUtils.isEmpty(updateInfo.mChangelog)) {
            builder.setMessage(updateInfo.mChangelog);
        }

        Log.d(TAG, "mIsForceUpdate : " + updateInfo.mIsForceUpdate);
        if (DEBUG_FORCE) {
            mIsForce = true;
        } else {
            mIsForce = false;
            // Example: "1" forces the update; "0", "" or null leaves mIsForce false.
            if (!TextUtils.isEmpty(updateInfo.mIsForceUpdate) && updateInfo.mIsForceUpdate.equals(IS_FORCE_UPDATE)) {
                mIsForce = true;
            }
        }
        builder.setCancelable(false); // 设置不可取消

        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mClientId is not set here; it arrives later from a STATUS_CHANGE broadcast in
                // NotifyReceiver.
                mUpdater.startDownload(updateInfo, null, SAVE_PATH);
                showProgressDialog(activity, handler, mIsForce);
            }
        });
        // Without the cancel button a forced update offers only upgrading, since
        // setCancelable(false) also blocks back.
        if (!mIsForce) {// 非强制升级
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * The DialogReceiver lives exactly as long as the dialog: it is registered on the activity
     * here and unregistered in onDismiss, so every path that dismisses the dialog also removes the
     * receiver.
     */
    private void showProgressDialog(final Activity activity, final Handler handler, boolean isForce) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.HoloDialog);
        builder.setTitle("下载中");
        builder.setMessage("下载进度：0%");
        builder.setCancelable(false); // 设置不可取消
        final AlertDialog dialog = builder.create();

        if (!isForce) {// 非强制升级
            // The listener is empty; pressing an AlertDialog button dismisses it, which
            // unregisters the receiver while the download keeps running.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "后台下载", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Before the first status broadcast sets mClientId this press only closes the dialog
            // without cancelling.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消下载", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mClientId != -1) {
                        mUpdater.cancelDownload(mClientId);
                    }
                }
            });
        }

        final DialogReceiver rec = new DialogReceiver(activity, handler, dialog);
        activity.registerReceiver(rec, mFilter);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(TAG, "onCancel");

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i(TAG, "onDismiss");
                activity.unregisterReceiver(rec);
            }
        });

        dialog.show();
    }

    /**
     * Reacts to the same actions as NotifyReceiver but only changes its one dialog; all work sits
     * in one try, so a missing extra is printed instead of ending onReceive with an uncaught
     * exception.
     */
    private class DialogReceiver extends BroadcastReceiver {
        private Handler mHandler;
        private AlertDialog mDialog;

        public DialogReceiver(Activity activity, Handler handler, AlertDialog dialog) {
            this.mHandler = handler;
            this.mDialog = dialog;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String act = intent.getAction();
                if (BROADCAST_UPDATE_PROGRESS_CHANGE.equals(act)) {
                    // An integer percent, e.g. 42 shows 42% in the message; a missing extra shows
                    // 0%.
                    final int progress = intent.getIntExtra("progress", 0);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mDialog.setMessage("下载进度：" + progress + "%");
                        }
                    });
                } else if (BROADCAST_UPDATE_STATUS_CHANGE.equals(act)) { // 下载状态变化广播
                    Download download = (Download) intent.getSerializableExtra("download");
                    // On finish a forced update keeps the dialog open with a done message;
                    // otherwise it is dismissed. Cancel or failure dismisses it, while downloading
                    // and pause change nothing.
                    if (DownloadState.FINISH == download.getState()) { // 下载完成
                        if (mIsForce) {
                            mDialog.setMessage("下载完成");
                        } else {
                            mDialog.dismiss();
                        }
                    } else if (DownloadState.DOWNLOADING == download.getState() || DownloadState.PAUSE == download.getState()) {
                    } else if (DownloadState.CANCEL == download.getState() || DownloadState.FAILED == download.getState()) { // 下载取消或失败
                        mDialog.dismiss();
                    }
                } else if (BROADCAST_UPDATE_STATUS_MERGE.equals(act)) { // 合包广播
                } else if (BROADCAST_CANCEL_UPDATE.equals(act)) {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 释放下载通知
    private void removeNotify() {
        // Called from destory and when NotifyReceiver sees a finished or cancelled download.
        mNotificationManager.cancel(NOTIFY_ID);
    }


    /**
     * Registered from the constructor until destory; its main job is keeping mClientId current so
     * cancel requests and destory target the right download.
     */
    private class NotifyReceiver extends BroadcastReceiver {
        public NotifyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if (BROADCAST_UPDATE_PROGRESS_CHANGE.equals(act)) {
                int progress = intent.getIntExtra("progress", 0);
                Log.e(TAG, "progress :" + progress);
            } else if (BROADCAST_UPDATE_STATUS_CHANGE.equals(act)) {
                Download download = (Download) intent.getSerializableExtra("download");
                // Every status broadcast overwrites mClientId, so it holds the id of the most
                // recently reported download.
                mClientId = download.mId;
                Log.d(TAG, "download state : " + download.getState());
                if (DownloadState.FINISH == download.getState()) { // 下载完成
                    removeNotify();
                } else if (DownloadState.DOWNLOADING == download.getState() || DownloadState.PAUSE == download.getState()) {
                } else if (DownloadState.CANCEL == download.getState()) { // 下载取消
                    // A FAILED state is not matched by any branch here, so it leaves the
                    // notification in place, unlike CANCEL.
                    removeNotify();
                }
            } else if (BROADCAST_UPDATE_STATUS_MERGE.equals(act)) {
                Download download = (Download) intent.getSerializableExtra("download");
                Log.d("lyl", "STATUS_MERGE >>>  " + download.getState());
            } else if (BROADCAST_CANCEL_UPDATE.equals(act)) {
                // The same cancel action also reaches any open DialogReceiver, which dismisses its
                // dialog while this receiver stops the download.
                if (mClientId != -1) {
                    mUpdater.cancelDownload(mClientId);
                }
            }
            else if(BROADCAST_RSA_STATUS_FAIL.equals(act)){
                Log.w(TAG, "rsa status fail!");
                // Posted to mHandler so the toast is created on that handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "安装包验证失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
