/*
 * Reads glossary entries from the shared database returned by DatabaseConfigurator. It can fetch
 * the text of one entry by its id or every entry sorted by title. Each cursor is closed before the
 * method returns.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import za.co.dravidex.thetreeapp.db.models.Glossary;

public class GlossaryService {
	/**
	 * Returns the GlossaryText of the first matching row, or an empty string when no row has that
	 * glossid.
	 */
	public static String getGlossaryText(String glossId) {
		String glosstext = "";


		Cursor cursor = DatabaseConfigurator.getDatabase().rawQuery(
			"select GlossaryText from glossary where glossid = ?", new String[] { String.valueOf(glossId) }
		);

		if (cursor.moveToFirst()) {
			glosstext = cursor.getString(0);
		}

		cursor.close();

		return glosstext;
	}


	/**
	 * Builds one Glossary per row in title order, copying the five columns by position. An empty
	 * table gives an empty list.
	 */
	public List<Glossary> getGlossaries() {
		List<Glossary> gls = new ArrayList<Glossary>();

		SQLiteDatabase db = DatabaseConfigurator.getDatabase();

		Cursor cursor = db.rawQuery("Select GlossId, GlossaryTitle, GlossaryText, StructureID, InfoHotspotID  from Glossary order by GlossaryTitle asc", null);

		if (cursor.moveToFirst()) {
			do {
				Glossary gl = new Glossary();
				gl.setGlossID(cursor.getString(0));
				gl.setGlossaryTitle(cursor.getString(1));
				gl.setGlossaryText(cursor.getString(2));
				gl.setStructureID(cursor.getString(3));
				gl.setInfoHotspotID(cursor.getString(4));
				gls.add(gl);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return gls;
	}
}
