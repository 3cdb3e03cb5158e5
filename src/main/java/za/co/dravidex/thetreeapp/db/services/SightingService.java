/*
 * Keeps the user's tree sightings in the MyTree table. It creates and extends the table, reads
 * rows into Sighting objects, inserts and updates them, and soft-deletes them by setting the
 * deleted flag. Every read goes through cursorToSighting, and every write builds the same set of
 * columns. The Sighting's remarks field carries the LastEditedDate text, formatted with
 * SightingServerSyncer.dateTimeFormat. The queries here filter and write on columns that
 * setupDatabase adds.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import za.co.dravidex.thetreeapp.comms.SightingServerSyncer;
import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.db.models.Sighting;

public class SightingService {
	private static final String LOG_TAG = "MyTreesService";

	/**
	 * These MyTree column names are shared by the create statement, the ContentValues writes and
	 * cursorToSighting. A rename therefore takes effect everywhere at once.
	 */
	public static final String idColumn = "id";
	public static final String treeGuidColumn = "TreeGuid";
	public static final String noteColumn = "Note";
	public static final String seenDateTimeColumn = "SeenDateTime";
	public static final String locationColumn = "Location";
	public static final String tripIdColumn = "tripId";
	public static final String guidColumn = "guid";
	public static final String deletedColumn = "deleted";
	public static final String lastEditedDateColumn = "LastEditedDate";
	public static final String treeIdColumn = "TreeId";
	
	/**
	 * The last-edited text for time 0 in the sync format. setupDatabase assigns it to sightings
	 * that have no valid tree id.
	 */
	private static final String epochDateString = SightingServerSyncer.dateTimeFormat.format(new Date(0));


	/**
	 * Reports whether a non-deleted sighting of treeId exists on a trip with the given name. It
	 * joins MyTree to Trip on tripId and checks only whether a first row exists.
	 */
	public static boolean existsForTreeAndTrip(int treeId, String tripName) {
		boolean exists = false;
		
		SQLiteDatabase db = getDatabase(false);

		Cursor cursor = db.rawQuery("Select *  from MyTree td inner join Trip tp on (td.tripId = tp.id)  where TreeId = '" + treeId + "' and deleted != 1 and tp.Name = ?", new String[] { String.valueOf(tripName) });
		exists = cursor.moveToNext();
		cursor.close();
		
		return exists;
	}


	// add to this as the structure changes
	public static void setupDatabase(SQLiteDatabase db) {
		// in case it doesnt exist
		db.execSQL("CREATE TABLE IF NOT EXISTS MyTree ("
			+ idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ treeGuidColumn + " TEXT, "
			+ noteColumn + " TEXT, "
			+ seenDateTimeColumn + " TEXT, "
			+ locationColumn + " TEXT, "
			+ tripIdColumn + " INTEGER,"
			+ guidColumn + " TEXT"
			+ ")"
			);

		// add columns in case they are missing
		PhotoService.addColumn(db, "MyTree", tripIdColumn +  " INTEGER");
		// The CREATE statement above lacks the deleted, LastEditedDate and TreeId columns. They
		// exist only through these addColumn calls, and the deleted filters in the queries depend
		// on them.
		PhotoService.addColumn(db, "MyTree", guidColumn +  " TEXT");
		PhotoService.addColumn(db, "MyTree", deletedColumn +  " BOOLEAN");
		PhotoService.addColumn(db, "MyTree", lastEditedDateColumn + " TEXT");
		PhotoService.addColumn(db, "MyTree", treeIdColumn +  " INTEGER");
		
		// In SQL, a null deleted value makes "deleted != 1" evaluate to null, so such rows would
		// be hidden from every filtered query. Setting them to 0 keeps them visible. An
		// SQLException here is ignored.
		try {
			// update all deleted to False from null
			db.execSQL("update MyTree set deleted = 0  where deleted is null");
		} catch (SQLException ex) {}
		// Counts fixes, not rows: a sighting missing both a GUID and a tree id adds 2, and a
		// date-format fix adds nothing.
		int numFixed = 0; 
		
		// add GUIDs and fix edit dates for any sightings
		for (Sighting si : getSightings(SightingService.idColumn)) {
			// getSightings skips soft-deleted rows, so only visible sightings are repaired. A GUID
			// shorter than 10 characters counts as missing. The new GUID is written at once
			// because updateSighting does not write the guid column.
			String guid = si.getGuid();
			boolean needsUpdate = false;
			if (guid == null || guid.length() < 10) {
				si.setGuid(UUID.randomUUID().toString());
				ContentValues guidValues = new ContentValues();
				guidValues.put(guidColumn, si.getGuid());
				db.update("MyTree", guidValues, idColumn + " = ?", new String[]{String.valueOf(si.getSightingId())});
				numFixed++;
				needsUpdate = true;
			}
			// A sighting without a tree id is always rewritten. If its tree id is also zero or
			// less, its last-edited text is first set to the epoch string.
			if (!si.hasTreeId()) {
				numFixed++;
				if (si.getTreeId() <= 0) {
					// mark with the epoch date
					si.remarks = epochDateString;
				}
				needsUpdate = true;
			}
			
			// if this is not a datetime sighting
			//  change the text format 
			String modifyDate = si.remarks;
			// Last-edited text that is null or not exactly 14 characters long is replaced with the
			// seen date in the sync format. For example, an 8-character date-only value fails this
			// check.
			if (modifyDate == null || modifyDate.length() != 14) {
				Date realDate = si.getDate();
				Log.d(LOG_TAG, "Updating date, old was: " + modifyDate);
				si.remarks = SightingServerSyncer.dateTimeFormat.format(realDate);
				needsUpdate = true;
			}
			// remarks is non-null by now, so the touchEditedDate call inside updateSighting keeps
			// the value set above.
			if (needsUpdate)
				updateSighting(si);
		}
		Log.d(LOG_TAG, "fixed data in mytree num records: " + numFixed);
	}



	/**
	 * Sets dirty, which updateSighting stores as deleted = 1, and stamps the edit time as now. The
	 * row keeps its data but is hidden from the filtered queries.
	 */
	public static void deleteSighting(Sighting sighting) {
		// soft delete
		touchEditedDate(sighting, false);
		sighting.dirty = true;
		updateSighting(sighting);
	}


	/**
	 * Returns non-deleted sightings sorted in descending order by the given column. The order
	 * argument is placed into the SQL text as-is, so it must be a column name such as idColumn.
	 */
	public static List<Sighting> getSightings(String order){
		List<Sighting> sits = new ArrayList<Sighting>();

		SQLiteDatabase db = DatabaseConfigurator.getDatabaseWithOptions(false, true);

		Cursor cursor = db.rawQuery("Select *  from MyTree where deleted != 1  order by " + order + " desc", null);

		if (cursor.moveToFirst()) {
			do {
				sits.add(cursorToSighting(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return sits;
	}

	/**
	 * Same as getSightings, but soft-deleted rows are included.
	 */
	public static List<Sighting> getAllSightings(String order){
		List<Sighting> sits = new ArrayList<Sighting>();

		SQLiteDatabase db = DatabaseConfigurator.getDatabaseWithOptions(false, true);

		Cursor cursor = db.rawQuery("Select *  from MyTree  order by " + order + " desc", null);

		if (cursor.moveToFirst()) {
			do {
				sits.add(cursorToSighting(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return sits;
	}

	/**
	 * Wraps getDatabaseWithOptions with the second option fixed to true, the same value the direct
	 * calls in this class pass.
	 */
	private static SQLiteDatabase getDatabase(boolean writable){
		return DatabaseConfigurator.getDatabaseWithOptions(writable, true);

	}

	/**
	 * Writes a new row, stores the generated row id on the sighting and returns it; a null
	 * sighting returns 0. ensureGuid runs before the guid column is filled. The edit time is
	 * stamped only when remarks is still null.
	 */
	public static int insertSighting(Sighting sighting){
		if (sighting != null){
			SQLiteDatabase db = getDatabase(true);

			ContentValues values = new ContentValues();
			values.put(treeGuidColumn, sighting.getTreeCode());
			values.put(treeIdColumn, sighting.getTreeId());
			values.put(noteColumn, sighting.getDescription());
			values.put(seenDateTimeColumn, sighting.getFormattedDate());
			values.put(locationColumn, sighting.getLocationString());
			sighting.ensureGuid();
			values.put(guidColumn, sighting.getGuid());
			values.put(tripIdColumn, sighting.getTripId());
			values.put(deletedColumn, sighting.dirty? 1 : 0);

			touchEditedDate(sighting, true);
			values.put(lastEditedDateColumn, sighting.remarks);
	
			// SQLite matches table names without regard to case, so Mytree is the MyTree table.
			// insert returns -1 on failure, and that value is stored as the sighting id.
			long rowId = db.insert("Mytree", null, values);

			sighting.setSightingId((int)rowId);
			
			Log.d(LOG_TAG, "inserted new sighting:" +sighting);
			
			return sighting.getSightingId();
		}
		return 0;
	}

	/**
	 * Maps one row by column name, so it works with "Select *" in any column order. A null tripId
	 * becomes -1, and any deleted value above zero sets dirty.
	 */
	private static Sighting cursorToSighting(Cursor cursor) {
		Sighting sighting = new Sighting();
		sighting.setSightingId(cursor.getInt(cursor.getColumnIndex(idColumn)));
		sighting.setTreeCode(cursor.getString(cursor.getColumnIndex(treeGuidColumn)));
		sighting.setTreeId(cursor.getInt(cursor.getColumnIndex(treeIdColumn))); 
		sighting.setDescription(cursor.getString(cursor.getColumnIndex(noteColumn)));
		sighting.setDateFromText(cursor.getString(cursor.getColumnIndex(seenDateTimeColumn)));
		sighting.setLocationString(cursor.getString(cursor.getColumnIndex(locationColumn)));
		int tripIdCol = cursor.getColumnIndex(tripIdColumn);
		sighting.setTripId(cursor.isNull(tripIdCol)? -1 : cursor.getInt(tripIdCol));
		sighting.setGuid(cursor.getString(cursor.getColumnIndex(guidColumn)));
		sighting.dirty = cursor.getInt(cursor.getColumnIndex(deletedColumn)) > 0;
		sighting.remarks = cursor.getString(cursor.getColumnIndex(lastEditedDateColumn));
		return sighting;
	}

	/**
	 * Sets remarks to the current time in the sync format. With onlyIfMissing true, an existing
	 * value is kept; insert and update rely on this to preserve an edit date set earlier.
	 */
	public static void touchEditedDate(Sighting sighting, boolean onlyIfMissing) {
		if (onlyIfMissing && sighting.remarks != null) return;
		sighting.remarks = SightingServerSyncer.dateTimeFormat.format(new Date());
	}
	
	// sets the edited date of all sightings of a trip to now
	public static void touchSightingsForTrip(int tripId) {
		// Soft-deleted rows are included, and each row is rewritten through updateSighting, which
		// opens its own writable database and keeps the deleted flag as it was read.
		SQLiteDatabase db = DatabaseConfigurator.getDatabaseWithOptions(false, true);
		
		Cursor cursor = db.rawQuery("Select *  from MyTree  where " + tripIdColumn + " =  " + tripId, null);
		
		if (cursor.moveToFirst()) {
			do {
				Sighting sighting = cursorToSighting(cursor);
				touchEditedDate(sighting, false);
				updateSighting(sighting);
			} while (cursor.moveToNext());
		}

		cursor.close();
	}
	

	/**
	 * Rewrites every column except id and guid in the row whose id matches; a null sighting does
	 * nothing. The edit time is stamped only when remarks is null, so a caller that wants a fresh
	 * time calls touchEditedDate with false first, as deleteSighting does.
	 */
	public static void updateSighting(Sighting sighting) {
		if (sighting != null){
			SQLiteDatabase db = getDatabase(true);

			ContentValues values = new ContentValues();
			values.put(treeGuidColumn, sighting.getTreeCode());
			values.put(treeIdColumn, sighting.getTreeId());
			values.put(noteColumn, sighting.getDescription());
			values.put(seenDateTimeColumn, sighting.getFormattedDate());
			values.put(locationColumn, sighting.getLocationString());
			values.put(tripIdColumn, sighting.getTripId());
			values.put(deletedColumn, sighting.dirty? 1 : 0);
			touchEditedDate(sighting, true);
			values.put(lastEditedDateColumn, sighting.remarks);

			db.update("Mytree", values, idColumn + " = " + sighting.getSightingId(), null);
		}
	}

	/**
	 * Returns the non-deleted sighting with this id, or null.
	 */
	public Sighting getSighting(int id){
		Sighting sighting = null;

		SQLiteDatabase db = getDatabase(false);

		Cursor cursor = db.rawQuery("Select *  from MyTree where id = '" + id + "' and deleted !=1", null);

		if (cursor.moveToFirst()) {
			sighting = cursorToSighting(cursor);
		}

		cursor.close();

		return sighting;
	}

	public List<Sighting> getSightingsForTree(int treeId) {
		List<Sighting> sits = new ArrayList<Sighting>();

		SQLiteDatabase db = getDatabase(false);

		// Setting 1 orders by trip and setting 2 by note. Any other value keeps the newest seen
		// date first. SQLite column names ignore case, so TripId matches tripId.
		String orderString = " order by SeenDateTime desc";
		int sightingOrder = SettingsStore.getSightingOrder();
		switch (sightingOrder) {
		case (1):
			orderString = " order by TripId";
			break;
		case (2):
			orderString = " order by Note";
			break;
		}

		Cursor cursor = db.rawQuery("Select *  from MyTree  where TreeId = '" + treeId + "' and deleted != 1 " + orderString, null);

		while (cursor.moveToNext()) {
			Sighting sighting = cursorToSighting(cursor);
			sits.add(sighting);
		}

		cursor.close();

		return sits;
	}
	
	
	/**
	 * Returns the distinct TreeGuid values whose note contains the term anywhere, each mapped to
	 * 1. For example, "oak" becomes LIKE '%oak%'. A null or empty term returns an empty map
	 * without a query, and soft-deleted rows are included.
	 */
	public HashMap<String, Integer> searchTreeGuidsByNote(String noteTerm) {
		HashMap<String, Integer> ret = new HashMap<String, Integer>();
		if (noteTerm == null || noteTerm.isEmpty()) return ret;

		String selectQuery = "select distinct(TreeGuid) from MyTree where Note like ?";

		SQLiteDatabase db = getDatabase(false);
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + noteTerm + "%" });

		if (cursor.moveToFirst()) {
			do {
				ret.put(cursor.getString(0), 1);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return ret;
	}


}
