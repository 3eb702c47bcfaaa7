package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/* Replacement for Google Play's expansion downloader library, which no registry serves. */
public interface IDownloaderService {
    /** The service sends its state to this client Messenger. */
    void onClientUpdated(Messenger clientMessenger);
}
