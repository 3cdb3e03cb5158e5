// Stand-in for com.google.android.vending.expansion.downloader.Helpers (APK Expansion Downloader
// Library): where expansion files live, by the Play convention
// <external storage>/Android/obb/<package>/main.<version>.<package>.obb, and the text of a
// download state. The stand-in has no string resources, so in place of a string resource id it
// gives the state number itself.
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
        return state;
    }
}
