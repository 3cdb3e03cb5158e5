package za.co.dravidex.thetreeapp.utils;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import za.co.dravidex.thetreeapp.containers.AppConfig;
import za.co.dravidex.thetreeapp.listeners.VoidCallback;

/**
 * Extracts tiles.zip from the app assets into external storage under TILES_PATH, then notifies the
 * listener.
 */
public class TileUnzipTask extends AsyncTask<Void, Void, Void> {
    private VoidCallback listener;

    @Override
    public Void doInBackground(Void... myParams) {
        AssetManager assetManager = BaseApp.getInstance().getAssets();

        InputStream in;
        OutputStream out;

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConfig.TILES_PATH;

        File dir = new File(path);

        // mkdir creates only the last level, so its parent must already exist.
        if (!dir.exists())
            dir.mkdir();

        try {
            in = assetManager.open("tiles.zip");

            ZipInputStream zis = new ZipInputStream(
                    new BufferedInputStream(in));
            ZipEntry ze;

            byte[] buffer = new byte[1024];

            int count;

            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();

                // entries that already exist are skipped
                if (new File(path + filename).exists()) {
                    continue;
                }

                // Directory entries are created along with their parents. File entries are opened
                // straight away, so their folder must already exist, for example from an earlier
                // directory entry.
                if (ze.isDirectory()) {
                    File fmd = new File(path + filename);
                    fmd.mkdirs();
                    continue;
                }

                // Written under a temporary name, so a file cut short is not taken as done later.
                File part = new File(path + filename + ".part");
                out = new FileOutputStream(part);

                // Reads the current entry to its end, 1 KB at a time.
                while ((count = zis.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }

                out.close();
                part.renameTo(new File(path + filename));
                zis.closeEntry();
            }

            zis.close();
        } catch (IOException e) {
            // Any IOException ends extraction and keeps the files written so far. A partial file
            // keeps its temporary name and is extracted again on a later run, and the listener
            // still fires.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // A cancelled task never calls the listener.
        if (!isCancelled()) {
            if (listener != null) {
                listener.onTrigger();
            }
        }
    }

    public void setListener(VoidCallback listener) {
        this.listener = listener;
    }

}
