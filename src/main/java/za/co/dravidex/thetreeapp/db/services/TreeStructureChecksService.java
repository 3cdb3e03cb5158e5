/*
 * Builds and queries the TreeStructureChecks table, and turns the structure tree's current
 * selections into lists of matching GUIDs or ids. rebuildChecksDatabase works over JDBC on a
 * database file: it expands each treedetails row's '|'-separated check list into one table row per
 * check. The other methods use DatabaseConfigurator's database and the score cards held by the
 * app's AppContainer. getFilteredGuids/getFilteredIds clear and fill the container's structure
 * card, add weight for selected groups, take its next destinations, then pass them to
 * getLinkageGuids/getLinkageIds. Those two feed a second shared card under the static LOCK and
 * collect its destinations.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureTree;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.GeoJSONUtils;
import za.co.dravidex.thetreeapp.utils.ManyManyLinkage;

public class TreeStructureChecksService {

    private static final String LOG_TAG = "TreeStructureChecksSer";

    /**
     * Holds the connection opened by the latest rebuildChecksDatabase call. The same connection is
     * also returned to the caller.
     */
    private static Connection connection;

    /**
     * getLinkageGuids and getLinkageIds both write to score cards taken from the shared
     * AppContainer, so they hold this lock while adding sources and collecting destinations.
     */
    static final Object LOCK = new Object();

    /**
     * Each StructureID is read as an int. The TreeSet drops duplicates and keeps the ids in
     * ascending order.
     */
    public static TreeSet<Integer> getStructureIdSet() {
        TreeSet<Integer> ret = new TreeSet<Integer>();
        Cursor cursor = DatabaseConfigurator.getDatabase().rawQuery("select distinct(StructureID) from TreeStructureChecks", null);
        while (cursor.moveToNext()) {
            ret.add(cursor.getInt(0));
        }
        cursor.close();
        return ret;
    }

    /**
     * Desktop entry point that rebuilds the checks table in a fixed local file through the SQLite
     * JDBC driver, outside Android.
     */
    public static void main(String[] args) throws Exception {
        File dbFile = new File("c:/tmp/data.db");
        rebuildChecksDatabase(dbFile);
    }

    /**
     * Paired with elapsedSince to time the two phases that getLinkageGuids and getLinkageIds log.
     */
    static long nowMillis() {
        return System.currentTimeMillis();
    }


    /**
     * Loads the SQLite JDBC driver by name, so the driver must be on the classpath or this throws
     * ClassNotFoundException. For example, a treedetails row with treeId 7 and "3|12|40" gives
     * three rows: ("null", "null", 7, 3, 10.0), then 12, then 40.
     */
    public static Connection rebuildChecksDatabase(File dbFile) throws Exception {
        Class.forName("org.sqlite.JDBC");

        connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile);

        Statement statement = connection.createStatement();
        statement.executeUpdate("CREATE TABLE IF NOT EXISTS TreeStructureChecks (" +
                "TreeGUID String , StructureGUID String , TreeID INTEGER , " +
                "StructureID INTEGER,FuzzyPercentage float )");

        // Runs while auto-commit is still on, so the delete is committed by itself before the
        // inserts begin.
        connection.createStatement().executeUpdate("delete from TreeStructureChecks");

        // With auto-commit off, every insert below belongs to one transaction that is committed
        // once at the end.
        connection.setAutoCommit(false);
        Statement innerStatment = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        PreparedStatement insertStmt = connection.prepareStatement("insert into treestructurechecks values(?,?, ?, ?, ?)");
        // JDBC keeps parameter values until they are changed, so columns 1, 2 and 5 are bound once
        // and reused for every row. The GUID columns get the four-letter string "null", not SQL
        // NULL.
        insertStmt.setString(1, "null");
        insertStmt.setString(2, "null");
        insertStmt.setFloat(5, 10);

        innerStatment.execute("select treeId, structurechecksid from treedetails");

        ResultSet resultSet = innerStatment.getResultSet();
        while (resultSet.next()) {
            String tree = resultSet.getString(1);
            String structureChecks = resultSet.getString(2);
            // A tree with no check list adds no rows.
            if (structureChecks == null) {
                continue;
            }
            // The pipe is escaped because split takes a regex, where '|' means alternation.
            // Trailing empty pieces are dropped, but an inner empty piece, as in "3||4", is
            // inserted as an empty StructureID.
            String[] structs = structureChecks.split("\\|");

            // The tree id stays bound for every check inserted in the loop below.
            insertStmt.setString(3, tree);

            GeoJSONUtils.log("inserting %d checks for tree %s", structs.length, tree);

            for (String str : structs) {
                insertStmt.setString(4, str);
                insertStmt.executeUpdate();
            }
        }

        // The one commit for all inserts. The caller gets the connection still open and must close
        // it.
        connection.commit();
        return connection;
    }

    static long elapsedSince(long start) {
        return System.currentTimeMillis() - start;
    }


    /**
     * Adds one score into filterScoreCard for each checked binary node, and one for each range
     * filter node, using a scratch card from newScoreCard. A checked node sets its linkageSource
     * links to 1 and is added with weight 2 if it is a category attribute, otherwise 1.
     */
    public void applyTreeChecks(final ManyManyLinkage<String, String>.ScoreCard filterScoreCard) {
        ManyManyLinkage<String, String>.ScoreCard tmpScore = filterScoreCard.newScoreCard();
        StructureTree tree = BaseApp.getContainer().getStructureTree();
        for (StructureNode node : tree.getCurrentlyCheckedBinaryNodes()) {
            tmpScore.setLinkValues(node.linkageSource, (char) 1);
            tmpScore.addTo(filterScoreCard, node.categoryAttribute ? 2 : 1);
        }

        for (StructureNode rangeNode : tree.getFilterNodes(true)) {
            // && binds tighter than ||, so each condition reads as (MAX and limit >= value) or
            // (MIN and limit <= value). With searchValue 5, a MAX 8 child and a MIN 4 child get 1,
            // while a MAX 3 child and a MIN 6 child get 0.
            int searchValue = rangeNode.sizeLimit;

            //only the ones that eval to true for min or max should have a 1. others should default to 0.

            // for all children, set those that are MAX and >= searchValue or MIN and <= searchValue
            for (StructureNode child : rangeNode.children) {

                if (child.limitType == StructureNode.LimitType.MAX &&
                        child.sizeLimit >= searchValue ||
                        (child.limitType == StructureNode.LimitType.MIN &&
                                child.sizeLimit <= searchValue)) {

                    tmpScore.setSourceValue(child.GUID, (char) 1);
                }
            }

            // for all children, clear those that are MAX and < searchValue or MIN and > searchValue
            for (StructureNode child : rangeNode.children) {

                if (child.limitType == StructureNode.LimitType.MAX &&
                        child.sizeLimit < searchValue ||
                        (child.limitType == StructureNode.LimitType.MIN &&
                                child.sizeLimit > searchValue)) {

                    tmpScore.setSourceValue(child.GUID, (char) 0);
                }
            }

            // Each range node adds to the card once, after all its children are set.
            tmpScore.addUnitTo(filterScoreCard);
        }
    }




    /**
     * Like getStructureIdSet, but it reads StructureGUID, and the GUIDs stay strings in query order. An empty table
     * gives an empty list.
     */
    public ArrayList<String> getStructureGuids() {
        ArrayList<String> ret = new ArrayList<>();
        Cursor cursor = DatabaseConfigurator.getDatabase().rawQuery("select distinct(StructureGUID) from TreeStructureChecks", null);
        if (cursor.moveToFirst()) {
            do {
                ret.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return ret;
    }

    /**
     * Returns null for any input.
     */
    public List<String> filterStructures(List<StructureNode> nodes, List<String> filter) {
        return null;
    }



    public List<String> getLinkageGuids(List<String> filterList, boolean awaitUI34) {
        // Uses the container's GUID card, not the structure card filled by getFilteredGuids.
        ManyManyLinkage<String, String>.ScoreCard filterScoreCardLocal = BaseApp.getContainer().getGuidScoreCard();
        synchronized (LOCK) {
            int trees = 0;
            long t3 = nowMillis();
            for (String structGuid : filterList) {
                // trees counts only the GUIDs that addSource accepts. The others are only logged.
                if (filterScoreCardLocal.addSource(structGuid, 1)) {
                    trees++;
                } else {
                    Log.d(LOG_TAG, "no internal tree entry found for >" + structGuid);
                }
            }

            long t1 = elapsedSince(t3);


            t3 = nowMillis();
            // The value passed is trees, or trees + 1 when awaitUI34 is false. With 3 accepted
            // GUIDs that is 3, or 4 on the call from getFilteredGuids.
            List<String> nextSet = filterScoreCardLocal.collectDests(1, awaitUI34 ? trees : (trees + 1), true, null);
            if (awaitUI34) {
                // Filter-node GUIDs are appended after the collected destinations, in the order
                // the nodes were added.
                nextSet.addAll(BaseApp.getContainer().getStructureTree().getFilterNodesInOrderAddedGuids());
            }
            long t2 = elapsedSince(t3);


            // The "checks made" slot is always logged as 0.
            Log.d(LOG_TAG, String.format("getting ids from linkage: phase1:%d, phase2:%d num trees :%d, checks made: %d, return structs:%d.",
                    t1,
                    t2,
                    trees,
                    0,
                    nextSet.size()));

            return nextSet;
        }

    }

    /**
     * Same two phases as getLinkageGuids, but over integer ids with the container's id card and
     * the tree's filter-node ids.
     */
    public List<Integer> getLinkageIds(List<Integer> filterList, boolean awaitUI34) {
        ManyManyLinkage<Integer, Integer>.ScoreCard filterScoreCardLocal = BaseApp.getContainer().getIdCard();
        synchronized (LOCK) {
            int trees = 0;
            long t3 = nowMillis();
            for (Integer structGuid : filterList) {
                if (filterScoreCardLocal.addSource(structGuid, 1)) {
                    trees++;
                } else {
                    Log.d(LOG_TAG, "no internal tree entry found for >" + structGuid);
                }
            }

            long t1 = elapsedSince(t3);


            t3 = nowMillis();
            List<Integer> nextSet = filterScoreCardLocal.collectDests(1, awaitUI34 ? trees : (trees + 1), true, null);
            if (awaitUI34) {
                nextSet.addAll(BaseApp.getContainer().getStructureTree().getFilterNodesInOrderAddedids());
            }
            long t2 = elapsedSince(t3);


            Log.d(LOG_TAG, String.format("getting ids from linkage: phase1:%d, phase2:%d num trees :%d, checks made: %d, return structs:%d.",
                    t1,
                    t2,
                    trees,
                    0,
                    nextSet.size()));

            return nextSet;
        }

    }


    /**
     * Order matters. The shared card is cleared first, because it keeps earlier scores. Tree
     * checks are then applied and each group GUID gets 2. total rises by 2 to match that group
     * weight, and only then are next destinations taken into selectedGuids.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public List<String> getFilteredGuids(boolean includeFilteredStructets) {
        AppContainer app = BaseApp.getContainer();

        ManyManyLinkage<String, String>.ScoreCard filterScoreCard = app.getStructureGuidCard();

        filterScoreCard.clear();

        applyTreeChecks(filterScoreCard);

        // The flag is inverted: includeFilteredStructets true asks the container for its selected
        // GUIDs with false.
        List<String> groupGuids = app.getSelectedGuids(!includeFilteredStructets);
        for (String g: groupGuids){
            filterScoreCard.addDestCount(g, 2);
        }

        filterScoreCard.total += 2;

        // selectedGuids is read before reset(false) runs on the next line.
        List<String> applyTrees = filterScoreCard.getNextDests(app.selectedGuids);
        app.reset(false);

        // false here means collectDests gets trees + 1 and no filter-node GUIDs are appended.
        return getLinkageGuids(applyTrees,false);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public List<Integer> getFilteredIds(boolean includeFilteredStructets) {
        AppContainer app = BaseApp.getContainer();

        ManyManyLinkage<Integer,Integer>.ScoreCard filterScoreCard = app.getStructureIdCard();

        filterScoreCard.clear();

        filterScoreCard.scoreTree(app.getStructureTree());

        List<Integer> groupIds = app.getSelectedIds(!includeFilteredStructets);
        for (Integer g: groupIds){
            filterScoreCard.addDestCount(g, 2);
        }

        filterScoreCard.total += 2;

        List<Integer> applyIds = filterScoreCard.getNextDests(app.selectedIds);
        app.reset(false);
        // removedIds is read after reset(false), so the ids dropped are the ones the container
        // holds once reset has run.
        applyIds.removeAll(app.removedIds);
        return getLinkageIds(applyIds,false);
    }
}
