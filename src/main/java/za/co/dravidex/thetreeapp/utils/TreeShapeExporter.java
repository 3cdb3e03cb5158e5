/*
 * Builds simplified tree outlines and a tree-to-park link table for a SQLite database from per-id
 * GeoJSON files. runWithArgs reads six arguments, derives a sibling directory for repaired shapes
 * and calls buildDatabase. buildDatabase reads each tree row, parses its GeoJSON into JTS
 * polygons, keeps a repaired copy from cleanGeometry, then buffers and simplifies the polygons and
 * writes the outputs through ResourceFile and GeoJSONUtils.saveToFile. It then refills park_trees
 * by testing each park's repaired outline against each valid tree's repaired outline. All methods
 * share the static geometryFactory, geoJsonReader and preferCompact flag.
 */
package za.co.dravidex.thetreeapp.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import za.co.dravidex.thetreeapp.utils.TreeData.ResourceFile;

import static za.co.dravidex.thetreeapp.utils.GeoJSONUtils.log;

public class TreeShapeExporter {
    public final static String treeIdQuery = "select treeid, shapefile from treedetails";
    public final static String parkIdQuery = "select parkid, shapefile from parks";

    /**
     * Recurses through FeatureCollection, so nested collections end up in one flat list. Null results from
     * toPolygon are added as they come.
     */
    private static void collectPolygons(org.wololo.geojson.GeoJSON obj, ArrayList<Polygon> allPolys) {
        if (obj instanceof org.wololo.geojson.FeatureCollection) {
            for(org.wololo.geojson.Feature element : ((org.wololo.geojson.FeatureCollection) obj).getFeatures()) {
                org.wololo.geojson.Geometry geoObject = element.getGeometry();
                // A feature's geometry goes back through the same method, so a nested
                // FeatureCollection is flattened into the same list.
                collectPolygons(geoObject, allPolys);
            }
        } else if (obj instanceof org.wololo.geojson.MultiPolygon) {
            org.wololo.geojson.MultiPolygon polygons = ((org.wololo.geojson.MultiPolygon)obj);
            // Each ring array of the MultiPolygon is wrapped as its own GeoJSON Polygon, so a
            // MultiPolygon with three parts adds three entries.
            for(int i = 0; i < polygons.getCoordinates().length; i++) {
                Polygon poly = toPolygon(new org.wololo.geojson.Polygon(polygons.getCoordinates()[i]));
                allPolys.add(poly);
            }
        } else if ( obj instanceof org.wololo.geojson.Polygon) {
            allPolys.add(toPolygon((org.wololo.geojson.Geometry) obj));
        } else {
            log("unsupported type! implement: " +obj.getClass());
        }
    }

    // 1u == 1 degrees is 60*1.853*1000 = 111 km at equator
    private final static double degreesPerMeter = 9e-06;
    private static GeometryFactory geometryFactory = new GeometryFactory();
    static org.wololo.jts2geojson.GeoJSONReader geoJsonReader = new org.wololo.jts2geojson.GeoJSONReader();
    private static void bufferPolygons(Polygon[] polys, double radiusDegrees) {
        for (int i = 0; i < polys.length; i++) {
            // JTS buffer with quadrantSegments 1 uses one segment per quarter circle, which keeps
            // vertex counts low. If the result is not a single Polygon the cast throws, and
            // buildDatabase catches that and skips the rest of that tree.
            Geometry buffed = polys[i].buffer(radiusDegrees, 1);
            polys[i] = (Polygon) buffed;
        }
    }

    /**
     * Returns null, after logging, when the reader produces anything other than a Polygon; callers
     * add that null as is.
     */
    private static Polygon toPolygon(org.wololo.geojson.Geometry geoObject) {
        Geometry geom = geoJsonReader.read(geoObject);
        if (geom instanceof Polygon) {
            return (Polygon) geom;
        } else {
            log("convert wrong type?" + geom);
        }
        return null;
    }
    public static String toGeoJsonString(Geometry geom) throws JsonProcessingException {
        org.wololo.jts2geojson.GeoJSONWriter geoJsonWriter = new org.wololo.jts2geojson.GeoJSONWriter();
        org.wololo.geojson.Feature anyObj = new org.wololo.geojson.Feature(geoJsonWriter.write(geom), new HashMap<String, Object>());

        // the single feature is wrapped in a collection
        org.wololo.geojson.GeoJSON node = new org.wololo.geojson.FeatureCollection(new org.wololo.geojson.Feature[]{anyObj});

        // Output keeps at most 3 decimals, which is about 111 m at the equator at 9e-6 degrees per
        // metre. With preferCompact set, the first number after each '[' keeps none.
        return truncateNumbers(preferCompact? node.toString() : node.toString(), 3);
    }

