/*
 * Static methods that create, read, update and delete rows in the SQLite photo table, each taking
 * its database handle from DatabaseConfigurator with flags that differ between writes and plain
 * queries. checkCreateTable builds the table, then appends the deleted and LastEditedDate columns,
 * so the positions read by readPhoto depend on that order. A photo's edit date moves through its
 * remoteUrl field: readPhoto fills it, getLastEditedDate falls back to the current time, and
 * markDeleted, insertPhoto and updatePhoto write it back. Rows are removed outright by deletePhoto
 * and deletePhotosExcept, or flagged with deleted = 1 by markDeleted, markPhotosDeletedExcept and
 * markMissingAsDeleted.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.dravidex.thetreeapp.comms.SightingServerSyncer;
import za.co.dravidex.thetreeapp.db.models.Photo;

public class PhotoService {
    private static final String TAG = "PhotoService";
    public static final String ID_COLUMN = "id";
    public static final String GUID_COLUMN = "guid";
    public static final String SIGHTING_ID_COLUMN = "sighting_id";
    public static final String FILENAME_COLUMN = "filename";
    public static final String SIZE_COLUMN = "size";

    /**
     * Only photos not yet flagged uploaded whose file is gone from disk are handled; clearing
     * remoteUrl makes markDeleted stamp the current time, and markDeleted sets uploaded, so a
     * second pass skips the same photo.
     */
    public static void markMissingAsDeleted(List<Photo> photos) {
        for (Photo photo : photos) {
            if (!photo.uploaded) {
                File f = new File(photo.filePath);
                if (!f.exists()) {
                    photo.remoteUrl = null;
                    markDeleted(photo);
                }
            }
        }
    }

    /**
     * Removes the row whose id equals photo.id and returns how many rows went, 0 when none
     * matched.
     */
    public static int deletePhoto(Photo photo) {
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(true, true);
        int count = database.delete("photo", ID_COLUMN + " = " + photo.id, null);
        return count;
    }

    /**
     * Builds a clause such as "id NOT in (3,7,9)" from the ids and removes every other row,
     * returning the count removed.
     */
    public static int deletePhotosExcept(ArrayList<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        sb.append(ID_COLUMN).append(" NOT in (");
        // f stays true only for the first id, so a comma is written before each later id and never
        // before the first.
        boolean f = true;
        for (Integer id : ids) {
            if (f) {
                f = false;
            } else {
                sb.append(',');
            }
            sb.append(id);
        }
        sb.append(')');
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(true, true);
        int count = database.delete("photo", sb.toString(), null);
        return count;
    }

    /**
     * Collects every row with this sighting_id in cursor order; the list is empty, not null, when
     * nothing matches.
     */
    public static List<Photo> getPhotosForSighting(int id) {
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(false, true);
        String query = String.format("Select * from photo where %s = %d;", SIGHTING_ID_COLUMN, id);
        Cursor cursor = database.rawQuery(query, null);
        List<Photo> photos = new ArrayList<Photo>(cursor.getCount());
        while (cursor.moveToNext()) {
            Photo photo = readPhoto(cursor);
            photos.add(photo);
        }
        cursor.close();
        return photos;
    }

    /**
     * The filename is passed as a bound argument; returns the first matching row, or null when
     * there is none.
     */
    public static Photo getPhotoByFilename(String filename) {
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(false, true);
        String query = String.format("Select * from photo where %s = ?;", FILENAME_COLUMN);
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(filename)});
        Photo photo = null;
        if (cursor.moveToFirst()) {
            photo = readPhoto(cursor);
        }
        cursor.close();
        return photo;
    }

    /**
     * remoteUrl holds the stored LastEditedDate string. When it is null, this returns the current
     * time in SightingServerSyncer.dateTimeFormat without storing it on the photo.
     */
    public static String getLastEditedDate(Photo photo) {
        String lastEditedDate = photo.remoteUrl;
        if (lastEditedDate == null) {
            lastEditedDate = SightingServerSyncer.dateTimeFormat.format(new Date());
        }
        return lastEditedDate;
    }

    /**
     * Safe to call on every open: the table is only created when absent, addColumn swallows the
     * error for a column that already exists, and the closing update only touches rows whose
     * LastEditedDate is still null, with any SQL failure just logged.
     */
    static void checkCreateTable(SQLiteDatabase database) {
        Log.d(TAG, "photo: checkCreateTable");
        String createTableSQL = String.format(
                "CREATE TABLE IF NOT EXISTS Photo (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER, %s TEXT," +
                "%s INTEGER)",
                ID_COLUMN, GUID_COLUMN, SIGHTING_ID_COLUMN, FILENAME_COLUMN, SIZE_COLUMN);
        database.execSQL(createTableSQL);

        // On a fresh table this order puts deleted at position 5 and LastEditedDate at 6, the
        // indexes readPhoto relies on.
        addColumn(database, "Photo", "deleted BOOLEAN");
        addColumn(database,     "Photo",     "LastEditedDate TEXT");

        try {
            database.execSQL("update Photo set LastEditedDate = " + SightingServerSyncer.dateTimeFormat.format(new Date()) + "  where LastEditedDate is null");
        } catch (SQLException e) {
            Log.d(TAG, "photo: cannot add lastEdit:" + e);
        }
    }

    /**
     * The column text carries its type, as in "deleted BOOLEAN"; an SQLException, such as for a
     * column already present, is logged instead of thrown.
     */
    public static void addColumn(SQLiteDatabase database, String table, String column) {
        try {
            String addColumnSQL = "alter table " + table + " add column " + column;
            database.execSQL(addColumnSQL);
        } catch (SQLException e) {
            Log.d(TAG, "probably already exist, cant add:" + e + " table " + table + " col " + column);
        }
    }

    static void upgrade(SQLiteDatabase db) {
    }

    /**
     * Reads by position in the order id, guid, sighting_id, filename, size, deleted,
     * LastEditedDate; deleted counts as true for any stored value above 0.
     */
    private static Photo readPhoto(Cursor cursor) {
        int id = cursor.getInt(0);
        String guid = cursor.getString(1);
        int sightingId = cursor.getInt(2);
        String filename = cursor.getString(3);
        long fileSize = cursor.getLong(4);
        boolean deleted = (cursor.getInt(5) > 0 );
        Photo photo = new Photo(id, guid, filename, fileSize, sightingId, deleted);
        Log.d(TAG,  "reading photo from db:" + photo);
        // The constructor takes no date, so column 6 is set on the photo afterwards.
        photo.remoteUrl = cursor.getString(6);
        return photo;
    }

    public static void logAllPhotos() {
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(false, true);
        String query = "Select * from photo ";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            Photo photo = readPhoto(cursor);
            Log.d(TAG, "photo:" + photo);
        }
        cursor.close();
    }

    /**
     * Sets uploaded so markMissingAsDeleted passes over this photo later, then writes deleted = 1
     * and a LastEditedDate that keeps an existing remoteUrl or else uses the current time; returns
     * the number of rows updated.
     */
    public static int markDeleted(Photo photo) {
        photo.uploaded = true;
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(true, true);
        ContentValues values = new ContentValues();
        values.put("deleted", 1);

        photo.remoteUrl = getLastEditedDate(photo); //at least update photo
        values.put("LastEditedDate", photo.remoteUrl);
        return database.update("photo", values, ID_COLUMN + " = " + photo.id, null);
    }

    /**
     * Builds the same NOT in clause as deletePhotosExcept but only sets deleted = 1, leaving
     * LastEditedDate as it was.
     */
    public static int markPhotosDeletedExcept(ArrayList<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        sb.append(ID_COLUMN).append(" NOT in (");
        boolean f = true;
        for (Integer id : ids) {
            if (f) {
                f = false;
            } else {
                sb.append(',');
            }
            sb.append(id);
        }
        sb.append(')');
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(true, true);
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return database.update("photo", values, sb.toString(), null);
    }

    /**
     * deleted is not written here; the row id from insert is narrowed to int, is -1 when the
     * insert fails, and is returned without being stored on photo.
     */
    public static int insertPhoto(Photo photo) {
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(true, true);
        ContentValues values = new ContentValues();
        values.put(GUID_COLUMN, photo.guid);
        values.put(SIGHTING_ID_COLUMN, photo.sightingId);
        values.put(FILENAME_COLUMN, photo.filePath);
        values.put(SIZE_COLUMN, photo.fileSize);
        values.put("LastEditedDate", getLastEditedDate(photo));
        int photoId = (int) database.insert("photo", null, values);
        return photoId;
    }

    /**
     * Rewrites every column except id and deleted on the row matching photo.id; the count of
     * updated rows is not returned.
     */
    public static void updatePhoto(Photo photo) {
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(true, true);
        ContentValues values = new ContentValues();
        values.put("guid", photo.guid);
        values.put("sighting_id", photo.sightingId);
        values.put("filename", photo.filePath);
        values.put("size", photo.fileSize);
        values.put("LastEditedDate", getLastEditedDate(photo));
        database.update("photo", values, "id = " + photo.id, null);
    }
}
