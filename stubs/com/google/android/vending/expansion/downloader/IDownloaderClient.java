// Stand-in for com.google.android.vending.expansion.downloader.IDownloaderClient (APK Expansion
// Downloader Library): the app's side of a download - told when the download service is connected
// and of the download's state and progress.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
