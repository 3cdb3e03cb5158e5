/*
 * Post-processes tree and park outlines already stored in a SQLite database, keyed by guid.
 * runWithArgs loads tree shapes from treedetails, buffers them by 2500 m and simplifies them with
 * a 1000 m tolerance, writes the results to treedetails.shapefileLight, and then loads park shapes
 * and fills park_trees with each intersecting tree-park pair. Auto-commit is turned off before any
 * writes, so the updates and the table clear are held until the explicit commits in
 * saveSmallShapefiles and linkParksToTrees. Tree and park maps are TreeMaps, so both are processed
 * in guid order.
 */
package za.co.dravidex.thetreeapp.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import static za.co.dravidex.thetreeapp.utils.GeoJSONUtils.log;

public class TreeShapeLoader {

    // 1u == 1 degrees is 60*1.853*1000 = 111 km at equator
    private final static double degreesPerMeter = 9e-06;
    private static GeometryFactory geometryFactory = new GeometryFactory();

    static org.wololo.jts2geojson.GeoJSONReader geoJsonReader = new org.wololo.jts2geojson.GeoJSONReader();

    private static void bufferGeometries(TreeMap<String, Geometry> geometries, double radiusMeters) {
        // 2500 m gives 0.0225 degrees of buffer radius.
        double radiusDegrees = radiusMeters * degreesPerMeter / 1;

        int pointsBefore = 0;
        int pointsAfter = 0;
        // put on a key that already exists only swaps the value, so iterating keySet while
        // replacing shapes does not throw ConcurrentModificationException.
        for (String key: geometries.keySet()) {
            Geometry shape = geometries.get(key);
            shape.isValid();
            pointsBefore += shape.getNumPoints();

            Geometry buffed = shape.buffer(radiusDegrees, 1);

            // Warns when the buffered area is smaller or the original has no area, but the
            // buffered shape is stored either way.
            if ((buffed.getArea() < shape.getArea()) || shape.getArea() <= 0) {
                log("warning: %s got smaller: from %f to %f", key, shape.getArea(), buffed.getArea());
            }
            geometries.put(key, buffed);
            pointsAfter += buffed.getNumPoints();
        }
        log("Points before:" + pointsBefore + "  after:" + pointsAfter);
    }

    /**
     * Returns null for non-Polygon results, and parseShape adds that null to its list.
     */
    private static Polygon toPolygon(org.wololo.geojson.Geometry geoObject) {
        Geometry geom = null;
        geom = geoJsonReader.read(geoObject);
        if (geom instanceof Polygon) {
            return (Polygon) geom;
        } else {
            log("convert wrong type?" + geom);
        }
        return null;
    }

    private static String toGeoJsonString(Geometry geom) throws JsonProcessingException {
        org.wololo.jts2geojson.GeoJSONWriter geoJsonWriter = new org.wololo.jts2geojson.GeoJSONWriter();
        org.wololo.geojson.Feature anyObj = new org.wololo.geojson.Feature(geoJsonWriter.write(geom), new HashMap<String, Object>());

        // the single feature is wrapped in a collection
        org.wololo.geojson.GeoJSON node = new org.wololo.geojson.FeatureCollection(new org.wololo.geojson.Feature[]{anyObj});
        // Because truncateDecimals checks before counting, 2 here keeps three decimals, so 1.23456
        // becomes 1.234.
        return truncateDecimals(node.toString(), 2);
    }

