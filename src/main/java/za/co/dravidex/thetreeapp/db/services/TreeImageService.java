/*
 * Reads tree pictures from the TreeImage table, where each row carries a TreeGuid and an
 * ImageGuid, and writes icon copies to external storage. cacheIconImages takes each distinct
 * ImageGuid, decodes the first image by Description and saves it as a JPEG named after the GUID in
 * the AppConfig.ICONS_PATH folder, skipping files that already exist. The other methods return
 * image bytes or GUIDs for one tree or one image, picking the first row by Description when a
 * single row is wanted; loadCachedImages reads through TreeData.treeImageTable rather than SQL.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import za.co.dravidex.thetreeapp.containers.AppConfig;
import za.co.dravidex.thetreeapp.db.models.TreeImage;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.TreeData;

public class TreeImageService {

    private static final String TAG = "TreeImageService";



    /**
     * Only prints a greeting; it reads and writes no data.
     */
    public static void sayHello(String[] args) {
        System.out.println("hallo ");
    }

    /**
     * An existing icon file is never rewritten, so a changed image only reaches disk once its file
     * is gone; images that fail to load or decode are logged and skipped without stopping the
     * loop.
     */
    public void cacheIconImages() {
        SQLiteDatabase db = DatabaseConfigurator.getDatabase();

        String[] imageGuids = null;
        String distinctSQL = "select distinct(ImageGuid) from TreeImage";
        Cursor cursor = db.rawQuery(distinctSQL, null);
        if (cursor.moveToFirst()) {
            // The array is sized by getCount and filled by stepping the cursor once per slot; it
            // stays null when the table has no rows, and then no icons are written.
            imageGuids = new String[cursor.getCount()];
            for (int i = 0; i < imageGuids.length; i++) {
                imageGuids[i] = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        cursor.close();

        File externalFolder = Environment.getExternalStorageDirectory();
        File sdIconsFolder = new File(externalFolder.getAbsolutePath() + AppConfig.ICONS_PATH);
        if (!sdIconsFolder.exists()) {
            sdIconsFolder.mkdirs();
        }

        if (imageGuids != null) {
            Resources resources = BaseApp.getInstance().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Converts 100 dp to pixels for this display, for example 300 at density 3.0, and logs
            // the result.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);

            Log.d(TAG, "making icon images size = "  + size);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the decoded bitmap at the image's own pixel size instead of
            // scaling it for screen density.
            options.inScaled = false;
            options.inPreferQualityOverSpeed = true;
            for (String guid : imageGuids) {

                File imgFile = new File(sdIconsFolder, guid + ".JPG");
                if (!imgFile.exists()) {
                    byte[] treeImage = null;
                    // Sorting by Description ascending with limit 1 picks a single row when
                    // several share the GUID.
                    String getByGuid = "select TreeImage from TreeImage where ImageGuid = ? order by Description asc limit 1";
                    Cursor imageCursor = null;
                    try {
                        imageCursor = db.rawQuery(getByGuid, new String[]{String.valueOf(guid)});
                        if (imageCursor.moveToFirst()) {
                            treeImage = imageCursor.getBlob(0);
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, "getImageByGUID getByGuid = " + guid);
                    } finally {
                        if (imageCursor != null) {
                            imageCursor.close();
                        }
                    }

                    if (treeImage != null) {
                        // decodeByteArray returns null for bytes it cannot decode, which the else
                        // branch logs.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(treeImage, 0, treeImage.length,options);
                        if (bitmap != null) {
                            // try-with-resources closes the stream even if compress throws; the
                            // JPEG is written at quality 40.
                            try (FileOutputStream out = new FileOutputStream(imgFile)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                                out.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d(TAG, "CopyImagesToCard() ... image cannot be decoded imageGuid = " + guid);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the same distinct query as cacheIconImages and returns null, not an empty array, when
     * the table is empty.
     */
    public String[] getDistinctImageGuids() {
        SQLiteDatabase db = DatabaseConfigurator.getDatabase();

        String[] imageGuids = null;
        String distinctSQL = "select distinct(ImageGuid) from TreeImage";
        Cursor cursor = db.rawQuery(distinctSQL, null);
        if (cursor.moveToFirst()) {
            imageGuids = new String[cursor.getCount()];
            for (int i = 0; i < imageGuids.length; i++) {
                imageGuids[i] = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return imageGuids;
    }


    /**
     * SQL leaves out any image larger than 1,048,576 bytes and orders the rest by IconImage
     * descending, then Description; a row that fails to read is printed and skipped, and the
     * result is an empty list when nothing matches.
     */
    public List<TreeImage> getTreeImages(String treeGuid) {
        List<TreeImage> treeImages = new ArrayList<TreeImage>();
        final String _imageGuid = "ImageGuid";
        final String _image = "TreeImage";
        SQLiteDatabase db = DatabaseConfigurator.getDatabase();
        Cursor cursor = db.rawQuery("Select "+_imageGuid+", " + _image + " from TreeImage  where TreeGuid = ?  and Length("+_image +") <= 1048576 order by IconImage desc, description asc", new String[]{String.valueOf(treeGuid)});
        boolean notEmpty = cursor.moveToFirst();
        if (notEmpty) {
            while (true) {
                try {
                    TreeImage t = new TreeImage();
                    t.setImageGuid(cursor.getString(0));
                    t.setTreeImage(cursor.getBlob(1));
                    treeImages.add(t);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The loop ends once moveToNext finds no further row.
                boolean isLast = !cursor.moveToNext();
                if (isLast) {
                    break;
                }
            }
        }
        cursor.close();
        return treeImages;
    }

    /**
     * Each blob gets a fixed placeholder ImageGuid, so callers cannot use these GUIDs to look
     * images up.
     */
    public List<TreeImage> loadCachedImages(String treeGuid) {
        Vector<byte[]> images = TreeData.treeImageTable.readAllBlobs(treeGuid);
        List<TreeImage> treeImages = new ArrayList<TreeImage>();
        for (byte[] imgbytes : images) {
            TreeImage t = new TreeImage();
            t.setImageGuid("not needed");
            t.setTreeImage(imgbytes);
            treeImages.add(t);
        }
        return treeImages;
    }

    /**
     * Returns the first blob by Description for this ImageGuid, or null when no row exists or the
     * query throws; the cursor is closed in both cases.
     */
    public byte[] getImageByGuid(String guid) {
        String getByGuid = "select TreeImage from TreeImage where ImageGuid = ? order by Description asc limit 1";
        SQLiteDatabase db = DatabaseConfigurator.getDatabase();
        Cursor imageCursor = null;
        byte[] treeImage = null;
        try {
            imageCursor = db.rawQuery(getByGuid, new String[]{String.valueOf(guid)});
            if (imageCursor.moveToFirst()) {
                treeImage = imageCursor.getBlob(0);
            }
        } catch (Exception ex) {
            Log.d(TAG, "getImageByGUID getByGuid = " + guid);
        }

        if (imageCursor != null) {
            imageCursor.close();
        }
        return treeImage;
    }

    /**
     * Takes the tree's first image by Description with no size limit, unlike getTreeImages; null
     * when the tree has no images.
     */
    public byte[] getFirstImageForTree(String treeGuid) {
        byte[] treeImage = null;
        String _treeImage = "TreeImage";
        String getByTreeGuid = "select " + _treeImage + " from " + "TreeImage" + " where TreeGuid = ? order by Description asc limit 1";
        SQLiteDatabase db = DatabaseConfigurator.getDatabase();
        Cursor imageCursor = db.rawQuery(getByTreeGuid, new String[]{String.valueOf(treeGuid)});
        {
            if (imageCursor.moveToFirst()) {
                treeImage = imageCursor.getBlob(0);
            }
            imageCursor.close();
        }
        return treeImage;
    }

    /**
     * Uses the same row choice as getFirstImageForTree, so it returns the ImageGuid of that same
     * image, or null.
     */
    public String getImageGuidForTree(String treeGuid) {
        String imageGuid = null;
        String imageGuidForTreeByGuid = "select ImageGUID from TreeImage where TreeGuid = ? order by Description asc limit 1";
        SQLiteDatabase db = DatabaseConfigurator.getDatabase();
        Cursor imageCursor = db.rawQuery(imageGuidForTreeByGuid, new String[]{String.valueOf(treeGuid)});
        {
            if (imageCursor.moveToFirst()) {
                imageGuid = imageCursor.getString(0);
            }
            imageCursor.close();
        }
        return imageGuid;
    }
}
