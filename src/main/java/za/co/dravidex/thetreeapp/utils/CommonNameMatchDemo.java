/*
 * Runs a fuzzy string matching demo: it first ranks a fixed list of words against the misspelled
 * query "goolge" and logs the top three. It then opens a SQLite database, reads every common name
 * from it and logs the closest matches for three sample queries. openConnection supplies the
 * connection, queryCommonNames fills the list from it, and printBestMatches ranks and logs against
 * that list.
 */
package za.co.dravidex.thetreeapp.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

class CommonNameMatchDemo
{


    /**
     * Loading the SQLite JDBC driver class by name registers it so DriverManager can resolve the
     * jdbc:sqlite URL; ClassNotFoundException is thrown if the driver is not on the classpath.
     */
    static Connection openConnection() throws ClassNotFoundException, SQLException {
        Class.forName("org.sqlite.JDBC");
        return DriverManager.getConnection("jdbc:sqlite:c:/tmp/data.db");
    }

    public static void runDemo( String[] args ) throws Exception
    {


        String[] vals = {"google","bing","facebook","linkedin","twitter","googleplus","bingnews","plexoogl"};
        // extractTop scores every value against the query and keeps at most the 3 best-scoring
        // results.
        Collection<me.xdrop.fuzzywuzzy.model.ExtractedResult> results = me.xdrop.fuzzywuzzy.FuzzySearch.extractTop("goolge", new ArrayList<>(Arrays.asList(vals)), 3);
        for (me.xdrop.fuzzywuzzy.model.ExtractedResult res : results) {
            GeoJSONUtils.log(" res %s", res );
        }



        // try-with-resources closes the connection after the three searches, even if a query or a
        // log call throws.
        try (Connection conn = openConnection()) {
            List<String> commonNames = queryCommonNames(conn);
            GeoJSONUtils.log("Read %d commonnames from db", commonNames.size());
            printBestMatches("kaap", commonNames, 1);
            printBestMatches("lakander", commonNames, 4);
            printBestMatches("lavender natal", commonNames, 10);
        }

    }

    /**
     * Returns every commonname in the order the result set yields it; an empty table gives an
     * empty list.
     */
    private static List<String> queryCommonNames(Connection conn) throws SQLException {
        String sql = "select commonname from commonnames";
        try (Statement statement = conn.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            ArrayList<String> accum = new ArrayList<String>();
            while (rs.next()) {
                // Column index 1 is the only selected column, commonname.
                accum.add(rs.getString(1));
            }
            return accum;
        }
    }

    /**
     * Logs each result of FuzzySearch.extractTop for item. diff is passed through unchanged.
     */
    private static void printBestMatches(String item, List<String> collection, int diff) {
        GeoJSONUtils.log(" finding best match for word %s:", item);
        // diff is extractTop's result limit, so "kaap" logs at most one match and "lavender natal"
        // at most ten.
        Collection<me.xdrop.fuzzywuzzy.model.ExtractedResult> results = me.xdrop.fuzzywuzzy.FuzzySearch.extractTop(item, collection, diff);
        for (me.xdrop.fuzzywuzzy.model.ExtractedResult res : results) {
            GeoJSONUtils.log(" res %s", res);
        }
    }
}