    public static String toCompactGeoJson(Geometry geom) throws JsonProcessingException {
        org.wololo.jts2geojson.GeoJSONWriter geoJsonWriter = new org.wololo.jts2geojson.GeoJSONWriter();
        org.wololo.geojson.Geometry anyObj = geoJsonWriter.write(geom);

        // Writes only the geometry object, without the Feature and FeatureCollection wrapper that
        // toGeoJsonString adds, so the text is shorter.
        return truncateNumbers(anyObj.toString(), 3);
    }

    /**
     * %d takes the tree id, and the Java literal holds one backslash, so id 42 gives
     * TreeShapeFile\treeshape_42.geo.
     */
    public final static String treeFileNameFormat = "TreeShapeFile\\treeshape_%d.geo";


    /**
     * Copies each tree's GeoJSON text unchanged into a record keyed by treeId, with no geometry
     * processing. Trees whose file is missing stay in the map with valid false and a null geoJson,
     * and every record is passed to saveToFile. A repeated treeId replaces the earlier record.
     */
    public static void export(Connection conn, String dir, String outputFileName) throws SQLException, IOException {
        TreeMap<Integer, TreeRecord> treeRecords = new TreeMap<>();
        ResourceFile resourceFile = new ResourceFile(dir);

        Statement stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stmt.execute("select treeguid, treeid from treedetails ");
        ResultSet results = stmt.getResultSet();
        while (results.next()) {
            TreeRecord treeRecord = new TreeRecord();
            treeRecord.treeGuid = results.getString(1);
            treeRecord.treeId = results.getInt(2);
            treeRecords.put(treeRecord.treeId, treeRecord);

            treeRecord.geoJson = resourceFile.readLoggedText(treeRecord.treeId);
            if (treeRecord.geoJson == null) {
                log("Shapefile not found for tree %d", treeRecord.treeId);
                treeRecord.valid = false;
                continue;
            }
        }
        // now write them all
        stmt.close();
        GeoJSONUtils.saveToFile(outputFileName, treeRecords.values());

    }

    /**
     * Same as buildDatabase with no repaired-shape directory, so no repaired shapes are written.
     */
    public static void buildTreeShapes(String dbFileName, String parkDirectory, String treeShapeDir, String treeShapeLightDir, int bufferMeters, int simplifyErrorMeters, String output) throws Exception {
        buildDatabase(dbFileName, parkDirectory, treeShapeDir,null, treeShapeLightDir, bufferMeters, simplifyErrorMeters, output);
    }

