/*
 * Stand-in for the client-update SDK's download states (com.baidu.clientupdate.download.DownloadState),
 * sent in the STATUS_CHANGE broadcast.
 */
package com.baidu.clientupdate.download;

public enum DownloadState {
    DOWNLOADING,
    PAUSE,
    FINISH,
    CANCEL,
    FAILED
}
