// Stand-in for com.google.android.vending.expansion.downloader.IDownloaderService (APK Expansion
// Downloader Library): the download service's side, as reached through
// DownloaderServiceMarshaller.CreateProxy.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {

    void onClientUpdated(Messenger clientMessenger);
}