    public static void buildDatabase(String dbFileName, String parkDirectory, String treeShapeDir, String treeShapeDirFixed, String treeShapeLightDir, int bufferMeters, int simplifyErrorMeters, String output) throws Exception {
        log("Using db %s, parks: %s, trees: %s, tree_light: %s, buffer: %d, simplify max error: %d ", dbFileName, parkDirectory, treeShapeDir, treeShapeLightDir, bufferMeters, simplifyErrorMeters);
        ResourceFile parkShapeFiles = new ResourceFile(parkDirectory);
        ResourceFile treeShapeFiles = new ResourceFile(treeShapeDir);
        ResourceFile treeShapeLightFiles = new ResourceFile(treeShapeLightDir);

        ResourceFile treeShapeFixedFiles = null;
        boolean skipSaveFixedShapes = treeShapeDirFixed != null;
        if (skipSaveFixedShapes) {
            treeShapeFixedFiles = new ResourceFile(treeShapeDirFixed);
        }

        // Loads the SQLite JDBC driver so DriverManager can resolve the jdbc:sqlite: URL. It
        // throws ClassNotFoundException if the driver is absent.
        Class.forName("org.sqlite.JDBC");
        Connection conn = DriverManager.getConnection("jdbc:sqlite:"+dbFileName);
        log("connected to %s ? %s ", dbFileName, conn);

        TreeMap<Integer, TreeRecord> treeRecords = new TreeMap<>();

        Statement stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stmt.execute("select treeguid, treeid from treedetails ");
        ResultSet results = stmt.getResultSet();
        while (results.next()) {
            TreeRecord treeRecord = new TreeRecord();
            treeRecord.treeGuid = results.getString(1);
            treeRecord.treeId = results.getInt(2);
            treeRecords.put(treeRecord.treeId, treeRecord);

            String geoJsonShape = ( treeShapeFiles.readLoggedText(treeRecord.treeId));
            treeRecord.shapeText = geoJsonShape;
            if (geoJsonShape == null) {
                log("Shapefile not found for tree %d", treeRecord.treeId);
                treeRecord.valid = false;
                continue;
            }

            // Starts as an empty array, so a parse failure still yields an empty MultiPolygon and
            // the tree goes on through cleaning.
            Polygon[] polygon = new Polygon[0];
            try {
                polygon = parsePolygons(geoJsonShape);
            } catch (Exception ex) {
                log("shapefile conversion error for tree %d. shapefile:\n%s ", treeRecord.treeId, geoJsonShape);
            }
            MultiPolygon un = new MultiPolygon(polygon, geometryFactory) ;
            Geometry fixed = cleanGeometry(un);


            // This flag alone decides whether the tree is later tested against parks.
            treeRecord.valid = fixed.isValid();

            treeRecord.fixedShape = fixed;
            if (treeRecord.valid == false) {
                log("couldnt fix Shapefile  %d !!! ", treeRecord.treeId);
            }


            if (polygon == null)  {
                continue;
            }
            Geometry bufferedShape = null;

            try {
                // Buffering and then simplifying both replace the array elements in place. With 25
                // buffer metres the radius is 25 × 9e-6 = 2.25e-4 degrees.
                bufferPolygons(polygon, metersToDegrees(bufferMeters));
            } catch (Exception ex) {
                ex.printStackTrace();
                continue;
            }
            simplifyPolygons(polygon, metersToDegrees(simplifyErrorMeters));

            bufferedShape = new MultiPolygon(polygon,geometryFactory);
            treeRecord.shape = bufferedShape;
            treeRecord.geoJson = toCompactGeoJson(bufferedShape);

            if (preferCompact) {
                treeRecord.shape = parseMultiPolygon(treeRecord.geoJson);
            }

            // The light file receives geometry-only JSON truncated to 3 decimals, built from
            // polygons that were buffered and simplified once.
            treeShapeLightFiles.writeEntry(treeRecord.treeId, treeRecord.geoJson.getBytes());

            if (skipSaveFixedShapes) {
                treeShapeFixedFiles.writeEntry(treeRecord.treeId, toGeoJsonString(treeRecord.fixedShape).getBytes());
            }
            // The buffered MultiPolygon is simplified again as a whole, and geoJson is replaced by
            // the FeatureCollection form, which is what saveToFile writes below.
            treeRecord.shape = com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier.simplify(bufferedShape, metersToDegrees(simplifyErrorMeters));
            treeRecord.geoJson = toGeoJsonString(treeRecord.shape);
        }
        // now write them all
        results.close();
        stmt.close();
        // Includes the records marked invalid or skipped partway, with whatever fields were set
        // before they stopped.
        GeoJSONUtils.saveToFile(output, treeRecords.values());

        stmt = conn.createStatement();
        String q = "CREATE TABLE if not exists [park_trees](id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "                                            treeguid varchar(50),\n" +
                "                                            parkguid varchar(50),\n" +
                "                        TreeId Integer,\n" +
                "                        ParkId Integer,\n" +
                "                                            created_at datetime NOT NULL,\n" +
                "                                            updated_at datetime NOT NULL);";

        stmt.executeUpdate(q);

        int rows = conn.createStatement().executeUpdate("delete from park_trees");
        log("Deleted %d from park_trees", rows);

        ResultSet parks = conn.createStatement().executeQuery("select parkId from Parks");
        // The placeholders are id, TreeId and ParkId. The guid columns are left NULL, and SQLite
        // fills both timestamps.
        PreparedStatement psInsert = conn.prepareStatement("insert into park_trees values(?, NULL, NULL, ?,?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");

        conn.setAutoCommit(false);
        // Since the table was just emptied, explicit ids start at 1 and keep rising across all
        // parks rather than restarting per park.
        int rowid = 1;
        while (parks.next()) {
            int parkId = parks.getInt(1);
            try {
                String parkShape = (parkShapeFiles.readLoggedText(parkId));
                if (parkShape == null) {
                    log("Park shape file not found: %d", parkId);
                    continue;
                }

                MultiPolygon parkPolygon = parseMultiPolygon(parkShape);
                if (parkPolygon == null) {
                    // Goes to the park-level catch, which logs the failure and moves to the next
                    // park.
                    throw new RuntimeException("Cannot be parsed");
                }
                Geometry parkGeom = cleanGeometry(parkPolygon);

                // An invalid park geometry is only logged; it is still used for the intersection
                // tests.
                if (!parkGeom.isValid()) {
                    log("Park shape file invalid geometry: %d", parkId);
                }
                int num = 0;

                for (Integer treeId : treeRecords.keySet()) {
                    TreeRecord treeRecord = treeRecords.get(treeId);
                    if (!treeRecord.valid)
                        continue;

                    // Links use the repaired, unbuffered shape, not the buffered and simplified
                    // shape written to the light files.
                    Geometry treeGeom = treeRecord.fixedShape;
                    try {
                        if (treeGeom.intersects(parkGeom)) {
                            num++;
                            {
                                psInsert.setInt(1, rowid++);
                                psInsert.setInt(2, treeId);
                                psInsert.setInt(3, parkId);
                                psInsert.execute();
                            }
                        }
                    } catch (Exception ex) {
                        // A failed intersection test skips only that tree-park pair.
                        log("intersect issue: %s, park %d, tree %d tree valid?", ex, parkId, treeId);
                        ex.printStackTrace();
                    }
                }
                log("committing num inserts: " + num);
                // One commit per park groups that park's inserts into one transaction.
                conn.commit();
                log("Done with park " + parkId);
            } catch (Exception ex) {
                log("error with park: " + parkId);
                ex.printStackTrace();
            }
        }
        parks.close();
        psInsert.close();

        conn.close();
    }


