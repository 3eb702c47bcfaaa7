package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/* Replacement for Google Play's expansion downloader library, which no registry serves. */
public interface IStub {
    Messenger getMessenger();

    /**
     * The library's IStub also has disconnect.
     */
    void connect(Context c);
}
