package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/* Replacement for Google Play's expansion downloader library, which no registry serves. */
public class DownloaderServiceMarshaller {
    /** An IDownloaderService whose calls go to the service's Messenger. */
    public static IDownloaderService CreateProxy(final Messenger msg) {
        return clientMessenger -> {
            // A bare message with no request code, unlike the library's proxy.
            Message m = Message.obtain();
            m.replyTo = clientMessenger;
            try {
                msg.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        };
    }
}