    /**
     * Linear scale: 10 m gives 9e-5 degrees and 2500 m gives 0.0225 degrees. It ignores latitude.
     */
    public static double metersToDegrees(int meters) {
        return degreesPerMeter * meters;
    }

    // simplifies with a 10 meter tolerance and buffers by the same amount to repair the shape
    private static Geometry cleanGeometry(Geometry geometry) {
        double tolerance = metersToDegrees(10);
        // Growing the shape by 9e-5 degrees, about 10 m, makes the result larger than the input.
        return com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier.simplify(geometry, tolerance).buffer(tolerance, 1);
    }

    public static void runWithArgs(String[] args)  throws Exception {
        // Fewer than six arguments ends the process; any extra arguments are ignored.
        if (args.length < 6) {
            printUsageAndExit();
        }

        int bufferMeters = 0, simplifyErrorMeters = 0;
        try {
            bufferMeters = Integer.parseInt(args[4]);
            // A non-integer buffer or tolerance argument prints the trace and ends the process.
            simplifyErrorMeters = Integer.parseInt(args[5]);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            printUsageAndExit();
        }

        String dbFileName = args[0];
        String parkDirectory = args[1];
        String treeShapeDir = args[2];

        String treeShapeLightDir = args[3];
        // treeShapeDir must contain '/', or substring(0, -1) throws. For data/trees/shapes the
        // parent is data/trees, the fixed parent is data/treesFixed and the fixed directory is
        // data/treesFixed/shapes.
        int lastSlash = treeShapeDir.lastIndexOf('/');
        String treeShapeParent = treeShapeDir.substring(0, lastSlash);
        String fixedParent = treeShapeParent + "Fixed";
        String treeShapeDirFixed = fixedParent + treeShapeDir.substring(lastSlash);

        buildDatabase(dbFileName,
                parkDirectory,
                treeShapeDir,
                treeShapeDirFixed,
                treeShapeLightDir,
                bufferMeters,
                simplifyErrorMeters,
                "shapeFiles.binary");

        // The raw directory is moved aside first so its name is free for the fixed directory. With
        // the example paths, data/trees becomes data/trees_raw and data/treesFixed becomes
        // data/trees.
        renameFile(new File(treeShapeParent), new File(treeShapeParent + "_raw"));
        renameFile(new File(fixedParent), new File(treeShapeParent));

    }

