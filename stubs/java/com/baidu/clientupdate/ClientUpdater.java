/*
 * Stand-in for the client-update SDK (com.baidu.clientupdate.ClientUpdater). The check asks the
 * server stand-in at ${duapp.server}/clientupdate/check?version=<versionName> (system property
 * "duapp.server"; unset, the check reports onError). The download fetches the offered package into
 * the app's download folder and sends the PROGRESS_CHANGE ("progress" int extra) and STATUS_CHANGE
 * ("download" Download extra) broadcasts to this app. All network work runs on its own thread.
 */
package com.baidu.clientupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A single shared instance, built from the application context, runs each check and each download
 * on a new thread. startDownload records the download's id in mRunning as false before that thread
 * starts. cancelDownload can only flip an id that is still recorded, and the copy loop reads that
 * flag before writing each chunk. The entry is removed just before the final status broadcast, so
 * a later cancel changes nothing.
 */
public final class ClientUpdater {
    private static final String TAG = "ClientUpdater";
    public static final String PROPERTY_SERVER = "duapp.server";
    public static final String ACTION_PROGRESS_CHANGE = "com.baidu.clientupdate.download.PROGRESS_CHANGE";
    public static final String ACTION_STATUS_CHANGE = "com.baidu.clientupdate.download.STATUS_CHANGE";
    private static ClientUpdater sInstance;

    private final Context mContext;
    private final AtomicLong mNextId = new AtomicLong(1);
    /** Running downloads by id; the value turns true when a cancel is asked. */
    private final Map<Long, Boolean> mRunning = new ConcurrentHashMap<Long, Boolean>();

    private ClientUpdater(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ClientUpdater getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ClientUpdater(context);
        }
        return sInstance;
    }

    // The stand-in's check sends only the version, so the product settings below change nothing.
    public void setOsName(String osName) {
    }

    public void setTypeId(String typeId) {
    }

    public void setFrom(String from) {
    }

    public void setUseCFG(boolean useCfg) {
    }

    /** The stand-in checks only when asked, so there is no automatic check to stop. */
    public void cancelAutoCheckUpdate() {
    }

    public void checkUpdate(final IClientUpdaterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                check(callback);
            }
        }, "clientupdate-check").start();
    }

    private void check(IClientUpdaterCallback callback) {
        String server = System.getProperty(PROPERTY_SERVER);
        if (server == null) {
            callback.onError(error("no update server: " + PROPERTY_SERVER + " is not set"));
            return;
        }
        JSONObject result;
        HttpURLConnection conn = null;
        try {
            String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            URL url = new URL(server + "/clientupdate/check?version="
                    + URLEncoder.encode(version == null ? "" : version, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.onError(error("HTTP " + conn.getResponseCode()));
                return;
            }
            try (InputStream in = conn.getInputStream()) {
                result = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } catch (Exception e) {
            callback.onException(error(String.valueOf(e)));
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        callback.onFetched(result);
        ClientUpdateInfo info = new ClientUpdateInfo();
        info.mStatus = result.optBoolean("update") ? "1" : "0";
        info.mChangelog = result.optString("changelog");
        info.mIsForceUpdate = result.optBoolean("forced") ? "1" : "0";
        info.mVername = result.optString("versionName");
        info.mVercode = String.valueOf(result.optInt("versionCode"));
        info.mDownurl = result.optString("url");
        info.mSize = String.valueOf(result.optLong("size"));
        callback.onCompleted(info, null, null, null);
    }

    private static JSONObject error(String msg) {
        return new JSONObject(Collections.singletonMap("error", msg));
    }

    /**
     * Downloads info.mDownurl into savePath, or into the app's download folder when savePath is
     * null, as update-<versionName>.apk.
     */
    public void startDownload(ClientUpdateInfo info, RuleInfo ruleInfo, String savePath) {
        File dir = savePath != null ? new File(savePath)
                : mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final Download download = new Download(mNextId.getAndIncrement(), info.mDownurl,
                new File(dir, "update-" + info.mVername + ".apk").getPath());
        final long size = Long.parseLong(info.mSize);
        mRunning.put(download.mId, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(download, size);
            }
        }, "clientupdate-download").start();
    }

    /** Stops the running download with this id; it then reports CANCEL and its file is removed. */
    public void cancelDownload(long id) {
        mRunning.replace(id, true);
    }

    private void download(Download download, long size) {
        sendStatus(download, DownloadState.DOWNLOADING);
        DownloadState end = DownloadState.FINISH;
        File file = new File(download.mSavedPath);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(download.mUrl).openConnection();
            long total = conn.getContentLengthLong() > 0 ? conn.getContentLengthLong() : size;
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (mRunning.get(download.mId)) {
                        end = DownloadState.CANCEL;
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                    if (progress != last) {
                        last = progress;
                        mContext.sendBroadcast(new Intent(ACTION_PROGRESS_CHANGE)
                                .setPackage(mContext.getPackageName()).putExtra("progress", progress));
                    }
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "download " + download.mUrl + ": " + e);
            end = DownloadState.FAILED;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (end != DownloadState.FINISH) {
            file.delete();
        }
        mRunning.remove(download.mId);
        sendStatus(download, end);
    }

    /** Each broadcast carries its own copy, so a later state never shows through an earlier one. */
    private void sendStatus(Download download, DownloadState state) {
        Download sent = new Download(download.mId, download.mUrl, download.mSavedPath);
        sent.setState(state);
        mContext.sendBroadcast(new Intent(ACTION_STATUS_CHANGE)
                .setPackage(mContext.getPackageName()).putExtra("download", sent));
    }
}
