// Stand-in for com.google.android.vending.expansion.downloader.DownloadProgressInfo (APK Expansion
// Downloader Library): how far a download has come, in bytes. With no server behind the stand-in
// service no download runs, so none is ever reported.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

    public long mOverallTotal;
    public long mOverallProgress;
}
