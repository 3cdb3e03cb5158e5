/*
 * Reads and writes Trip rows in SQLite, keeping a static id-keyed map of trips that insertTrip and
 * updateTrip set to null after each write. loadTrips rebuilds the map from a full table scan.
 * getTripById and getTripByGuid always query the table. upgradeTripSchema creates the table, adds
 * the guid and LastEditedDate columns, then fills in missing GUIDs and edit dates through
 * updateTrip.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;
import java.util.TreeMap;
import java.util.UUID;

import za.co.dravidex.thetreeapp.comms.SightingServerSyncer;
import za.co.dravidex.thetreeapp.db.models.Trip;

public class TripService {
    private static final String TAG = "TripService";
    /**
     * Null means the map must be rebuilt from the table before it is used.
     */
    static TreeMap<Integer, Trip> tripCache;

    /**
     * Returns the new row id and stores it in trip.id. SQLiteDatabase.insert gives -1 when the
     * insert fails.
     */
    public static int insertTrip(Trip trip) {
        tripCache = null;

        SQLiteDatabase db = DatabaseConfigurator.getDatabaseWithOptions(true, true);
        // Defaults are set before the fields are copied, so the row stores the filled values.
        trip.initialiseDefaults();

        ContentValues values = new ContentValues();
        values.put("name", trip.name);
        values.put("Note", trip.label);
        values.put("Date", trip.startDate);
        values.put("guid", trip.guid);
        values.put("LastEditedDate", trip.lastEdited);
        return trip.id = (int) db.insert("Trip", null, values);
    }


    static void upgradeTripSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Trip (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, Note Text, Date TEXT,guid TEXT);");

        // The CREATE statement has no LastEditedDate column, so tables made by it, and older
        // tables, get their missing columns here.
        PhotoService.addColumn(db, "Trip", "guid TEXT");
        PhotoService.addColumn(db, "Trip", "LastEditedDate TEXT");

        // getAllTrips fills tripCache, which the loop reads. updateTrip sets the field to null
        // during the loop, but the loop keeps iterating the map it already holds.
        getAllTrips();
        int count = 0;
        for (Trip trip : tripCache.values()) {
            String guid = trip.guid;
            boolean update = false;
            // A GUID that is null or under 10 characters is replaced with a random UUID.
            if (guid == null || guid.length() < 10) {
                update = true;
                trip.guid = UUID.randomUUID().toString();
            }
            String old = trip.lastEdited;
            // A lastEdited of any length other than 14 is rebuilt from the trip's startDate, using
            // SightingServerSyncer's parser and dateTimeFormat.
            if (old == null || old.length() != 14) {
                update = true;
                Date parsed = SightingServerSyncer.parseDate(trip.startDate);
                Log.d(TAG, "Updating date, old was: " + old);
                trip.lastEdited = SightingServerSyncer.dateTimeFormat.format(parsed);
            }

            if (update) {
                updateTrip(trip);
                count++;
            }
        }
        Log.d(TAG, "Updated trip with guid or date num records: " + count);
    }

    public static TreeMap<Integer, Trip> getAllTrips() {
        return loadTrips(true);
    }

    public static TreeMap<Integer, Trip> loadTrips(boolean returnCache) {
        // The cache is returned only when returnCache is false and a cache exists. With true, as
        // getAllTrips passes, the table is always read again.
        if (!returnCache && tripCache != null) return tripCache;

        // The new map is put in tripCache before it is filled, and the same map is returned.
        TreeMap<Integer, Trip> trips = tripCache = new TreeMap<>();

        SQLiteDatabase db = DatabaseConfigurator.getDatabaseWithOptions(false, true);
        Cursor cursor = db.rawQuery("Select * from trip", null);
        while (cursor.moveToNext()) {
            Trip trip = new Trip(cursor);
            trips.put(trip.id, trip);
        }
        cursor.close();

        return trips;
    }

    public static Trip getTripById(int id) {
        SQLiteDatabase db = DatabaseConfigurator.getDatabaseWithOptions(false, true);
        Cursor cursor = db.rawQuery("Select * from trip where id = " + id + ";", null);
        Trip trip = cursor.moveToFirst() ? new Trip(cursor) : null;
        cursor.close();
        return trip;
    }

    public static Trip getTripByGuid(String guid) {
        SQLiteDatabase db = DatabaseConfigurator.getDatabaseWithOptions(false, true);
        // The GUID is bound as an argument. String.valueOf turns a null GUID into the string
        // "null".
        Cursor cursor = db.rawQuery("Select * from trip where guid = ?;", new String[]{String.valueOf(guid)});
        Trip trip = cursor.moveToFirst() ? new Trip(cursor) : null;
        cursor.close();
        return trip;
    }

    public static void updateTrip(Trip trip) {
        // A null trip is ignored. If no row has trip.id, the update changes nothing.
        if (trip != null) {
            tripCache = null;
            SQLiteDatabase db = DatabaseConfigurator.getDatabaseWithOptions(true, true);
            trip.initialiseDefaults();
            ContentValues values = new ContentValues();
            values.put("name", trip.name);
            values.put("Note", trip.label);
            values.put("Date", trip.startDate);
            values.put("guid", trip.guid);
            values.put("LastEditedDate", trip.lastEdited);
            db.update("Trip", values, "id = " + trip.id, null);
        }
    }
}