    /**
     * Tests every park against every tree, parks × trees intersection checks, with one commit per
     * park. If an exception stops a park partway, rows already inserted for it are not rolled back
     * here and go out with the next park's commit.
     */
    private static void linkParksToTrees(Connection conn, TreeMap<String, Geometry> trees, TreeMap<String, Geometry> parks) throws SQLException {
        clearParkTrees(conn);
        // for each park, link every tree that intersects it

        for(String parkGuid: parks.keySet()) {
            try {
                Geometry parkGeom = parks.get(parkGuid);

                int num = 0;
                for (String treeGuid : trees.keySet()) {
                    Geometry treeGeom = trees.get(treeGuid);

                    // The trees passed in by runWithArgs are the buffered, simplified shapes, so
                    // links reach up to about 2.5 km beyond the original outlines.
                    if (treeGeom.intersects(parkGeom)) {
                        insertParkTree(conn, parkGuid, treeGuid);
                        num++;
                    }
                }
                log("committing num inserts: " + num);
                conn.commit();
                log("Done with park " + parkGuid);
            } catch (Exception ex) {
                log("error with park: " + parkGuid);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each tree's light shape is stored as a FeatureCollection string, matched by treeguid. num
     * counts rows actually updated, so a guid with no treedetails row adds 0. The commit relies on
     * auto-commit being off beforehand.
     */
    private static void saveSmallShapefiles(Connection conn, TreeMap<String, Geometry> trees) throws Exception {
        String strUpdate = "update treedetails set shapefileLight = ? where treeguid = ?";
        try (PreparedStatement psInsert = conn.prepareStatement(strUpdate)) {

            log(" about to insert small shapefiles");
            int num = 0;
            for (String treeGuid: trees.keySet()) {
                Geometry tshape = trees.get(treeGuid);
                String geoJsonShape = toGeoJsonString(tshape);
                psInsert.setString(1, geoJsonShape);
                psInsert.setString(2, treeGuid);
                int updated = psInsert.executeUpdate();
                num += updated;
            }
            conn.commit();
            log(" comitted %d small shapefiles", num);
        }
    }

    /**
     * Prepares and closes a new statement for each row. NULL for the first column lets SQLite
     * assign the id, and the tree guid goes before the park guid.
     */
    private static void insertParkTree(Connection conn, String parkGuid, String treeGuid) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(
                "insert into park_trees values(NULL, ?, ?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP);")) {
            stmt.setString(1, treeGuid);
            stmt.setString(2, parkGuid);
            stmt.executeUpdate();
        }
    }

    public final static String treeShapeQuery = "select treeguid, shapefile from treedetails";
    public final static String parkShapeQuery = "select parkguid, shapefile from parks";

    /**
     * Expects queries returning a key then a GeoJSON column. A repeated key keeps the last shape.
     */
    public static TreeMap<String, Geometry> loadShapes(Connection conn, String query) throws Exception {
        TreeMap<String, Geometry> map = new TreeMap<>();
        try (Statement stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
            stmt.execute(query);
            ResultSet results = stmt.getResultSet();
            int num = 0; int size = 0;
            while (results.next()) {
                String treeGuid = results.getString(1);
                String shapeFile = results.getString(2);
                // Rows with no shape text are skipped and not counted.
                if (shapeFile == null) continue;

                org.wololo.jts2geojson.GeoJSONReader geoJsonReader = new org.wololo.jts2geojson.GeoJSONReader();
                Geometry shape = parseShape(shapeFile);

                // Text that parses to null is left out of the map but still counted in num and
                // size.
                if (shape != null) {
                    map.put(treeGuid, shape);
                }
                num++;
                size += shapeFile.length();
            }
            // size is the total character count of the shape texts.
            log("execute query >%s<loaded %d shapefiles, total size: %d", query, num, size);
            results.close();
            return map;
        }
    }

    public static void runWithArgs(String[] args)  throws Exception {
        Class.forName("org.sqlite.JDBC");
        // args[0] is the database file path. The finally block closes the connection even when a
        // step throws.
        Connection conn = DriverManager.getConnection("jdbc:sqlite:"+args[0]);
        try {
        log("connected to %s ? %s ", args[0], conn);

        TreeMap<String, Geometry> trees = loadShapes(conn, treeShapeQuery);
        TreeMap<String, Geometry> originalTrees = new TreeMap<>(trees);
        log("done loading, loaded point count:" + GeoJSONUtils.pointsRead);
        log(" adding buffer:");
        bufferGeometries(trees, 2500);
        log("simplify:");
        simplifyAll(trees, 1000);

        // Must come before the writes, because the later commit calls hold back the shapefileLight
        // updates and the park_trees delete until they run.
        conn.setAutoCommit(false);
        saveSmallShapefiles(conn, trees);
        
        TreeMap<String, Geometry> parks = loadShapes(conn, parkShapeQuery);

        linkParksToTrees(conn, trees, parks);
        } finally {
            conn.close();
        }
    }

    /**
     * Only a top-level FeatureCollection gives a shape. Inside it, MultiPolygon elements are split via getCoordinates(),
     * Polygon elements are converted directly, and anything else is logged and skipped.
     */
    private static Geometry parseShape(String geoJsonShape) {
        org.wololo.geojson.GeoJSON obj = org.wololo.geojson.GeoJSONFactory.create(geoJsonShape);
        ArrayList<Polygon> allPolys = new ArrayList<>();

        if (obj instanceof org.wololo.geojson.FeatureCollection) {
            for(org.wololo.geojson.Feature element : ((org.wololo.geojson.FeatureCollection) obj).getFeatures()) {
                org.wololo.geojson.Geometry geoObject = element.getGeometry();
                if (geoObject instanceof org.wololo.geojson.MultiPolygon) {
                    org.wololo.geojson.MultiPolygon polygons = ((org.wololo.geojson.MultiPolygon)geoObject);
                    for(int i = 0; i < polygons.getCoordinates().length; i++) {
                        Polygon poly = toPolygon(new org.wololo.geojson.Polygon(polygons.getCoordinates()[i]));
                        allPolys.add(poly);
                    }
                } else if ( geoObject instanceof org.wololo.geojson.Polygon) {
                    allPolys.add(toPolygon(geoObject));
                } else {
                    log("unsupported type! implement: " + (geoObject == null ? null : geoObject.getClass()));
                }
            }

            Polygon[] polys = allPolys.toArray(new Polygon[0]);
            // A collection with no usable features still returns an empty MultiPolygon, not null,
            // so it is stored in the map.
            return new MultiPolygon(polys, geometryFactory);
        }
        else {
            log("unsupported type! implement: " + obj.getClass());
            return null;
        }
    }


    /**
     * With auto-commit off, the delete takes effect only at the next commit, which is the first
     * per-park commit in linkParksToTrees.
     */
    public static void clearParkTrees(Connection conn) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            int rows = stmt.executeUpdate("delete from park_trees");
        }
    }

    private static void simplifyAll(TreeMap<String, Geometry> trees, int meters) {

        // 1000 m gives 0.009 degrees.
        double simpleTolerance = meters * degreesPerMeter;
        log("simplify to %2.4f degrees %d meters", simpleTolerance, meters);
        int pointsBefore = 0;
        int pointsAfter = 0;
        for (String key: trees.keySet()) {
            Geometry shape = trees.get(key);
            if (!shape.isValid()) {
                log("warning: %s is invalid", key);
            }
            pointsBefore += shape.getNumPoints();

            Geometry simple = com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier.simplify(shape, simpleTolerance);
            // A shape simplified to zero area is logged as GeoJSON before and after, and is still
            // stored and used later.
            if (simple.getArea() <= 0) {
                log("warning: simplify remove %s size: from %f to %f", key, shape.getArea(), simple.getArea());
                try {
                    log(toGeoJsonString(shape));
                    log(toGeoJsonString(simple));
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
            trees.put(key, simple);
            pointsAfter += simple.getNumPoints();
        }
        log("Points before:" + pointsBefore + "  after:" + pointsAfter);
    }

    public static String truncateDecimals(String myStr, int decimalPlaces) {
        int aLen = myStr.length();
        final StringBuilder cmd = new StringBuilder(aLen >> 1); // initial capacity: half the input length
        boolean afterComma = false;
        int dLen = 0;
        for (int i=0; i<aLen; i++) {
            char c = myStr.charAt(i);
            if (c >= '0' && c <= '9' ) {
                if (afterComma) {if (dLen > decimalPlaces) continue; else dLen++;}
            } else if (c == '.') {afterComma = true;}
            else {afterComma = false; dLen = 0;}
            cmd.append(c);
        }
        return cmd.toString();
    }


    private void inspectRing() {
        polygon.getInteriorRingN(1);
    }

    /**
     * Tests every ordered pair, including each geometry against itself, so n shapes need n² tests
     * and every non-empty shape counts once for matching itself.
     */
    private static void countIntersections(TreeMap<String, Geometry> trees) {
        int num = 0;
        for (Geometry geom1: trees.values()) {
            for (Geometry geom2: trees.values()) {
                if (geom1.intersects(geom2)) {
                    num++;
                }
            }
        }
        log("done testing intersects :"+num);

    }

    Polygon polygon;

}
