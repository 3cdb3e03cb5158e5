/*
 * Reads entries from the zip held by the app container as tilesZip. When the container holds no
 * zip, it opens the main expansion (OBB) file and stores it there. readEntryBytes returns an
 * entry's bytes whole, or EMPTY_BYTES when the entry is missing, the zip cannot be had or reading
 * fails. hasEntry only checks a zip that is already held and never opens one.
 */
package za.co.dravidex.thetreeapp.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileReader {
    private static final String LOG_TAG = "ZipFileReader";

    public static byte[] readEntryBytes(String key) {
        ZipFile zipFile = BaseApp.getContainer().tilesZip;
        if (zipFile == null) {
            Log.w(LOG_TAG, "what happended to our expansion file? seemingly 0...");
            zipFile = openExpansionFile();
            if (zipFile == null) {
                return EMPTY_BYTES;
            }
        }
        ZipEntry entry = zipFile.getEntry(key);
        if (entry == null) {
            Log.w(LOG_TAG, "file in zip not found..." + key);
            return EMPTY_BYTES;
        }
        int size = (int) entry.getSize();
        // The buffer is sized from the entry's declared size and filled in place.
        byte[] bytes = new byte[size];
        try {
            InputStream inputStream = zipFile.getInputStream(entry);
            try {
            int offset = 0;
            int read;
            do {
                // A read may return fewer bytes than asked, so the loop continues from the current
                // offset. For example, size 10000 read as 8192 and then 1808 ends after two
                // passes.
                read = inputStream.read(bytes, offset, size - offset);
                Log.d(LOG_TAG, "Size=" + size + "  read" + read);
                offset += read;
            }
            while (offset < size && read >= 0);
            } finally {
                inputStream.close();
            }
            Log.d(LOG_TAG, "Done reading " + key);
        }
        catch (IOException e) {
            e.printStackTrace();
            bytes = EMPTY_BYTES;
            Log.e(LOG_TAG, "exception reading resource:" + e);
        }
        // Each failure returns EMPTY_BYTES, which has length 1, so comparing with == is what tells
        // it apart from a one-byte entry.
        return bytes;
    }

    public static final byte[] EMPTY_BYTES = new byte[1];

    public static boolean hasEntry(String key) {
        ZipFile zipFile = BaseApp.getContainer().tilesZip;
        if (zipFile == null) {
            return false;
        }
        boolean result = zipFile.getEntry(key) != null;
        return result;
    }

    private static ZipFile openExpansionFile() {
        ZipFile zipFile;
        try {
            String obbFilePath = ExpansionFileHandler.getMainObbFilePath();
            File f = new File(obbFilePath);
            zipFile = new ZipFile(f, ZipFile.OPEN_READ);
            // Stored in the container so later reads and hasEntry reuse the opened file.
            BaseApp.getContainer().tilesZip = zipFile;
        }
        catch (IOException e) {
            e.printStackTrace();
            // Opening failure ends the process with status 1, so the following return is never
            // reached.
            System.exit(1);
            return null;
        }
        return zipFile;
    }
}
