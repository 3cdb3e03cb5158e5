/*
 * Lists the languages stored in the Languages table, sorted by their description.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import za.co.dravidex.thetreeapp.db.models.Language;

public class LanguagesService {

	private final String serviceName = "LanguagesService";

	public static ArrayList<Language> getLanguages() {
		ArrayList<Language> languages = new ArrayList<Language>();

		SQLiteDatabase db = DatabaseConfigurator.getDatabase();

		// "order by 2" sorts on the second selected column, LanguageDescription. Primary is quoted
		// because PRIMARY is an SQL keyword.
		Cursor cursor = db.rawQuery("select LanguageID, LanguageDescription, \"Primary\" from Languages order by 2", null);

		while (cursor.moveToNext()) {
			Language lang = new Language();
			lang.id = cursor.getInt(0);
			lang.name = cursor.getString(1);
			// Any stored value above zero counts as primary.
			lang.primary = cursor.getInt(2) > 0;
			languages.add(lang);
		}

		cursor.close();
		return languages;
	}
}
