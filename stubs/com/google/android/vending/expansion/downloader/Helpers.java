// Stand-in for com.google.android.vending.expansion.downloader.Helpers (APK Expansion Downloader
// Library): where expansion files live, by the Play convention
// <external storage>/Android/obb/<package>/main.<version>.<package>.obb, and the string resource
// (stubs/res) of each download state that the stand-in's service reports.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    private Helpers() {
    }

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + c.getPackageName()
                + File.separator + fileName;
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case DownloaderClientMarshaller.STATE_FETCHING_URL:
                return R.string.state_fetching_url;
            case DownloaderClientMarshaller.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            default:
                return R.string.state_unknown;
        }
    }
}
