/*
 * Reads the park list from the Parks table into TreeInfo holders, sorted by province and then by
 * description. It also passes arbitrary SQL through to the same database. The two readers differ
 * only in the key they store: the numeric ParkID or the ParkGUID.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import za.co.dravidex.thetreeapp.db.models.TreeInfo;

public class ParkService {
	public static List<TreeInfo> getParks() {
		List<TreeInfo> pks = new ArrayList<TreeInfo>();

		Cursor cursor = DatabaseConfigurator.getDatabase().rawQuery("Select ParkID, ParkDescription, Province from Parks order by Province asc, ParkDescription asc", null);

		if (cursor.moveToFirst()) {
			do {
				TreeInfo pk = new TreeInfo();
				// TreeInfo fields are reused for park data: count holds the ParkID, name holds the
				// description and species holds the province.
				pk.setCount(cursor.getInt(0));
				pk.setName(cursor.getString(1));
				pk.setSpecies(cursor.getString(2));
				pks.add(pk);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return pks;
	}

	/**
	 * Runs the statement through execSQL and returns no result.
	 */
	public void execSql(String sql){
		SQLiteDatabase db = DatabaseConfigurator.getDatabase();
		db.execSQL(sql);
	}
	
	public List<TreeInfo> getParksByGuid() {
		List<TreeInfo> pks = new ArrayList<TreeInfo>();

		Cursor cursor = DatabaseConfigurator.getDatabase().rawQuery("Select ParkGUID, ParkDescription, Province from Parks order by Province asc, ParkDescription asc", null);

		if (cursor.moveToFirst()) {
			do {
				TreeInfo pk = new TreeInfo();
				// The GUID goes into code here, where getParks puts the numeric id into count.
				pk.setCode(cursor.getString(0));
				pk.setName(cursor.getString(1));
				pk.setSpecies(cursor.getString(2));
				pks.add(pk);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return pks;
	}
}
