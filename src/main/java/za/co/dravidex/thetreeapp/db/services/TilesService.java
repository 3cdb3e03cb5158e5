/*
 * Reads map tiles from the tiles table. It lists every tile's key and grid position, and returns
 * the image bytes of one tile, found either by key or by zoom, row and column.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import za.co.dravidex.thetreeapp.db.models.ImageFile;

public class TilesService {

	/**
	 * Returns null, not an empty array, when the table is empty. Otherwise it returns one
	 * ImageFile per row, with the fields id, treeId, level and index holding tilekey, zoom, row
	 * and col.
	 */
	public ImageFile[] getTileKeys() {
		SQLiteDatabase db = DatabaseConfigurator.getDatabase();
		ImageFile[] tiles = null;

		Cursor cursor = db.rawQuery("select tilekey, zoom, row, col from tiles ", null);

		if (cursor.moveToFirst()) {
			int cnt = cursor.getCount();
			tiles = new ImageFile[cnt];
			for (int i =0; i < cnt; i++) {
				tiles[i] = new ImageFile();
				tiles[i].id = cursor.getLong(0);
				tiles[i].treeId = cursor.getInt(1);
				tiles[i].level = cursor.getInt(2);
				tiles[i].index = cursor.getInt(3);
				// Advancing after each read keeps the cursor in step with i. The final move past
				// the last row only makes moveToNext return false.
				cursor.moveToNext();
			}
		}

		cursor.close();
		return tiles;
	}

	/**
	 * Returns the image blob of the tile with this key, or null when none matches.
	 */
	public byte[] getTileImageByKey(long key) {
		SQLiteDatabase db = DatabaseConfigurator.getDatabase();
		byte[] bytes = null;

		Cursor cursor = db.rawQuery("select image from tiles where tilekey = " + key , null);

		if (cursor.moveToFirst()) {
			bytes = cursor.getBlob(0);
		}

		cursor.close();

		return bytes;
	}

	/**
	 * Returns the image blob of the first tile at this zoom, row and column, or null when none
	 * matches.
	 */
	public byte[] getTileImageByPosition(int zoom, int row, int col) {
		SQLiteDatabase db = DatabaseConfigurator.getDatabase();
		byte[] bytes = null;

		String sql = "select image from tiles where "
					+ "zoom = " + zoom + " and "
					+ "row = " + row + " and "
					+ "col = " + col;

		Cursor cursor = db.rawQuery(sql , null);

		if (cursor.moveToFirst()) {
			bytes = cursor.getBlob(0);
		}

		cursor.close();

		return bytes;
	}
}
