// Stand-in for com.google.android.vending.expansion.downloader.DownloaderClientMarshaller (APK
// Expansion Downloader Library), with the download service it talks to. There is no download
// server (the download's address would come from the licence server, which refuses), so no file
// is ever downloaded and the app's service class is not started. startDownloadServiceIfRequired
// looks for the main expansion file of the app's version code where Helpers says it lives:
// present, it answers NO_DOWNLOAD_REQUIRED (0) and the service reports STATE_COMPLETED (5);
// absent, it answers LVL_CHECK_REQUIRED (1) and the service reports STATE_FETCHING_URL (2), then
// STATE_FAILED_UNLICENSED (15). The service reports its states to the client of a stub made by
// CreateStub, through Messengers on the main thread, once the client has handed it its Messenger
// (IDownloaderService.onClientUpdated) after onServiceConnected.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;

public class DownloaderClientMarshaller {

    private static final int NO_DOWNLOAD_REQUIRED = 0;
    private static final int LVL_CHECK_REQUIRED = 1;

    static final int STATE_FETCHING_URL = 2;
    private static final int STATE_COMPLETED = 5;
    static final int STATE_FAILED_UNLICENSED = 15;

    private static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /** The states the service reports, set by the last startDownloadServiceIfRequired. */
    private static int[] serviceStates = new int[0];

    private static final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE || msg.replyTo == null) {
                return;
            }
            for (int state : serviceStates) {
                try {
                    msg.replyTo.send(Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    private DownloaderClientMarshaller() {
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String path = Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, versionCode));
        if (new File(path).exists()) {
            serviceStates = new int[]{STATE_COMPLETED};
            return NO_DOWNLOAD_REQUIRED;
        }
        serviceStates = new int[]{STATE_FETCHING_URL, STATE_FAILED_UNLICENSED};
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient itf, Class<?> downloaderService) {
        return new IStub() {

            private final Handler mainHandler = new Handler(Looper.getMainLooper());
            private boolean connected;

            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (connected && msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        itf.onDownloadStateChanged(msg.arg1);
                    }
                }
            });

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                if (connected) {
                    return;
                }
                connected = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            itf.onServiceConnected(serviceMessenger);
                        }
                    }
                });
            }

            @Override
            public void disconnect(Context c) {
                connected = false;
            }
        };
    }
}
