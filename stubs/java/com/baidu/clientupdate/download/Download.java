/*
 * Stand-in for the client-update SDK's download record (com.baidu.clientupdate.download.Download),
 * sent as the "download" extra of the STATUS_CHANGE broadcast.
 */
package com.baidu.clientupdate.download;

import java.io.Serializable;

public class Download implements Serializable {
    private static final long serialVersionUID = 1L;

    public long mId;
    public String mUrl;
    /** The file the package is saved to. */
    public String mSavedPath;
    DownloadState mState;

    public Download(long id, String url, String savedPath) {
        mId = id;
        mUrl = url;
        mSavedPath = savedPath;
    }

    public DownloadState getState() {
        return mState;
    }

    public void setState(DownloadState state) {
        mState = state;
    }
}
