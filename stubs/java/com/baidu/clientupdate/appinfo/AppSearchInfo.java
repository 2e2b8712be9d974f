/*
 * Stand-in for the client-update SDK's com.baidu.clientupdate.appinfo.AppSearchInfo. The update check of the
 * stand-in serves no such part, so onCompleted passes null for it.
 */
package com.baidu.clientupdate.appinfo;

public class AppSearchInfo {
}
