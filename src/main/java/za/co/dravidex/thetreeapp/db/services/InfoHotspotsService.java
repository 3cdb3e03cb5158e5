/*
 * Looks up the content of one info hotspot by its GUID in the shared database.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import za.co.dravidex.thetreeapp.db.models.InfoHotspots;

public class InfoHotspotsService {
	/**
	 * Returns null when no row matches; otherwise the first row's InfoContent, with the GUID taken
	 * from the argument.
	 */
	public InfoHotspots getInfoHotspots(String guid) {
		InfoHotspots ih = null;

		SQLiteDatabase db = DatabaseConfigurator.getDatabase();

		Cursor cursor = db.rawQuery("Select InfoContent  from InfoHotspots where GUID = ?", new String[] { String.valueOf(guid) });

		if (cursor.moveToFirst()) {
			ih = new InfoHotspots();
			ih.setGUID(guid);
			ih.setInfoContent(cursor.getString(0));
		}

		cursor.close();

		return ih;
	}
}
