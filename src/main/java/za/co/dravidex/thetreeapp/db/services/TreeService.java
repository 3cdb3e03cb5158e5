/*
 * Reads tree records from the SQLite database and JSON text from several TreeData readers, and
 * turns joined rows into FullTreeInformation lists and lookup maps. Each list loader builds a
 * select from one of three ColumnMaps, joins name, family, image and MyTree tables, and orders
 * rows with buildOrderClause or buildCommonNameOrderClause. It then passes every cursor row to
 * readTreeByGuid or readTreeById, which keep only the first row per tree and number it from the
 * shared rowSequence counter. Location lookups parse each stored GeoJSON shape and test the point
 * with GeoJSONUtils. The JSON loaders print a parse failure and return null instead of throwing.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.models.Language;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.GeoJSONUtils;
import za.co.dravidex.thetreeapp.utils.TreeData;
import za.co.dravidex.thetreeapp.utils.ZipFileReader;

public class TreeService {
    private static final String TAG = "TreeService";

    private static final String DB_LOG_TAG = "TreeDetailsDB";

    /**
     * Order counter stamped into dbOrderSequence by both row readers; it keeps growing across
     * loads on the same instance, and only getTreeInformation resets it to 0.
     */
    private int rowSequence = 0;

    /**
     * Each sqlName is qualified by a table alias (T, C1, C2, C3, F, I, M), so any query that
     * selects a column must define that alias in its joins.
     */
    public enum ColName {
        TreeGuid("T.TreeGuid"),
        Poisonous("T.Poisonous"), Endangered("T.Endangered"), Name1("C1.CommonName"), Name2("C2.CommonName"), FamName("F.FamName"),
        TreeTextHTML("T.TreeTextHTML"), ScientificName("C3.CommonName"), ImageGuid("I.ImageGuid"),
        MyTreeId("M.id"), ID("T.TreeId"),
        ImageIDS("T.Images"),
        IconImageID("T.IconImageId");

        /**
         * Exact text placed in the select list, so it must stay a valid column expression for
         * every query that selects it.
         */
        String sqlName;
        /**
         * Slot number, 0 to 12 across the 13 constants in declaration order, used to index
         * ColumnMap.columnIndexes.
         */
        int uid;

        ColName(String sqlName) {
            this.sqlName = sqlName;
            // each column gets a slot in every ColumnMap's index table
            this.uid = columnCounter++;
        }
    }

    /**
     * ColumnMap reads this as its array length. Building the map evaluates the ColName arguments
     * first, which runs every enum constructor, so the value is already 13 when the array is
     * sized.
     */
    private static int columnCounter = 0;

    // Maps each ColName to its position in the select list, or -1 when it is not selected
    private static class ColumnMap {
        private final String sqlColumns;
        /**
         * Sized by the total number of ColName constants, so any constant can be looked up, even
         * one this map does not select.
         */
        private final int[] columnIndexes = new int[columnCounter];

        /**
         * Example: GENERAL_COLUMNS maps TreeGuid to 0, Poisonous to 1 and so on up to MyTreeId at
         * 7, while ScientificName, TreeTextHTML, ID, ImageIDS and IconImageID stay -1.
         */
        private ColumnMap(ColName... columns) {
            for (int i = 0; i < columnIndexes.length; i++) {
                columnIndexes[i] = -1;
            }
            StringBuilder queryColumns = new StringBuilder();
            int counter = 0;
            for (ColName col : columns) {
                if (counter > 0) {
                    queryColumns.append(", ");
                }
                queryColumns.append(col.sqlName);
                columnIndexes[col.uid] = counter++;
            }
            sqlColumns = queryColumns.toString();
        }

        /**
         * False when the column is not selected or its integer value is 0 or negative; for
         * example, a stored 1 gives true.
         */
        public boolean readBoolean(Cursor cursor, ColName colName) {
            int index = indexOf(colName);
            return index >= 0 && cursor.getInt(index) > 0;
        }

        /**
         * May return -1; callers that pass this straight to the cursor, such as the row readers
         * with TreeGuid or ID, rely on the map selecting that column.
         */
        public int indexOf(ColName colName) {
            return columnIndexes[colName.uid];
        }

        /**
         * Unselected columns read as 0, which readTreeById and readTreeByGuid store as the MyTree
         * id or icon image id.
         */
        public int readInt(Cursor cursor, ColName colName) {
            int index = indexOf(colName);
            return index < 0 ? 0 : cursor.getInt(index);
        }

        /**
         * Unselected columns read as null, so a tree loaded through GENERAL_COLUMNS has no
         * scientific name or HTML text.
         */
        public String readString(Cursor cursor, ColName colName) {
            int index = indexOf(colName);
            if (index < 0) {
                return null;
            }
            return cursor.getString(index);
        }
    }
    
    private static final ColumnMap GENERAL_COLUMNS = new ColumnMap(ColName.TreeGuid, ColName.Poisonous, ColName.Endangered,
            ColName.Name1, ColName.Name2, ColName.FamName, ColName.ImageGuid, ColName.MyTreeId);

    /**
     * Same as GENERAL_COLUMNS plus TreeTextHTML, used only by getTreeInformation for a single
     * tree's full text.
     */
    private static final ColumnMap TREE_TEXT_COLUMNS = new ColumnMap(ColName.TreeGuid, ColName.Poisonous, ColName.Endangered,
            ColName.Name1, ColName.Name2, ColName.FamName, ColName.TreeTextHTML, ColName.ImageGuid, ColName.MyTreeId);

    /**
     * Columns for loadTreesById, which has no TreeImage join; the list therefore leaves out
     * ImageGuid and takes image ids from TreeDetails.
     */
    private static final ColumnMap ID_COLUMNS = new ColumnMap(ColName.ID, ColName.TreeGuid, ColName.Poisonous, ColName.Endangered,
            ColName.Name1, ColName.Name2, ColName.FamName, ColName.ScientificName,
            ColName.ImageIDS, ColName.IconImageID, ColName.MyTreeId);

    /**
     * Called once per TreeDetails row by forEachShapeFile, while the cursor is still open.
     */
    public interface TreeRowCallback {
        void onTreeRow(String treeGuid, Integer treeId, byte[] shapeFile);
    }

    /**
     * Database used by the list loaders and getSounds; the id, guid and shape lookups instead ask
     * for options (false, false).
     */
    private static SQLiteDatabase getDatabase() {
        return DatabaseConfigurator.getDatabaseWithOptions(false, true);
    }

    /**
     * Returns -1 when no row has that guid; the guid goes in as a bound argument.
     */
    public static int getTreeIdByGuid(String treeGuid) {
        Cursor cursor = DatabaseConfigurator.getDatabaseWithOptions(false, false).
                rawQuery("select TreeId from treedetails where TreeGUID=?", new String[]{String.valueOf(treeGuid)});
        int treeId = -1;
        if (cursor.moveToFirst()) {
            treeId = cursor.getInt(0);
        }
        cursor.close();
        return treeId;
    }

    /**
     * Returns an empty string when no row has that id.
     */
    public static String getTreeGuidById(int treeId)
    {
        String guid = "";
        Cursor cursor = DatabaseConfigurator.getDatabaseWithOptions(false, false).
                rawQuery("select TreeGUID from treedetails where TreeId='" + treeId + "'", null);
        if (cursor.moveToFirst()) {
            guid = cursor.getString(0);
        }
        cursor.close();
        return guid;
    }

    /**
     * Any failure, including a null treeId on unboxing or invalid JSON, is printed and gives null.
     */
    public static JSONObject loadTreeMetaJson(Integer treeId) {
        try {
            String json = TreeData.birdVagrantMaps.readText(treeId.intValue());
            return new JSONObject(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Shape bytes come from the treeShapeTable reader keyed by guid.
     */
    public JSONObject loadTreeDataByGuidJson(String treeGuid) {
        byte[] shapeData = TreeData.treeShapeTable.readBlob(treeGuid);
        // Compared by reference to the shared EMPTY_BYTES array; any other array, even an empty
        // one, goes to the parser, where a JSONException also gives null.
        if (shapeData == ZipFileReader.EMPTY_BYTES) {
            return null; // no data
        }
        try {
            // The bytes are decoded with the platform default charset.
            return new JSONObject(new String(shapeData));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as loadTreeDataByGuidJson, but reads the treeShapeFiles entry keyed by the integer id.
     */
    public JSONObject loadTreeDataJson(Integer treeId) {
        byte[] shapeData = TreeData.treeShapeFiles.readEntry(treeId);
        if (shapeData == ZipFileReader.EMPTY_BYTES) {
            return null; // no data
        }
        try {
            return new JSONObject(new String(shapeData));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a text keyed by the pair (treeId, minages); a null argument or parse failure is
     * printed and yields null.
     */
    public static JSONObject loadTreeLocationJson(Integer treeId, Integer minages) {
        try {
            String json = TreeData.birdVagrantMonthlyMaps.readTextPair(treeId.intValue(), minages.intValue());
            return new JSONObject(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Keyed by the pair (treeId, langId); failures give null.
     */
    public static JSONObject loadTreeSummaryJson(Integer treeId, int langId) {
        try {
            String json = TreeData.birdMonthlyMaps.readTextPair(treeId.intValue(), langId);
            return new JSONObject(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Keyed by the pair (treeId, langId) in birdPointMonthlyMaps; failures give null.
     */
    public static JSONObject loadTreeExtraJson(Integer treeId, int langId) {
        try {
            String json = TreeData.birdPointMonthlyMaps.readTextPair(treeId.intValue(), langId);
            return new JSONObject(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Keyed by treeId alone; failures give null.
     */
    public static JSONObject loadTreeImageJson(Integer treeId) {
        try {
            String json = TreeData.birdMaps.readText(treeId.intValue());
            return new JSONObject(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Null text is returned as null before parsing; other failures are printed and also give null.
     */
    public static JSONObject loadTreeBlobJson(Integer treeId) {
        try {
            String json = TreeData.birdPointMaps.readText(treeId);
            if (json == null) {
                return null;
            }
            return new JSONObject(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty string when no row has that id.
     */
    public static String getSounds(int treeId) {
        Cursor cursor = getDatabase().rawQuery("select sounds from treedetails where treeid = " + treeId, null);
        String sounds = "";
        if (cursor.moveToFirst()) {
            sounds = cursor.getString(0);
        }
        cursor.close();
        return sounds;
    }

    /**
     * Example: group enabled and primary setting 2 give "F.FamName asc,  C2.CommonName asc,
     * I.IconImage desc". The I.IconImage term means only queries that join TreeImage may use this
     * clause; callers append ", I.Description" to break ties between image rows.
     */
    private String buildOrderClause() {
        String commonOrder;
        if (SettingsStore.isCurrentGroupEnabled()) {
            commonOrder = "F.FamName asc,  ";
        } else {
            commonOrder = "";
        }
        switch (SettingsStore.getPrimarySetting()) {
            case 1:
                return commonOrder + "C1.CommonName asc, I.IconImage desc";
            case 2:
                return commonOrder + "C2.CommonName asc, I.IconImage desc";
            default:
                return commonOrder + "T.ScientificName asc, I.IconImage desc";
        }
    }

    private String buildCommonNameOrderClause() {
        String commonOrder;
        if (SettingsStore.isCurrentGroupEnabled()) {
            commonOrder = "F.FamName asc,  ";
        } else {
            commonOrder = "";
        }
        return commonOrder + "C1.CommonName asc";
    }

    /**
     * Example: selected guids [a, b] give " where T.TreeGuid in ('a','b' ) "; an empty list gives
     * "" so no filter is added.
     */
    public static String buildGuidFilter()
    {
        List<String> guids = BaseApp.getContainer().selectedGuids;
        if (guids.isEmpty()) {
            return "";
        }
        int numTrees = guids.size();

        StringBuilder result = new StringBuilder(" where T.TreeGuid in ('");
        result.append(guids.get(0)).append('\'');
        for (int i = 1; i < numTrees; i++) {
            result.append (",'").append(guids.get(i)).append('\'');
        }
        result.append(" ) ");
        return result.toString();
    }

    /**
     * Starts with "and", so it can only follow a query that already has a where clause; a null
     * location string adds nothing.
     */
    private String buildSelectedGuidClause()
    {
        String guids = BaseApp.getContainer().getLocationString();
        return guids == null ? "" : " and T.TreeGuid in (" + guids + ") ";
    }

    /**
     * Fills the state with every tree's guid, since a null park guid removes the park join.
     */
    public void forEachTreeGuid(AppContainer.LocationState locationState) {
        fillTreeGuids(locationState, null);
    }

    /**
     * Visits every TreeDetails row in query order, passing guid, id and the raw shape blob, which
     * may be null.
     */
    public static void forEachShapeFile(TreeRowCallback treeRowCallback) {
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(false, false);
        String sql = "select TreeGuid, treeId, ShapeFile from TreeDetails";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            treeRowCallback.onTreeRow(cursor.getString(0), cursor.getInt(1), cursor.getBlob(2));
        }
        cursor.close();
    }

    /**
     * Appends to treeIds without clearing it; a null parkId collects every tree, otherwise only
     * trees linked to that park in park_trees.
     */
    public void collectTreeIds(ArrayList<Integer> treeIds, Integer parkId) {
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(false, false);
        String sql = "select TreeId from TreeDetails";
        if (parkId != null) {
            sql = "select T.TreeId  from TreeDetails  T  inner join park_trees P on P.TreeId = T.TreeId where ParkId = " + parkId;
        }
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            treeIds.add(cursor.getInt(0));
        }
        cursor.close();
    }

    /**
     * This replaces the state's guid list. Example: rows a and b give guids [a, b],
     * locationString "'a','b'" and count 2. No rows give "" and 0.
     */
    public void fillTreeGuids(AppContainer.LocationState locationState, String parkGuid) {
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(false, false);
        String sql;
        String[] args = null;
        // Without a park guid every tree is listed; with one, only trees joined through
        // park_trees, with the guid bound as an argument.
        if (parkGuid == null) {
            sql = "select TreeGuid from TreeDetails";
        } else {
            sql = "select T.TreeGuid " +
                    " from TreeDetails " +
                    " T  inner join park_trees P on P.TreeGuid = T.TreeGuid where ParkGuid = ? ";
            args = new String[]{parkGuid};
        }
        // The state's own list is cleared and refilled in place, so other holders of that list see
        // the new guids.
        List<String> ids = locationState.guids;
        ids.clear();
        Cursor cursor = database.rawQuery(sql, args);
        boolean first = true;
        StringBuilder buffer = new StringBuilder();
        while (cursor.moveToNext()) {
            if (first) {
                first = false;
            } else {
                buffer.append(",");
            }
            String treeId = cursor.getString(0);
            buffer.append("'").append(treeId).append("'");
            ids.add(treeId);
        }
        cursor.close();
        locationState.locationString = buffer.toString();
        locationState.count = ids.size();
    }

    /**
     * Returns the current time in milliseconds when t is 0 or less, which the loaders use as a
     * start stamp; otherwise returns the time since t, for example 1500 minus 1000 gives 500.
     */
    public static long elapsedSince(long t) {
        long elapsed = System.currentTimeMillis();
        if (t > 0) {
            elapsed -= t;
        }
        return elapsed;
    }

    /**
     * Loads every tree with its names, family, first image and MyTree id, keyed by guid; trees
     * also receives each distinct tree once, in query order.
     */
    @Deprecated
    public HashMap<String, FullTreeInformation> loadAllTrees(ArrayList<FullTreeInformation> trees) {
        HashMap<String, FullTreeInformation> treeDetails = new HashMap<>();
        String sql = "Select " + GENERAL_COLUMNS.sqlColumns +
                " from " +
                "TreeDetails " +
                " T left outer join MyTree M on M.TreeGuid = T.TreeGuid " +
                " left outer join Family F on F.FamGuid = T.FamGuid " +
                " left join CommonNames C1 on C1.TreeId = T.TreeGuid and C1.PrimaryName = 1 and C1.LanguageGuid = '" + SettingsStore.DEVICE_GUIDS[1] +
                "'  left join CommonNames C2 on C2.TreeId = T.TreeGuid and C2.PrimaryName = 1 and C2.LanguageGuid = '" + SettingsStore.DEVICE_GUIDS[2] +
                "'  left join TreeImage I on I.TreeGuid = T.TreeGuid " +
                "order by " + buildOrderClause() + ", I.Description";

        long startType = elapsedSince(0);
        Cursor cursor = getDatabase().rawQuery(sql, null);
        Log.d(DB_LOG_TAG, "exe raw query took " + elapsedSince(startType));

        startType = elapsedSince(0);
        long rowsTime = 0;
        int rows = 0;
        if (cursor.moveToFirst()) {
            do {
                // Adds the time spent in the previous moveToFirst or moveToNext, because startType
                // is reset after each row is read.
                rowsTime += elapsedSince(startType);
                rows ++;
                FullTreeInformation info = readTreeByGuid(cursor, GENERAL_COLUMNS, treeDetails);
                if (info != null) {
                    trees.add(info);
                }
                startType = elapsedSince(0);
            } while (cursor.moveToNext());
        }
        Log.d(DB_LOG_TAG, "Done with cursor, rows " + rows + " cursor move time: " + rowsTime) ;
        cursor.close();
        return treeDetails;
    }

    /**
     * An empty filter loads every tree.
     */
    public HashMap<Integer, FullTreeInformation> loadAllTreesById (ArrayList<FullTreeInformation> trees) {
        return loadTreesById (trees, "");
    }

    /**
     * Only trees linked to the park in park_trees are loaded; the park guid is bound as an
     * argument.
     */
    public HashMap<String, FullTreeInformation> loadParkTrees(String parkGuid, ArrayList<FullTreeInformation> trees) {
        HashMap<String, FullTreeInformation> treeDetails = new HashMap<>();
        String sql = "Select " + GENERAL_COLUMNS.sqlColumns +
                " from " +
                "TreeDetails " +
                " T inner join park_trees P on P.TreeGuid = T.TreeGuid " +
                " left join MyTree M on M.TreeGuid = T.TreeGuid " +
                " left outer join Family F on F.FamGuid = T.FamGuid " +
                " left join CommonNames C1 on C1.TreeId = T.TreeGuid and C1.PrimaryName = 1 and C1.LanguageGuid = '" + SettingsStore.DEVICE_GUIDS[1] +
                "'  left join CommonNames C2 on C2.TreeId = T.TreeGuid and C2.PrimaryName = 1 and C2.LanguageGuid = '" + SettingsStore.DEVICE_GUIDS[2] +
                "'  left join TreeImage I on I.TreeGuid = T.TreeGuid " +
                "where P.ParkGuid = ? " +
                " order by " + buildOrderClause() + ", I.Description";

        Cursor cursor = getDatabase().rawQuery(sql, new String[]{String.valueOf(parkGuid)});
        if (cursor.moveToFirst()) {
            do {
                FullTreeInformation info = readTreeByGuid(cursor, GENERAL_COLUMNS, treeDetails);
                if (info != null) {
                    trees.add(info);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return treeDetails;
    }

    /**
     * The filter text sits between the joins and the order clause, so it supplies both the park
     * join and the where condition.
     */
    public HashMap<Integer, FullTreeInformation> loadParkTreesById (Integer parkId, ArrayList<FullTreeInformation> trees) {
        return loadTreesById (trees, " inner join park_trees P on P.TreeId = T.TreeId where P.ParkId = " + parkId);
    }

    /**
     * Reads the container's location string and passes it to loadTreesByGuids.
     */
    public HashMap<String, FullTreeInformation> loadSelectedTrees(ArrayList<FullTreeInformation> trees) {
        String selectedIds = BaseApp.getContainer().getLocationString();
        return loadTreesByGuids(selectedIds, trees);
    }

    /**
     * The location string is placed inside a TreeId in (...) condition.
     */
    public HashMap<Integer, FullTreeInformation> loadSelectedTreesById(ArrayList<FullTreeInformation> trees) {
        return loadTreesById(trees, " where T.TreeId in (" + BaseApp.getContainer().getLocationString() + ") ");
    }

    /**
     * Returns AppContainer.EMPTY_TREE when no row matches. The counter is reset so the
     * single tree gets sequence 0.
     */
    public FullTreeInformation getTreeInformation (String treeGuid) {
        HashMap<String, FullTreeInformation> treeDetails = new HashMap<>();
        // Resetting here makes the single tree's dbOrderSequence 0, unlike the list loaders, which
        // continue from the last value.
        rowSequence = 0;
        FullTreeInformation info = AppContainer.EMPTY_TREE;
        SQLiteDatabase database = getDatabase();
        String langNum1 = SettingsStore.DEVICE_GUIDS[1];
        String langNum2 = SettingsStore.DEVICE_GUIDS[2];
        String sql = "Select " + TREE_TEXT_COLUMNS.sqlColumns +
                " from " +
                "TreeDetails " +
                " T left outer join Family F on F.FamGuid = T.FamGuid " +
                " left join CommonNames C1 on C1.TreeId = T.TreeGuid and C1.PrimaryName = 1 and C1.LanguageGuid = '" + langNum1 +
                "'  left join CommonNames C2 on C2.TreeId = T.TreeGuid and C2.PrimaryName = 1 and C2.LanguageGuid = '" + langNum2 +
                "'  left join TreeImage I on I.TreeGuid = T.TreeGuid " +
                "left join MyTree M on M.TreeGuid = T.TreeGuid " +
                " where T.TreeGuid = ? " +
                " order by " + buildOrderClause() + ", I.Description";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(treeGuid)});
        // Only the first row is read, so the image kept is the one the order clause puts first for
        // this tree.
        if (cursor.moveToFirst()) {
            info = readTreeByGuid(cursor, TREE_TEXT_COLUMNS, treeDetails);
        }
        cursor.close();
        return info;
    }

    /**
     * Counts selectedIds, not the guid list.
     */
    public int getSelectedCount() {
        return BaseApp.getContainer().selectedIds.size();
    }

    /**
     * Rows are keyed by integer id; filter must be empty or start with joins or a where clause,
     * since it is inserted just before the order by.
     */
    public HashMap<Integer, FullTreeInformation> loadTreesById (ArrayList<FullTreeInformation> trees, String filter) {
        HashMap<Integer, FullTreeInformation> treeDetails = new HashMap<>();
        int nameLang1 = Language.getLanguageId(true);
        int nameLang2 = Language.getLanguageId(false);
        int sciNameLang = AppContainer.scientificLangId;

        // The MyTree join only matches rows with deleted = 0; the C3 join has no primary-name
        // condition, so one tree can yield several rows, and readTreeById keeps the first.
        String sql = "Select " + ID_COLUMNS.sqlColumns +
                " from "+
                "TreeDetails " +
                " T left outer join MyTree M on M.TreeId = T.TreeId and m.deleted = 0 " +
                " left outer join Family F on F.FamId = T.FamId " +
                " left join CommonNames C1 on C1.TreeId = T.TreeId and C1.PrimaryName = 1 and C1.LanguageId = " + nameLang1 +
                " left join CommonNames C2 on C2.TreeId = T.TreeId and C2.PrimaryName = 1 and C2.LanguageId = " + nameLang2 +
                " left join CommonNames C3 on C3.TreeId = T.TreeId and  C3.LanguageId = " + sciNameLang +
                " " + filter +
                " order by " + buildCommonNameOrderClause();

        long rowsTime = 0, startType = elapsedSince(0);
        Cursor cursor = getDatabase().rawQuery(sql, null);
        Log.d(DB_LOG_TAG, "exe raw query took " + elapsedSince(startType));
        int rows = 0;
        startType = elapsedSince(0);
        while (cursor.moveToNext()) {
            rowsTime += elapsedSince(startType);
            rows ++;
            FullTreeInformation info = readTreeById(cursor, ID_COLUMNS, treeDetails);
            if (info != null) {
                trees.add(info);
            }
            startType = elapsedSince(0);
        }
        Log.d(DB_LOG_TAG, "Done with cursor, rows " + rows + " cursor move time: " + rowsTime) ;
        cursor.close();
        return treeDetails;
    }

    /**
     * Returns null for a guid already in the map, which is how the extra rows from image joins are
     * dropped. Example: rows (g1, imgA), (g1, imgB), (g2, none) add g1 with imgA, then g2, with
     * sequences n and n+1.
     */
    private FullTreeInformation readTreeByGuid(Cursor cursor, ColumnMap columnMap, HashMap<String, FullTreeInformation> treeDetails) {
        FullTreeInformation info;
        try {
            String treeGuid = cursor.getString(columnMap.indexOf(ColName.TreeGuid));
            // The first row for a guid wins, so which image and names are kept depends on the
            // query's order clause.
            if (!treeDetails.containsKey(treeGuid)) {
                info = new FullTreeInformation();
                info.setTreeGuid(treeGuid);
                info.setPoisonous(columnMap.readBoolean(cursor, ColName.Poisonous));
                info.setEndangered(columnMap.readBoolean(cursor, ColName.Endangered));
                info.setPrimaryName(columnMap.readString(cursor, ColName.Name1));
                info.setSecondaryName(columnMap.readString(cursor, ColName.Name2));
                info.setFamName(columnMap.readString(cursor, ColName.FamName));
                info.setScientificName(columnMap.readString(cursor, ColName.ScientificName));
                info.setTreeTextHtml(columnMap.readString(cursor, ColName.TreeTextHTML));
                info.setTreeImageGuid(columnMap.readString(cursor, ColName.ImageGuid));
                info.setMyTreeId(columnMap.readInt(cursor, ColName.MyTreeId));
                // Numbered only for new trees, so the sequence counts distinct trees, not rows.
                info.dbOrderSequence = rowSequence++;
                treeDetails.put(info.getTreeGuid(), info);
                return info;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same first-row-wins rule as readTreeByGuid, but keyed by TreeId and also storing icon image
     * id and image ids; a read failure is printed and gives null.
     */
    private FullTreeInformation readTreeById(Cursor cursor, ColumnMap columnMap, HashMap<Integer, FullTreeInformation> treeDetails) {
        FullTreeInformation info;
        try {
            // ID_COLUMNS must select ID, otherwise indexOf returns -1 and the read fails into the
            // catch.
            Integer treeId = cursor.getInt(columnMap.indexOf(ColName.ID));
            if (!treeDetails.containsKey(treeId)) {
                info = new FullTreeInformation();
                info.setTreeId(treeId);
                info.setTreeGuid(columnMap.readString(cursor, ColName.TreeGuid));
                info.setPoisonous(columnMap.readBoolean(cursor, ColName.Poisonous));
                info.setEndangered(columnMap.readBoolean(cursor, ColName.Endangered));
                info.setPrimaryName(columnMap.readString(cursor, ColName.Name1));
                info.setSecondaryName(columnMap.readString(cursor, ColName.Name2));
                info.setFamName(columnMap.readString(cursor, ColName.FamName));
                info.setScientificName(columnMap.readString(cursor, ColName.ScientificName));
                info.setTreeTextHtml(columnMap.readString(cursor, ColName.TreeTextHTML));
                info.setIconImageId(columnMap.readInt(cursor, ColName.IconImageID));
                info.setTreeImageIds(columnMap.readString(cursor, ColName.ImageIDS));
                info.setMyTreeId(columnMap.readInt(cursor, ColName.MyTreeId));
                // MyTreeId is 0 when no undeleted MyTree row joined, so only trees the user holds
                // are logged.
                if (info.getMyTreeId() > 0) {
                    Log.d(DB_LOG_TAG, "Got mytree > 0 for " + treeId);
                }
                info.dbOrderSequence = rowSequence++;
                treeDetails.put(treeId, info);
                return info;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * treeFilter must be non-null and carry its own parentheses, such as "('a','b')", since only
     * "where T.TreeGuid in " is added in front; an empty filter loads every tree.
     */
    public HashMap<String, FullTreeInformation> loadTreesByGuidFilter(String treeFilter, ArrayList<FullTreeInformation> trees) {
        HashMap<String, FullTreeInformation> treeDetails = new HashMap<>();

        SQLiteDatabase database = getDatabase();
        String langNum1 = SettingsStore.DEVICE_GUIDS[1];
        String langNum2 = SettingsStore.DEVICE_GUIDS[2];
        String sql = "select " + GENERAL_COLUMNS.sqlColumns +
                " from TreeDetails T " +
                " left outer join Family F on F.FamGuid = T.FamGuid " +
                " left join MyTree M on M.TreeGuid = T.TreeGuid " +
                " left join CommonNames C1 on C1.TreeId = T.TreeGuid and C1.PrimaryName = 1 and C1.LanguageGuid = '" + langNum1 +
                "'  left join CommonNames C2 on C2.TreeId = T.TreeGuid and C2.PrimaryName = 1 and C2.LanguageGuid = '" + langNum2 +
                "'  left join TreeImage I on I.TreeGuid = T.TreeGuid ";

        // An empty filter leaves out the where clause, so every tree is returned.
        if (treeFilter.length() > 0) {
            sql += "where T.TreeGuid in " + treeFilter;
        }
        sql += " order by " + buildOrderClause() + ", I.Description";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                FullTreeInformation info = readTreeByGuid(cursor, GENERAL_COLUMNS, treeDetails);
                if (info != null) {
                    trees.add(info);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return treeDetails;
    }

    /**
     * A null or empty list returns an empty map and leaves trees untouched. Otherwise guidList
     * must hold quoted values, such as the locationString built by fillTreeGuids.
     */
    public HashMap<String, FullTreeInformation> loadTreesByGuids(String guidList, ArrayList<FullTreeInformation> trees) {
        HashMap<String, FullTreeInformation> treeDetails = new HashMap<>();
        // The list text is placed inside in (...) as given, so each guid must already be quoted.
        if (guidList != null && !guidList.isEmpty()) {
            String sqlTotal = "select " + GENERAL_COLUMNS.sqlColumns +
                    " from " + "TreeDetails" +
                    " T  left join Family F on T.FamGuid = F.FamGuid  left join MyTree M on M.TreeGuid = T.TreeGuid  left join CommonNames C1 on C1.TreeId = T.TreeGuid and C1.PrimaryName = 1 and C1.LanguageGuid = '" +
                    SettingsStore.DEVICE_GUIDS[1] +
                    "'  left join CommonNames C2 on C2.TreeId = T.TreeGuid and C2.PrimaryName = 1 and C2.LanguageGuid = '" +
                    SettingsStore.DEVICE_GUIDS[2] +
                    "'  left join TreeImage I on I.TreeGuid = T.TreeGuid where T.TreeGUID in (" + guidList + ")  order by " +
                    buildOrderClause() + ", I.Description";
            Cursor cursor = getDatabase().rawQuery(sqlTotal, null);
            if (cursor.moveToFirst()) {
                do {
                    FullTreeInformation info = readTreeByGuid(cursor, GENERAL_COLUMNS, treeDetails);
                    if (info != null) {
                        trees.add(info);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return treeDetails;
    }

    /**
     * The inner join keeps only trees with a MyTree row; several MyTree rows for one tree collapse
     * to the first.
     */
    public HashMap<String, FullTreeInformation> loadMyTrees(ArrayList<FullTreeInformation> myTrees) {
        HashMap<String, FullTreeInformation> treeDetails = new HashMap<>();
        String sql = "Select " + GENERAL_COLUMNS.sqlColumns +
                " from " +
                "TreeDetails " +
                " T inner join MyTree M on M.TreeGuid = T.TreeGuid " +
                " left outer join Family F on F.FamGuid = T.FamGuid " +
                " left join CommonNames C1 on C1.TreeId = T.TreeGuid and C1.PrimaryName = 1 and C1.LanguageGuid = '" + SettingsStore.DEVICE_GUIDS[1] +
                "'  left join CommonNames C2 on C2.TreeId = T.TreeGuid and C2.PrimaryName = 1 and C2.LanguageGuid = '" + SettingsStore.DEVICE_GUIDS[2] +
                "'  left join TreeImage I on I.TreeGuid = T.TreeGuid " +
                "order by " + buildOrderClause() + ", I.Description";

        Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                FullTreeInformation info = readTreeByGuid(cursor, GENERAL_COLUMNS, treeDetails);
                if (info != null) {
                    myTrees.add(info);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return treeDetails;
    }

    /**
     * A null location gives an empty string; otherwise every tree's shape is scanned and tested.
     */
    public String findTreeGuidsAt(LatLng latLng) {
        if ( latLng == null) {
            return "";
        }
        SQLiteDatabase database = DatabaseConfigurator.getDatabaseWithOptions(false, false);
        Cursor cursor = database.rawQuery ("select TreeGuid, ShapeFile from TreeDetails", null);
        String result = matchShapesAt (cursor, latLng);
        cursor.close();
        // When nothing matches, the quoted text 'none' is returned, so the result always has the
        // same quoted-list form as a real match.
        return  result.isEmpty () ? "'none'" : result;
    }

    /**
     * The cursor must hold the guid in column 0 and the shape blob in column 1. Example: if the
     * shapes of a and c contain the point, the result is "'a','c'"; a null cursor gives null.
     */
    public String matchShapesAt(Cursor cursor, LatLng selectedLocation) {
        if (cursor == null) {
            return null;
        }
        long dbTimeStart = elapsedSince(0);
        StringBuilder result = new StringBuilder();
        boolean first = true;
        long totalTimeParsing = 0, parseStart;
        if (cursor.moveToFirst()) {
            do {
                // Rows with no shape blob are skipped and never match.
                byte[] shapeData = cursor.getBlob(1);
                if (shapeData != null) {
                    parseStart = elapsedSince(0);
                    if (GeoJSONUtils.isPointInGeoJson(new String (shapeData), selectedLocation)) {
                        if (first) {
                            first = false;
                        } else {
                            result.append(",");
                        }
                        // Each match is wrapped in single quotes and joined with commas, the same
                        // format fillTreeGuids builds.
                        result.append("'").append(cursor.getString(0)).append("'");
                    }
                    totalTimeParsing += elapsedSince(parseStart);
                }
            } while (cursor.moveToNext());
        }
        Log.d(DB_LOG_TAG, "matching all shapefiles to location took " + elapsedSince(dbTimeStart) +
                ", time parsing in code: " + totalTimeParsing);
        GeoJSONUtils.logTimings();
        return result.toString();
    }

    /**
     * Returns null when no row has that guid, the blob is null, or the text is not valid JSON.
     */
    public JSONObject getShapeFileJson(String treeGuid) {
        SQLiteDatabase database = getDatabase();
        String sql = "select ShapeFile from " +
                "TreeDetails where " +
                "TreeGuid = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(treeGuid)});
        JSONObject result = null;
        if (cursor.moveToFirst()) {
            byte[] bytes = cursor.getBlob(0);
            if (bytes != null) {
                try {
                    result = new JSONObject(new String(bytes));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        return result;
    }
}
