/*
 * Central constants for the app: timeouts, font asset paths, broadcast action and extra names,
 * shared-preference keys, database names and versions, cache sizes and map defaults. The static
 * helpers convert bitmaps to and from Base64 text. They also read the map's bounds, center and
 * zoom from app resources, falling back to the defaults declared here when a resource can't be
 * read or parsed. SettingsStore reads and writes its preferences under the keys declared here.
 */
package za.co.dravidex.thetreeapp.containers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.ByteArrayOutputStream;

import za.co.BotanicalTreePro.R;

public class AppConfig {
    /**
     * All durations are in milliseconds: 120000 is two minutes and 6000 is six seconds.
     */
    public static final long LONG_TIMEOUT_MS = 120000;
    public static final long SHORT_TIMEOUT_MS = 6000;
    public static final long ONE_SECOND_MS = 1000;

    public static final String MEDIUM_FONT_PATH = "fonts/AlegreyaSans-Medium.otf";
    public static final String MEDIUM_ITALIC_FONT_PATH = "fonts/AlegreyaSans-MediumItalic.otf";

    public static final String STRUCTURE_TREE_CHANGED_ACTION = "structure_tree_changed";
    public static final String TREE_CHANGED_ACTION = "tree_changed";
    public static final String GLOSSARY_ITEM_OPEN_ACTION = "glossary item open";
    public static final String REFRESH_TREES_ACTION = "refreshmytrees";

    public static final String GLOSSARY_ID_EXTRA = "glossary_id";

    // Settings
    public static final String SIGHTING_ORDER_SETTING_KEY = "setting_sighting_order";
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public static final String FAMILY_SETTINGS_PREF = "family_settings";
    public static final String FONT_SETTINGS_PREF  = "font_settings";
    public static final String SETTINGS_PREF_FILE= "Settings";
    public static final String PRIMARY_SETTINGS_KEY= "primary_settings";
    public static final String SECONDARY_SETTINGS_KEY= "secondary_settings";
    public static final String GROUP_BY_INDEX_KEY = "group_by_index";
    public static final String TRIP_ID_KEY = "trip_id";
    public static final String DB_VERSION_KEY = "db.version";

    // DB Names and State
    public static final String DATA_DB_NAME = "data.db";
    public static final String APP_DB_NAME = "thetreeapp.db";

    public static final String DYNAMIC_DB_NAME = "dynamic.db";
    public static final int DYNAMIC_DB_VERSION = 1;

    public static final String MAP_TILES_DB_NAME = "map_tiles.db";
    public static final String TILES_ZIP_NAME = "tiles.zip";
    public static final int TILES_VERSION = 1;

    /**
     * 1024*1024 gives 1,048,576 bytes for each cache.
     */
    public static final int MAP_CACHE_BYTES = 1024*1024;
    public static final int ICON_CACHE_BYTES = 1024*1024;

    /**
     * Saved preferences are looked up by this exact text, so changing it would lose any flag
     * already stored under it.
     */
    public static final String UPGRADE_READY_KEY = "uprade_ready";

    // Map Params
    public static final float DEFAULT_ZOOM_LEVEL = 5.2f;
    public static final float FALLBACK_ZOOM_LEVEL= 4.5f;


    public static final String TITLE_EXTRA = "title";
    public static final String LOAD_TREE_DATA_ACTION = "loadtreedata";

    public static final float SCROLL_THRESHOLD = 200;
    /**
     * These paths are not final, so any code can reassign them at runtime.
     */
    public static String ICONS_PATH = "/thetreeapp/icons";
    public static String TILES_PATH = "/thetreeapp/tiles/";
    public static final long ONE_MINUTE_MS = 60000;

    /**
     * Latitude -29, longitude 25; getMapCenter returns this when it can't build a center from
     * resources.
     */
    public static final LatLng DEFAULT_CENTER = new LatLng(-29.0,25);
    /**
     * Spans the south-west corner (-36, 15) to the north-east corner (-20, 34); getMapBounds
     * returns this when it can't build bounds from resources.
     */
    public static final LatLngBounds DEFAULT_BOUNDS = new LatLngBounds(new LatLng(-36,15),
            new LatLng(-20,34));


    /**
     * The flags mean the input must have no padding and no line breaks. Returns null if decoding
     * throws, if memory runs out, or if BitmapFactory can't decode the bytes.
     */
    public static Bitmap decodeBase64Bitmap(String encodedImage, Context context) {
        Bitmap decodedByte=null;
        try
        {
            byte[] decodedString = Base64.decode(encodedImage, Base64.NO_PADDING | Base64.NO_WRAP);
            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {
            Log.e("decode", "out of Memory Decoding Base64");

        }
        return decodedByte;
    }

    public static String encodeBitmapToBase64(Bitmap bitmap, Context context){
        // A null bitmap gives null; otherwise the bitmap is compressed to JPEG at quality 100 and
        // those bytes are Base64-encoded.
        if (bitmap != null){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            String encodedData = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            Log.e("LOOK", encodedData);
            return encodedData;
        } else{
            return null;
        }
    }


    /**
     * Builds the bounds from four integer resources, so only whole degrees are possible. Any
     * exception, such as a missing resource or a south value above north, which LatLngBounds
     * rejects, returns DEFAULT_BOUNDS.
     */
    public static LatLngBounds getMapBounds(Context c) {
        try {
            Resources r = c.getResources();
            LatLngBounds bounds = new LatLngBounds(
                    new LatLng(r.getInteger(R.integer.map_south),
                            r.getInteger(R.integer.map_west)),
                    new LatLng(r.getInteger(R.integer.map_north),
                            r.getInteger(R.integer.map_east))
            );
            return bounds;
        } catch (Exception e){
            return DEFAULT_BOUNDS;
        }
    }

    /**
     * Latitude and longitude come from integer resources, so the center is limited to whole
     * degrees.
     */
    public static LatLng getMapCenter(Context c) {
        try {
            Resources r = c.getResources();
            LatLng center = new LatLng(
                            r.getInteger(R.integer.map_center_lat),
                            r.getInteger(R.integer.map_center_lng));
            return center;
        } catch (Exception e){
            return DEFAULT_CENTER;
        }
    }

    /**
     * The zoom is stored as a string resource and parsed as a float, so fractional levels such as
     * 5.2 work; a missing or non-numeric value returns DEFAULT_ZOOM_LEVEL.
     */
    public static float getMapZoom(Context c) {
        try {
            Resources r = c.getResources();
            String zoom = r.getString(R.string.map_zoom);
            return Float.parseFloat(zoom);
        } catch (Exception e){
            return DEFAULT_ZOOM_LEVEL;
        }
    }

}
