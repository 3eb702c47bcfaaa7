package com.google.android.vending.expansion.downloader;

/* Replacement for Google Play's expansion downloader library, which no registry serves. */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;

    /**
     * The library's constructor also takes time remaining and speed.
     */
    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
