/*
 * Locates a tile image on external storage by combining a tree id, tile level and tile index into
 * a PNG file name under a shared base directory.
 */
package za.co.dravidex.thetreeapp.db.models;

import android.os.Environment;

import za.co.dravidex.thetreeapp.containers.AppConfig;

public class ImageFile {

    /**
     * Computed once when the class loads, from the external storage root plus
     * AppConfig.TILES_PATH.
     */
    public static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
        + AppConfig.TILES_PATH;

    public long id;

    public int treeId; // Tree's ID

    public int level; // Level of the tile

    public int index; // Index of the tile


    public ImageFile() {
    }

    /**
     * e.g. treeId 5, level 2, index 3 gives baseDir + "5_2_3.png"; nothing is inserted between
     * baseDir and the name.
     */
    public String getPath() {
        return baseDir
                + treeId + "_" + level + "_" + index + ".png";
    }

    public ImageFile(int id, int treeId, int level, int index) {
        this.treeId = treeId;
        this.id = id;
        this.level = level;
        this.index = index;
    }


}
