/*
 * Serves tiles for the offline overlay by reading PNG entries from the tiles zip through
 * ZipFileReader, keyed by zoom level and tile coordinates. Any tile that cannot be read is
 * reported as absent.
 */
package za.co.dravidex.thetreeapp.offlinemaps;

import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.util.zip.ZipFile;

import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ZipFileReader;

public class OfflineTileProvider implements TileProvider
{
	// we look for a folder called "tiles" in the zip

	// instance fields
	private ZipFile zipFile;

	// static fields
	private static final String LOG_TAG = "CustomTileUrlProvider";
	static final int TILE_SIZE = 256;

	// constructor
	public OfflineTileProvider()
	{
		AppContainer container = BaseApp.getContainer();
		zipFile = container.tilesZip;
	}

	@Override
	public Tile getTile(int x, int y, int zoom)
	{
		try
		{
			Log.d(LOG_TAG, "getTileUrl() ... zoom = " + zoom + ", x =" + x + ", y = " + y);

			// Each coordinate is split into a quotient and a remainder of 1024 to form nested
			// folders. For example, zoom 12, x 2050 and y 1030 give tiles/12/2/2/1/6.png.
			String tilePath = "tiles" + File.separator + zoom + File.separator + (x / 1024) + File.separator + (x % 1024)
					+ File.separator + (y / 1024) + File.separator + (y % 1024) + ".png";
			Log.d(LOG_TAG, "getting tile from zip: " + tilePath);

			byte[] tileData = ZipFileReader.readEntryBytes(tilePath);

			Tile tile = new Tile(TILE_SIZE, TILE_SIZE, tileData);
			return tile;
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "CANNOT FIND MAP TILE: " + e);
			e.printStackTrace();
		}
		// Reached on any failure, such as a missing entry; NO_TILE tells the map there is no tile
		// at this coordinate.
		return TileProvider.NO_TILE;
	}
}
