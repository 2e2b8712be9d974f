/*
 * Stand-in for the client-update SDK's update description (com.baidu.clientupdate.appinfo.ClientUpdateInfo),
 * filled from the update check's JSON answer.
 */
package com.baidu.clientupdate.appinfo;

public class ClientUpdateInfo {
    /** "1" when a newer version is offered, else "0". */
    public String mStatus;
    public String mChangelog;
    /** "1" for a forced update, else "0". */
    public String mIsForceUpdate;
    public String mVername;
    public String mVercode;
    public String mDownurl;
    /** Size of the package in bytes as the server gives it, or "0". */
    public String mSize;
}
