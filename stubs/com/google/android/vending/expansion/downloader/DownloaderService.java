package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/*
 * Replacement for Google Play's expansion downloader service, which no registry serves. The file's
 * address comes only from Google Play's licensing server, whose stand-in here always refuses, so
 * the state fails and nothing downloads. Each client that connects is sent the state.
 */
public abstract class DownloaderService extends Service {
    private int mState;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        try {
            msg.replyTo.send(Message.obtain(null, 0, mState, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }));

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Always fails without any network or license request, where the library's service checks
        // the license and then downloads.
        mState = IDownloaderClient.STATE_FAILED_FETCHING_URL;
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
