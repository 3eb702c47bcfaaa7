package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/* Replacement for Google Play's expansion downloader library, which no registry serves. */
public interface IDownloaderClient {
    /**
     * The library declares many more states.
     */
    int STATE_FAILED_FETCHING_URL = 16;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