    private static Polygon[] parsePolygons(String geoJsonShape) {
        org.wololo.geojson.GeoJSON obj = org.wololo.geojson.GeoJSONFactory.create(geoJsonShape);
        ArrayList<Polygon> allPolys = new ArrayList<>();
        collectPolygons(obj, allPolys);
        // May contain nulls from toPolygon; an empty list gives an empty array.
        Polygon[] polys = allPolys.toArray(new Polygon[allPolys.size()]);

        return polys;
    }


    private static MultiPolygon parseMultiPolygon(String geoJsonShape) {
        Polygon[] polys = parsePolygons(geoJsonShape);
        if (polys == null) return null;

        return new MultiPolygon(polys,geometryFactory);
    }

    public static void renameFile(File from, File to) {
        log("Renaming %s to %s ...", from, to);

        // The result is only logged, so a failed rename does not stop the caller.
        boolean isGood = from.renameTo(to);
        log("Good? %b", isGood);
    }


    /**
     * One tree per database row. shapeText is the source text, fixedShape is the repaired outline
     * used for park links, shape and geoJson end as the buffered and twice-simplified outline, and
     * valid gates park linking.
     */
    static class TreeRecord {
        String treeGuid;
        int treeId;
        String shapeText;
        String geoJson;
        Geometry shape;
        public Geometry fixedShape;
        public boolean valid = true;
    }


    // when set, a number right after '[' loses its decimals and compact shapes are parsed back
    static boolean preferCompact;

    /**
     * A part that simplifying splits into several keeps its unsimplified shape.
     */
    private static void simplifyPolygons(Polygon[] polygon, double desiredTolerance) {
        for (int i = 0; i < polygon.length; i++) {
            Geometry simplified = com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier.simplify(polygon[i], desiredTolerance);
            // Replaces the element in place only when the result is still a Polygon.
            if (simplified instanceof Polygon) polygon[i] = (Polygon) simplified;
        }
    }

    /**
     * Cuts extra decimals, with no rounding. With 3 places and preferCompact off, [12.34567,-1.5]
     * becomes [12.345,-1.5]. With preferCompact on, '[' sets the limit to 0, so the dot and
     * decimals of the next number are dropped, 12.34567 becomes 12, and the following comma
     * restores the limit. afterComma marks digits after a decimal point. Any other character
     * resets the state, so digits after an exponent E are kept.
     */
    public static String truncateNumbers(String jsonString, int decimalPlaces) {
        int aLen = jsonString.length();
        final StringBuilder cmd = new StringBuilder(aLen >> 1); // initial capacity: half the input length
        int maxDecimals = decimalPlaces;
        boolean afterComma = false;
        int dLen = 0;
        for (int i=0; i<aLen; i++) {
            char c = jsonString.charAt(i);
            if (c >= '0' && c <= '9' ) {
                // The post-increment compares before counting, so exactly maxDecimals digits pass.
                if (afterComma) {if (dLen++ >= maxDecimals) { continue;}}
            }
            else if (c == '.') {afterComma = true; if (maxDecimals <= 0) continue;}
            else if (c =='[' ) {if (preferCompact) maxDecimals = 0;}
            else {afterComma = false; maxDecimals = decimalPlaces; dLen = 0;}
            cmd.append(c);
        }
        return cmd.toString();
    }

    private static void printUsageAndExit() {
        log("arguments: db_name park_shape_files  tree_shape_files  tree_shape_light_files buffer_meters simplify_error_meters ");
        // Ends the JVM, so callers never continue after it.
        System.exit(-1);
    }
}
