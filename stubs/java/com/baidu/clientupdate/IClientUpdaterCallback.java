/*
 * Stand-in for the client-update SDK's check callback (com.baidu.clientupdate.IClientUpdaterCallback).
 * ClientUpdater calls it from its background thread.
 */
package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import org.json.JSONObject;

public interface IClientUpdaterCallback {
    /** The parsed check result; the other three parts are not served by the stand-in and are null. */
    void onCompleted(ClientUpdateInfo info, RecommandAppInfo recommandAppInfo, AppSearchInfo appSearchInfo,
            RuleInfo ruleInfo);

    /** No server is set, or the server answered with an HTTP error. */
    void onError(JSONObject errmsg);

    /** The request failed or its answer could not be read. */
    void onException(JSONObject errmsg);

    /** The server's answer as it came. */
    void onFetched(JSONObject result);
}
