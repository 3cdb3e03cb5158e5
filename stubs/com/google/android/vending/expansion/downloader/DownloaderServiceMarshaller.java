// Stand-in for com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller (APK
// Expansion Downloader Library): turns the service's Messenger (as given to
// IDownloaderClient.onServiceConnected) into an IDownloaderService proxy that sends it messages.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {

    static final int MSG_REQUEST_CLIENT_UPDATE = 1;

    private DownloaderServiceMarshaller() {
    }

    public static IDownloaderService CreateProxy(final Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                message.replyTo = clientMessenger;
                try {
                    msg.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
