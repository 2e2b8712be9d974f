/*
 * Receives the update client's check result and hands it to UpdateResultTask on the manager's
 * handler, with the activity and whether to toast when already current. Errors, exceptions and raw
 * fetched results are only logged, so no dialog or toast appears on those paths.
 */
package com.baidu.liteduapp.camera;

import android.app.Activity;

import com.baidu.android.common.logging.Log;
import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import org.json.JSONObject;

class UpdateCallback implements IClientUpdaterCallback {
    private final Activity activity;
    private final boolean showToastIfLatest;
    final AppUpdateManager manager;

    UpdateCallback(AppUpdateManager manager, Activity activity, boolean showToastIfLatest) {
        this.manager = manager;
        this.activity = activity;
        this.showToastIfLatest = showToastIfLatest;
    }

    @Override
    public void onCompleted(ClientUpdateInfo info, RecommandAppInfo appRecommandInfo, AppSearchInfo appSearchInfo, RuleInfo ruleInfo) {
        // Only the update info goes on; the recommend, search and rule results are dropped.
        // Posting keeps dialog and toast work on the handler's thread.
        manager.handler.post(new UpdateResultTask(this, info, activity, showToastIfLatest));
    }

    @Override
    public void onError(JSONObject errmsg) {
        Log.w(AppUpdateManager.TAG, "errmsg : " + errmsg);
    }

    @Override
    public void onException(JSONObject errmsg) {
        Log.w(AppUpdateManager.TAG, "exception : " + errmsg);
    }

    @Override
    public void onFetched(JSONObject result) {
        Log.d(AppUpdateManager.TAG, "result : " + result);
    }
}
