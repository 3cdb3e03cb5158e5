/*
 * Makes sure the app's main expansion (OBB) file is present in external storage. ensureObbFile
 * checks the expected path and either passes it to ObbCallback.onObbReady or starts the Play
 * downloader service and connects to it as an IDownloaderClient. Progress and state changes then
 * arrive through the IDownloaderClient methods and are shown via showStatus, and download state 5
 * runs ensureObbFile again. A file can also be mounted through StorageManager, whose callback
 * passes the mounted directory to onObbReady.
 */
package za.co.dravidex.thetreeapp.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.Downloader;
import za.co.dravidex.thetreeapp.InitAppActivity;

/**
 * handles download of the expansion file via the google play downloader library
 */
public class ExpansionFileHandler extends OnObbStateChangeListener implements IDownloaderClient {

    private String mountedObbPath;
    StorageManager storageManager;
    private static final String LOG_TAG = "ExtensionFileHanler";
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private final ObbCallback callback;
    private final Context context;

    /**
     * severity receives Toast.LENGTH_SHORT or Toast.LENGTH_LONG from this class.
     */
    public static interface ObbCallback {
        void showStatus(String message, int severity);
        void onObbReady(String path);
    }

    public ExpansionFileHandler(final Context context, final ObbCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * starts the download service if required and connects to it through a stub
     */
    private void startDownloadService(Context context) {

        // The pending intent reopens InitAppActivity; CLEAR_TOP brings back an existing instance
        // instead of stacking another, and FLAG_UPDATE_CURRENT keeps request code 0 pointing at
        // this latest intent.
        Intent intent = new Intent(context, InitAppActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Log.d(LOG_TAG, "getting pending intent...");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Log.d(LOG_TAG, "got pending intent...");
        // Next, we determine whether we need to start the download and
        // if
        // so, go ahead and start the service
        try {
            // The service start happens inside the log argument, so the call runs even though its
            // result is only logged.
            Log.d(LOG_TAG, "started download service?" + DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, Downloader.class));
            // If the service start throws NameNotFoundException, no stub is created here and the
            // error is only printed.
            downloaderStub = DownloaderClientMarshaller.CreateStub(this, Downloader.class);
            Log.d(LOG_TAG, "stub?" + downloaderStub);
            downloaderStub.connect(this.context);
            Log.d(LOG_TAG, "connected to stub");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getMainObbFilePath() {
        // The version part is the integer resource app_res_version, read through the BaseApp
        // instance.
        return buildObbFilePath(true, "" + BaseApp.getInstance().getResources().getInteger(R.integer.app_res_version), BaseApp.getInstance().getPackageName());
    }

    /**
     * Example: main file, version "3", package "a.b" gives <external
     * storage>/Android/obb/a.b/main.3.a.b.obb; false puts "patch" in place of "main".
     */
    public static String buildObbFilePath(final boolean isMainObbFile, final String version, final String packageName) {
        StringBuilder builder = new StringBuilder();
        builder.append(externalStoragePath);
        builder.append("/Android/obb/").append(packageName).append("/");
        builder.append(isMainObbFile ? "main" : "patch").append('.').append(version).append('.').append(packageName).append(".obb");
        return builder.toString();
    }

    /**
     * ERROR_ALREADY_MOUNTED counts as success, so a repeated mount still reports the mount path;
     * any other state is shown with its number for LENGTH_LONG.
     */
    @Override
    public void onObbStateChange(String path, int state) {
        if (state == OnObbStateChangeListener.MOUNTED || state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED) {
            // storageManager is assigned in mountObbFile before mountObb registers this listener,
            // so it is set when this runs.
            mountedObbPath = storageManager.getMountedObbPath(path);
            Log.d(LOG_TAG, "Extension file mounted on " + mountedObbPath);
            callback.onObbReady(mountedObbPath);
        } else {
            Log.e(LOG_TAG, "cant mount ext file:" + state);
            callback.showStatus("error in ext file: " + state, Toast.LENGTH_LONG);
        }
    }

    private void mountObbFile(final String path) {
        storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        callback.showStatus("mounting ext file", Toast.LENGTH_SHORT);
        storageManager.mountObb(path, null, this);
    }

    private IStub downloaderStub;

    public void connectDownloader() {
        // Both this and disconnectDownloader do nothing until startDownloadService has created the
        // stub.
        if (downloaderStub != null) downloaderStub.connect(context);
    }

    public void disconnectDownloader() {
        if (downloaderStub != null) downloaderStub.disconnect(context);
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Hands the service the stub's messenger so the service's progress and state messages
        // reach this object.
        DownloaderServiceMarshaller.CreateProxy(m).onClientUpdated(downloaderStub.getMessenger());
    }



    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Multiplying by 100 before dividing keeps the integer result exact: 512 of 2048 gives 25,
        // shown as "Downloading 25%".
        long percent = (progress.mOverallProgress * 100l) / progress.mOverallTotal;
        callback.showStatus(String.format("Downloading %d%%", percent), Toast.LENGTH_SHORT);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        switch (newState) {
            default:
                // State 5 runs the file check again, which reports the file ready or restarts the
                // download; every other state is shown with the library's text for it.
                if (newState == 5) {
                    ensureObbFile();
                } else
                    callback.showStatus("Download: " + context.getString(Helpers.getDownloaderStringResourceIDFromState(newState)), Toast.LENGTH_SHORT);
                break;
        }
    }


    public void ensureObbFile() {
        // the obb file name has the form [main|patch].version.package.name.obb
        final Context context = this.context;
        String packageName = context.getPackageName();
        String mainFileName = buildObbFilePath(true, "" + context.getResources().getInteger(R.integer.app_res_version), packageName);
        Log.d(LOG_TAG, "obb file path:" + mainFileName);
        File file = new File(mainFileName);
        // A missing file starts the downloader; an existing one is passed on as a path, without
        // mounting.
        if (!file.exists()) {
            callback.showStatus("downloading ext file", Toast.LENGTH_SHORT);
            Log.d(LOG_TAG, "obb file not found, attempt to download from play store...");
            startDownloadService(context);
        } else {
            callback.onObbReady(mainFileName);
        }
    }

}
