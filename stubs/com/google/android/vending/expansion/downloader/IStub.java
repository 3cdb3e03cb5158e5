// Stand-in for com.google.android.vending.expansion.downloader.IStub (APK Expansion Downloader
// Library): the client's connection to the download service, made by
// DownloaderClientMarshaller.CreateStub.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {

    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
