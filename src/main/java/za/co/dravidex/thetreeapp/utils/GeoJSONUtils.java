/*
 * Turns the GeoJSON Polygon and MultiPolygon shapes attached to trees into rings of LatLng points,
 * and answers which trees' shapes contain a given location. GeoData holds the features of one
 * tree, each Feature holds Polygonn objects, and each Polygonn keeps one outer ring plus hole
 * rings; a point is inside when some outer ring holds it and none of that polygon's holes do.
 * Parsed shapes live in two places: an instance TreeMap keyed by guid, filled through the
 * TreeRowCallback, and a static list cache guarded by lock. Two storage formats exist: a compact
 * big-endian byte layout written by saveToFile and read by loadGeoData, and Java serialization
 * with custom ring encoding written by exportDatabaseToFile and read by loadBundledGeoData and
 * readGeoDataFile. A separate path tests a point against raw GeoJSON text with org.json while
 * static stopwatches and counters record where the time goes.
 */
package za.co.dravidex.thetreeapp.utils;

import android.content.res.AssetManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.services.TreeService;

/**
 * geoDataByGuid belongs to each instance, while the caches, counters, timers and factory are
 * static and shared by every instance and by the static helpers.
 */
public class GeoJSONUtils implements TreeService.TreeRowCallback {
    private static final String TAG = "GeoJSONUtils";
    private AssetManager assetManager;
    public static int polygonCount=0, multiPolygonCount = 0;// just for diagnostics

    /**
     * One factory is shared by every JTS ring and polygon built in getJtsPolygon and
     * getJtsMultiPolygon.
     */
    private static GeometryFactory geometryFactory = new GeometryFactory();
    /**
     * Names the asset opened by loadBundledGeoData and the file written by exportDatabaseToFile
     * and read by printIdsAtPoint, so all three use the Java-serialized format.
     */
    private static String binaryFileName = "shapeFiles.binary";
    /**
     * pointsRead counts coordinates parsed by parseGsonCoordinates and pointsWritten counts points
     * emitted by writeRing; exportDatabaseToFile reports both.
     */
    public static int pointsRead = 0, pointsWritten = 0;

    private static class MyLatLng implements Serializable
    {
        private static final long serialVersionUID = 0L;
        public MyLatLng(LatLng ll)
        {
            lat = (float)ll.latitude;
            lng = (float)ll.longitude;
        }
        float lat,lng;

        public LatLng toLatLng()
        {
            return new LatLng(lat,lng);
        }
    }

    /**
     * One GeoJSON polygon: the first ring is the outer boundary and any further rings are holes,
     * so numShapes is holes.length + 1 when valid. invalid marks a polygon with no rings; such a
     * polygon contains nothing and returns null from getJtsPolygon.
     */
    private static class Polygonn implements Serializable {
        static final long serialVersionUID = -2283366141743712051L;
        int numShapes;
        /**
         * Transient because writeObject and readObject encode the rings themselves as float pairs
         * instead of serializing LatLng objects.
         */
        transient List<LatLng> outerShape;
        transient List<LatLng> [] holes;
        boolean invalid;
        /**
         * Set by the byte-array constructor to the bytes it consumed, so Feature can step to the
         * next polygon.
         */
        int byteSize;

        /**
         * Reads the layout save writes: an int ring count, then each ring as an int point count
         * followed by eight bytes per point. A count of 0 marks the polygon invalid and consumes
         * just the four count bytes.
         */
        public Polygonn(byte[] source, int offset)
        {
            int start = offset;
            this.numShapes = readInt(source,offset);
            offset += 4;
            if (this.numShapes==0)
            {
                invalid=true;
            }
            else
            {
                outerShape = readLatLngs(source,offset);
                // Advances by the ring's encoded size, e.g. a 5-point ring spans 4 + 5*8 = 44
                // bytes.
                offset += byteSizeOf(outerShape);
                // A single ring gives a zero-length holes array rather than null, so contains,
                // simplify and getJtsPolygon can loop over it.
                holes = new ArrayList[this.numShapes > 1?(this.numShapes-1):0];
                for(int i=1;i<this.numShapes;i++)
                {
                    holes[i-1] = readLatLngs(source,offset);
                    offset += byteSizeOf(holes[i-1]);
                }
            }

            // Bytes consumed since start, including the four-byte ring count.
            byteSize = offset-start;
        }

        /**
         * Passes longitude as the JTS x and latitude as the JTS y. With latitude holding the first LatLng argument, as
         * MyLatLng assumes, JTS gets longitude first.
         */
        private LinearRing toLinearRing(List<LatLng> ll)
        {
            Coordinate []coordinates = new Coordinate[ll.size()];
            int n=0;
            for (LatLng latLng : ll)
                coordinates[n++] = new Coordinate(latLng.longitude,latLng.latitude);

            // GeoJSON rings repeat their first point as the last, which gives the closed ring a
            // JTS LinearRing needs.
            return new LinearRing(new CoordinateArraySequence(coordinates),geometryFactory);
        }

        private ArrayList<LatLng> readRing(ObjectInputStream objectInputStream)
                throws IOException
        {
            // Reads the count writeRing wrote, then that many latitude/longitude float pairs; the
            // list is presized to the count.
            int numLatLngs = objectInputStream.readInt();
            ArrayList<LatLng> ls = new ArrayList<>(numLatLngs);
            while (--numLatLngs>=0)
            {
                // Java evaluates arguments left to right, so the first float read becomes the
                // first LatLng argument, matching writeRing's latitude-then-longitude order.
                ls.add(new LatLng(objectInputStream.readFloat(),objectInputStream.readFloat()));
            }
            return ls;
        }

        private void writeRing(List<LatLng> ringPoints, ObjectOutputStream objectOutputStream)
                throws IOException
        {
            // Each point is narrowed to float, so about seven significant digits survive, and it
            // is written latitude first.
            objectOutputStream.writeInt(ringPoints.size());
            for (LatLng latLng : ringPoints) {
                objectOutputStream.writeFloat((float)latLng.latitude);
                objectOutputStream.writeFloat((float)latLng.longitude);
                pointsWritten++;
            }
        }

        /**
         * Mirrors writeObject step for step: a boolean flag, and when it is false the outer ring,
         * a hole count and each hole ring. Changing one side without the other corrupts every
         * object read after it in the stream.
         */
        private void readObject(ObjectInputStream objectInputStream)
                throws IOException, ClassNotFoundException {
            invalid = objectInputStream.readBoolean();
            if (invalid)
                return;

            deserializeTimer.start();
            outerShape = readRing(objectInputStream);
            int numHoles = objectInputStream.readInt();
            this.holes = new ArrayList[numHoles];
            for(int i=0;i<numHoles;i++)
            {
                holes[i] = readRing(objectInputStream);
            }
            deserializeTimer.stop();

        }

        /**
         * Writes no default fields, so the stream form is exactly the flag and the rings; an
         * invalid polygon writes only the flag.
         */
        private void writeObject(ObjectOutputStream objectOutputStream)
                throws IOException {
            objectOutputStream.writeBoolean(invalid);
            if (invalid)
                return;

            writeRing(outerShape,objectOutputStream);
            objectOutputStream.writeInt(holes.length);
            for (List<LatLng> hole : holes) {writeRing(hole,objectOutputStream);}
        }

        /**
         * Uses geodesic edges (the true argument). A point inside the outer ring but inside any
         * hole is outside the polygon.
         */
        public boolean contains(LatLng ll)
        {
            if (invalid || !com.google.maps.android.PolyUtil.containsLocation(ll,outerShape, true))
                return false;
            for (List<LatLng> hole : holes) {
                if (com.google.maps.android.PolyUtil.containsLocation(ll, hole,true))
                    return false;
            }
            return true;
        }

        /**
         * Converts each ring to a JTS LinearRing, keeping the hole order.
         */
        public Polygon getJtsPolygon() {
            if (invalid)
                return null;
            LinearRing outerRing = toLinearRing(outerShape);
            LinearRing []holeRings = new LinearRing[holes.length];
            for(int i = 0 ; i < holeRings.length ; i++)
                holeRings[i] = toLinearRing(holes[i]);

            return new Polygon(outerRing,holeRings,geometryFactory);
        }

        /**
         * Writes the layout the byte-array constructor reads and returns the offset just past it.
         * The caller must size target: this polygon needs 4 bytes plus byteSizeOf of each ring.
         * The number of holes written follows numShapes, not holes.length.
         */
        public int save(byte[] target, int offset) {
            writeInt(numShapes,target,offset);
            offset += 4;
            if (!invalid)
            {
                offset = writeLatLngs(outerShape,target,offset);
                for(int i = 1 ; i < numShapes ; i++)
                    offset = writeLatLngs(holes[i-1],target,offset);
            }
            return offset;
        }

        /**
         * Replaces each ring with the reduced version from PolyUtil.simplify, whose tolerance is
         * in meters; an invalid polygon is left unchanged.
         */
        public void simplify(double threshold) {
            if (invalid)
                return;
            outerShape = com.google.maps.android.PolyUtil.simplify(outerShape,threshold);
            for(int i=0; i < holes.length ; i++)
                holes[i] = com.google.maps.android.PolyUtil.simplify(holes[i], threshold);
        }

        /**
         * Takes a GeoJSON polygon coordinate array: rings of [longitude, latitude] positions. A
         * null or empty array yields an invalid polygon with numShapes 0, and byteSize stays 0 on
         * this path.
         */
        public Polygonn(JsonArray coordinates) throws JSONException {
            if (coordinates==null || coordinates.size()==0)
            {
                invalid=true;
                return;
            }

            numShapes = coordinates.size();
            if (numShapes>0)
            {
                outerShape = parseGsonCoordinates(coordinates.get(0).getAsJsonArray());
                holes = new ArrayList[numShapes > 1?(numShapes-1):0];
                for(int i=1;i<numShapes;i++)
                    holes[i-1] = parseGsonCoordinates(coordinates.get(i).getAsJsonArray());
            }
            else
                invalid=true;

        }


    }

    /**
     * One GeoJSON geometry held as an array of polygons: one for Polygon, one per member for
     * MultiPolygon, and none for any other type.
     */
    private static class Feature implements Serializable{

        private static final long serialVersionUID = 0L;
        int byteSize;
        Polygonn polygons[] = {};
        /**
         * An exception from a missing type or coordinates member propagates to the GeoData
         * constructor, which catches it.
         */
        public Feature(JsonObject geometry) throws JSONException
        {
            String type = geometry.get("type").getAsString();
            JsonArray coordinates = geometry.getAsJsonArray("coordinates");
            switch (type)
            {
                case "Polygon":
                    polygons = new Polygonn[1];
                    polygons[0] = new Polygonn(coordinates);
                    break;
                case "MultiPolygon":
                    // A MultiPolygon's coordinates are an array of polygon coordinate arrays, each
                    // handed to Polygonn as it is.
                    polygons = new Polygonn[coordinates.size()];
                    for (int i = 0; i < coordinates.size(); i++)
                        polygons[i] = new Polygonn(coordinates.get(i).getAsJsonArray());
                    break;
                default:
                    // Unknown types keep the empty polygons array, so the feature contains nothing
                    // and saves as a zero count.
                    log("Unknown type!" + type);
                    break;
            }
        }

        /**
         * Reads an int polygon count, then each polygon, summing their byteSize so byteSize covers
         * the whole feature.
         */
        public Feature(byte[] source, int offset)
        {
            int start = offset;
            int numPolygons = readInt(source,offset);
            offset += 4;
            polygons = new Polygonn[numPolygons];
            for (int i=0;i<numPolygons;i++)
            {
                polygons[i] = new Polygonn(source,offset);
                offset += polygons[i].byteSize;
            }

            byteSize = offset-start;

        }

        /**
         * True as soon as any polygon contains the point; null entries are skipped.
         */
        public boolean contains(LatLng ll)
        {
            for (Polygonn polygonn : polygons) {
                if (polygonn != null && polygonn.contains(ll)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Writes the polygon count and then each polygon in array order, matching the byte-array
         * constructor.
         */
        public int save(byte[] target, int offset) {
            writeInt(polygons.length,target,offset);
            offset += 4;
            for (Polygonn polygonn : polygons)
                offset = polygonn.save(target,offset);
            return offset;
        }
    }

    /**
     * Interface used by the tree table reader
     * @param treeGuid the guid of the tree
     * @param treeId the Id of the tree
     * @param shapeFileBlob the original blob data
     */
    @Override
    public void onTreeRow(String treeGuid,Integer treeId,byte[]shapeFileBlob) {
        // The blob is decoded with the platform default charset; a null blob is skipped, so that
        // guid gets no new entry.
        if (shapeFileBlob != null)
            put(treeGuid,treeId,new String(shapeFileBlob));

    }

    /**
     * The shapes of one tree, with its guid and numeric id. Only Java serialization keeps the
     * guid; the byte layout stores the id and features alone.
     */
    public static class GeoData implements Serializable{

        private static final long serialVersionUID = 0L;
        public String guid;
        public Integer id;
        private ArrayList<Feature> features;


        /**
         * Used by loadGeoData before restore fills id and features; guid stays null.
         */
        public GeoData(){}

        public GeoData(String guid, Integer id,String rawJson) {
            this.guid = guid;
            this.id = id;

            // The regex matches one backslash, so every backslash is removed, e.g. {\"type\":...}
            // becomes {"type":...}.
            String json = rawJson.replaceAll("\\\\","");
            this.features = new ArrayList<>();


            try {
                JsonObject rootObject = new JsonParser().parse(json).getAsJsonObject();
                JsonArray features = rootObject.getAsJsonArray("features");
                // getAsJsonArray returns null when the root has no features member, so a bare
                // geometry object is accepted as well.
                if (features ==null)
                {
                    // no feature collection: the root object is the geometry itself
                    this.features.add(new Feature(rootObject));
                }
                else
                {
                    for (int i = 0; i < features.size(); i++)
                    {
                        JsonObject feature = features.get(i).getAsJsonObject();
                        // Only each feature's geometry is kept; its properties are ignored.
                        this.features.add(new Feature(feature.getAsJsonObject("geometry")));
                    }
                }

            } catch (Exception e) {
                // Any failure ends parsing: features already added are kept, later ones are lost,
                // and the object is still built.
                e.printStackTrace();
                GeoJSONUtils.log("%s", json);
            }
        }

        /**
         * True if any feature contains the point; with no features, false.
         */
        private boolean containsPoint(LatLng currentLocation) {
            for (Feature polygon : features)
                if (polygon.contains(currentLocation))
                    return true;
            return false;
        }

        /**
         * Flattens every polygon of every feature into one JTS MultiPolygon, in feature order.
         */
        public MultiPolygon getJtsMultiPolygon() {
            ArrayList<Polygon> polygons = new ArrayList<>();
            for (Feature feature : features) {
                for (Polygonn polygon : feature.polygons)
                    polygons.add(polygon.getJtsPolygon());
            }

            return new MultiPolygon(polygons.toArray(new Polygon[0]),geometryFactory);
        }

        /**
         * Reads the layout save writes and returns the offset after this record, so the caller can
         * read the next one. guid is not in the layout and is left untouched.
         */
        public int restore(byte[] source, int offset) {
            this.id = readInt(source,offset);
            offset += 4;
            int numFeatures = readInt(source,offset);
            offset += 4;
            this.features = new ArrayList<>(numFeatures);
            while (--numFeatures>=0)
            {
                Feature feat = new Feature(source,offset);
                this.features.add(feat);
                offset += feat.byteSize;
            }
            return offset;
        }

        /**
         * Writes the id, the feature count and then each feature, big-endian. id is unboxed, so it
         * must be non-null. Returns the next free offset.
         */
        public int save(byte[] target, int offset) {
            writeInt(this.id,target,offset);
            offset += 4;
            writeInt(this.features.size(),target,offset);
            offset += 4;
            for (Feature feature : this.features)
                offset = feature.save(target,offset);
            return offset;
        }
    }

    /**
     * Reads a coordinates array of [longitude, latitude] pairs, swapping each into LatLng order. A
     * JSONException is logged and the points read so far are returned.
     */
    public static ArrayList<LatLng> parseLatLngs(JSONObject field)
    {
        ArrayList<LatLng> out = new ArrayList<>();

        try {
            JSONArray polys = field.getJSONArray("coordinates");
            out.ensureCapacity(polys.length());
            for(int i=0;i<polys.length();i++)
            {
                JSONArray entry = polys.getJSONArray(i);
                double lng = entry.getDouble(0);
                double lat = entry.getDouble(1);
                out.add(new LatLng(lat,lng));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Like parseLatLngs, but each position's third element becomes the heatmap weight; a position
     * with fewer than three numbers ends parsing there.
     */
    public static ArrayList<com.google.maps.android.heatmaps.WeightedLatLng> parseLatLngsWithAltitude(JSONObject field)
    {
        ArrayList<com.google.maps.android.heatmaps.WeightedLatLng> out = new ArrayList<>();
        try {
            JSONArray polys = field.getJSONArray("coordinates");
            out.ensureCapacity(polys.length());
            for(int i=0;i<polys.length();i++)
            {
                JSONArray entry = polys.getJSONArray(i);
                double lng = entry.getDouble(0);
                double lat = entry.getDouble(1);
                double altitude = entry.getDouble(2);
                out.add(new com.google.maps.android.heatmaps.WeightedLatLng(new LatLng(lat,lng),altitude));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    public void register() {
        // Hands this object to TreeService as its row callback, so the rows it passes to onTreeRow
        // fill geoDataByGuid.
        TreeService.forEachShapeFile(this);
    }


    public static int readInt(byte[] source, int offset)
    {
        // Big-endian: the first byte is the most significant. Masking with 0xff stops sign
        // extension, so bytes 00 00 01 2C give 300, and FF FF FF FF give -1 because the top byte
        // lands in the sign bit.
        return  (source[offset++]&0xff)<<24 |
                (source[offset++]&0xff)<<16 |
                (source[offset++]&0xff)<<8 |
                (source[offset++]&0xff);
    }

    public static void writeInt(int n, byte[] source, int offset)
    {
        // Unsigned shifts, then a byte cast: writeInt(300) stores 00 00 01 2C, which readInt turns
        // back into 300. Four bytes from offset must be available.
        source[offset++] = (byte)(n >>> 24 & 0xff);
        source[offset++] = (byte)(n >>> 16 & 0xff);
        source[offset++] = (byte)(n >>> 8 & 0xff);
        source[offset] = (byte)(n & 0xff);
    }



    public static LatLng readLatLng(byte[] source, int offset)
    {
        // Decodes two raw float bit patterns, latitude at offset and longitude at offset+4, and
        // widens them back to double.
        float lat = Float.intBitsToFloat(readInt(source,offset));
        offset += 4;
        float lng = Float.intBitsToFloat(readInt(source,offset));
        return new LatLng(lat,lng);
    }

    /**
     * Writes latitude at offset and longitude at offset+4, the order readLatLng reads them back.
     */
    public static void writeLatLng(LatLng ll, byte[] source, int offset)
    {
        int z = Float.floatToRawIntBits((float) ll.latitude);
        int i = Float.floatToRawIntBits((float) ll.longitude);
        writeInt(z, source, offset);
        writeInt(i,source,offset+4);
    }

    public static List<LatLng> readLatLngs(byte[] source, int offset)
    {
        // Layout: an int point count, then eight bytes per point; byteSizeOf gives the total span.
        int numCoordinates = readInt(source,offset);
        offset += 4;
        List<LatLng> result = new ArrayList<>(numCoordinates);
        while (--numCoordinates>=0)
        {
            result.add(readLatLng(source, offset));
            offset += 8;
        }
        return result;
    }

    /**
     * Returns the offset after the last point, so calls can be chained.
     */
    public static int writeLatLngs(List<LatLng> latLngs, byte[] source, int offset)
    {
        writeInt(latLngs.size(),source,offset);
        offset += 4;
        for (LatLng hole : latLngs)
        {
            writeLatLng(hole,source,offset);
            offset += 8;
        }
        return offset;
    }

    public static int byteSizeOf(List<LatLng> increaseSizeBy) {
        // Must match writeLatLngs: 4 count bytes plus 8 per point, e.g. an empty list takes 4
        // bytes.
        return increaseSizeBy.size()*8 + 4;
    }

    private static void readDoubleProbe() throws IOException {
        new DataInputStream(new ByteArrayInputStream(new byte[100])).readDouble();
    }

    // serializes and compresses the loaded data, logging the sizes
    private void testSerialization() {
        log("loaded all data");
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1000000);
        log("allocated test bao buffer");
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(baos);
            objectOutputStream.writeObject(geoDataByGuid);
            objectOutputStream.close();
            log("serialized all data");
            byte[] bytes = baos.toByteArray();
            log("serialized all data size = " + bytes.length);
            log("deserialized all data: " + new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject());
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(compressed);
            deflaterOutputStream.write(bytes);
            deflaterOutputStream.close();
            log(" compressed serialized data to %d", compressed.size());
            ByteArrayInputStream compressedInput = new ByteArrayInputStream(compressed.toByteArray());
            new InflaterInputStream(compressedInput).read(bytes, 0, bytes.length);
            log("and decompressed again");
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the Java-serialized file from a fixed path and logs the ids of every record whose
     * shapes contain pos, with their count.
     */
    public static void printIdsAtPoint(LatLng pos)
    {
        StringBuilder b = new StringBuilder();
        int n=0;
        for (GeoData data : readGeoDataFile("c:/tmp/" + binaryFileName)) {
            if (data.containsPoint(pos)) {
                b.append(data.id).append(',');
                n++;
            }
        }
        log("ids at point %s total:%d\n%s", pos, n, b);

    }

    /**
     * Each element is one polygon's ring array; a JSONException on one polygon is logged and the
     * loop moves on to the next.
     */
    public static boolean multiPolygonContains(JSONArray coordinates, LatLng ll) {
        for(int i=0;i<coordinates.length();i++)
        {
            try {
                if (polygonContains(coordinates.getJSONArray(i),ll))
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean polygonContains(JSONArray coordinates, LatLng ll)
    {
        // must find a point in the outer shape and none of the inner shapes
        if (coordinates==null || coordinates.length()==0)
            return false;
        // found records whether the outer ring (index 0) holds the point; outOfHole becomes true
        // when a later ring does, which also ends the loop early.
        boolean found = false;
        boolean outOfHole = false;
        int i=0;
        ArrayList<LatLng> parsed = new ArrayList<>();
        while (i<coordinates.length() && !outOfHole) {
            try {
                parsed.clear();
                JSONArray entry = coordinates.getJSONArray(i);
                for (int n = 0; n < entry.length(); n++) {
                    JSONArray entry2 = entry.getJSONArray(n);
                    // Each stop on one stopwatch is paired with a start on another, so the loop's
                    // time is split between JSON access, coordinate building and the PolyUtil
                    // call.
                    jsonTimer.stop();
                    coordinateTimer.start();
                    // GeoJSON puts longitude first, so index 1 is the latitude.
                    parsed.add(new LatLng(entry2.getDouble(1),entry2.getDouble(0)));
                    coordinateTimer.stop();
                    jsonTimer.start();
                }
                jsonTimer.stop();
                googleMapsTimer.start();
                if (i==0)
                    found = com.google.maps.android.PolyUtil.containsLocation(ll,parsed,true);
                else
                    outOfHole = com.google.maps.android.PolyUtil.containsLocation(ll,parsed,true);
                googleMapsTimer.stop();
                jsonTimer.start();
                i++;
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed ring ends the scan, and the result uses whatever found and outOfHole
                // held at that point.
                break;
            }
        }

        // E.g. a point inside the outer ring and in no hole gives true; a point inside the outer
        // ring and inside the second hole gives false.
        return found && !outOfHole;

    }

    /**
     * Resets the three stopwatches and both geometry counters; logTimings calls it after
     * reporting.
     */
    public static void resetTimers()
    {
        jsonTimer.reset();
        coordinateTimer.reset();
        googleMapsTimer.reset();
        multiPolygonCount=0;
        polygonCount=0;
    }

    /**
     * Parses the text with org.json on every call. The root must have a features array, otherwise
     * the JSONException is logged and false returned. Only Polygon and MultiPolygon geometries are
     * tested; others are skipped. Backslashes are stripped as in GeoData.
     */
    public static boolean isPointInGeoJson(String json, LatLng ll)
    {
        jsonTimer.start();
        try {
            json = json.replaceAll("\\\\","");

            JSONObject root = new JSONObject(json);
            JSONArray features = root.getJSONArray("features");
            for (int i=0;i<features.length();i++)
            {
                JSONObject feature = features.getJSONObject(i);
                JSONObject geometry = feature.getJSONObject("geometry");
                String type = geometry.getString("type");
                JSONArray coordinates = geometry.getJSONArray("coordinates");
                switch (type)
                {
                    case "Polygon":
                        polygonCount++;
                        if (polygonContains(coordinates, ll)) {
                            jsonTimer.stop();
                            return true;
                        }
                        break;
                    case "MultiPolygon":
                        multiPolygonCount++;
                        if (multiPolygonContains(coordinates,ll)) {
                            jsonTimer.stop();
                            return true;
                        }
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonTimer.stop();
        return false;
    }

    /**
     * Shared by loadBundledGeoData and loadGeoData under lock: loadBundledGeoData returns whatever
     * list is present, including one loadGeoData filled, while loadGeoData reloads whenever its
     * key differs from cachedKey.
     */
    private static ArrayList<GeoData> geoDataCache = null;
    /**
     * Key of the list in geoDataCache as set by loadGeoData; it starts null, and since loadGeoData
     * never compares against null, its first call always reloads.
     */
    private static String cachedKey;
    private static final Object lock = new Object();

    // loads the serialized GeoData objects from the bundled binary asset, no options.
    public static ArrayList<GeoData> loadBundledGeoData() {

        synchronized (lock)
        {
            if (null == geoDataCache)
            {
                // The empty list is cached before reading, so a failed read leaves an empty or
                // partial list that later calls return without retrying.
                geoDataCache = new ArrayList<>();
                try (ObjectInputStream objectInputStream = new ObjectInputStream(new BufferedInputStream(BaseApp.getInstance().getAssets().open(binaryFileName)))) {
                    Log.d(TAG,"created object stream");
                    // Reads until an object that is not a GeoData, such as the "end" string
                    // exportDatabaseToFile writes last; reaching end of stream instead throws and
                    // lands in the catch, keeping the records read so far.
                    while (true)
                    {
                        Object obj = objectInputStream.readObject();
                        if (obj instanceof GeoData)
                            geoDataCache.add((GeoData)obj);
                        else
                            break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception reading geo files: " + e + " : " + e.getMessage());
                    e.printStackTrace();
                }

            }

            return geoDataCache;
        }
    }

    // reads the bundled asset shapeFile file into memory, cached per key.
    public static ArrayList<GeoData> loadGeoData(String dataFileNameUsedAsKey) {
        // The asset name comes from a string resource unless billing supplies one; only
        // dataFileNameUsedAsKey, not this name, decides whether the cache is reused.
        String fileName = BaseApp.getInstance().getResources().getString(R.string.shapeFileName);
        if (BaseApp.getContainer().billing != null)
            fileName = BaseApp.getContainer().billing.getShapeFileName();

        if (null == dataFileNameUsedAsKey)
            dataFileNameUsedAsKey = "null";

        synchronized (lock)
        {
            // A different key discards the cached list, e.g. calling with "a" then "b" reloads,
            // while "a" twice reuses the same list.
            if (!dataFileNameUsedAsKey.equals(cachedKey))
            {
                cachedKey = dataFileNameUsedAsKey;
                geoDataCache =null;
            }

            if (null == geoDataCache)
            {
                geoDataCache = new ArrayList<>();
                try (InputStream is = BaseApp.getInstance().getAssets().open(fileName)) {
                    // The whole asset is copied into memory; the buffer grows past its initial two
                    // million bytes if needed.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(2000000);
                    Log.d(TAG,"alocated ba ");

                    int n;
                    byte[] tmp = new byte[1024];
                    while ( (n = is.read(tmp) ) >= 0)
                        baos.write(tmp,0,n);
                    Log.d(TAG,"done reading binalry file from apk");

                    byte[]bytes = baos.toByteArray();
                    // Layout from saveToFile: a record count, then each GeoData's id, feature
                    // count and features; restore returns the offset of the next record.
                    n = readInt(bytes,0);
                    int offset = 4;
                    while (--n>=0)
                    {
                        GeoData data = new GeoData();
                        offset = data.restore(bytes,offset);
                        geoDataCache.add(data);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Exception reading geo files: " + e + " : " + e.getMessage());
                    e.printStackTrace();
                }
            }

            return geoDataCache;

        }
    }


    // reads serialized GeoData objects from a file
    public static ArrayList<GeoData> readGeoDataFile(String binFile){
        // Same stop rule as loadBundledGeoData; any exception, including a missing file, returns
        // the records read so far.
        ArrayList<GeoData> result = new ArrayList<>();
        try (ObjectInputStream objectInputStream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(binFile))))
        {

            while (true)
            {
                Object obj = objectInputStream.readObject();
                if (obj instanceof GeoData)
                    result.add((GeoData)obj);
                else
                    break;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Writes the byte layout loadGeoData reads. Records with null geoJson are skipped in both
     * passes, so the leading count matches the records written. Everything must fit in the fixed
     * 16,000,000-byte buffer, and only the first offset bytes reach the file; e.g. no shapes gives
     * a four-byte file holding 0.
     */
    public static void saveToFile(String path, Collection<TreeShapeExporter.TreeRecord> data)
            throws IOException {

        byte []bytes = new byte[16000000];
        int numShapes = 0;
        for (TreeShapeExporter.TreeRecord record : data)
        {
            if (record.geoJson != null)
                numShapes++;
        }

        writeInt(numShapes,bytes,0);
        int offset = 4;
        for (TreeShapeExporter.TreeRecord record : data) {
            if (record.geoJson==null)
                continue;
            // Each record's JSON is parsed here; a parse failure still writes the record, with no
            // features.
            GeoData geoData = new GeoData(record.treeGuid, record.treeId, record.geoJson);
            log("saving %d, start=%d ",record.treeId,offset);
            offset = geoData.save(bytes,offset);
        }

        FileOutputStream fos = new FileOutputStream(path);
        fos.write(bytes,0,offset);
        fos.close();

    }

    public static void exportDatabaseToFile(String[] args) {

        byte [] test = new byte[4];
        // Round-trips -10 through 299 through writeInt and readInt and logs each pair, covering
        // negative values and the byte boundary between 255 and 256.
        for(int n=-10;n<300;n++)
        {
            writeInt(n,test,0);
            int ii = readInt(test,0);
            log("%d becomes %d ",n,ii);
        }
        log("Running, trying to load db...");
        GeoJSONUtils util = new GeoJSONUtils();
        try {
            Class.forName("org.sqlite.JDBC");
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:C:/tmp/data.db");
                 ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream("c:/tmp/" + binaryFileName)));
                 Statement statement = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
            File dbFile = new File("C:/tmp/thetreeapp.db");


            log("connected? %s ", c);

            // Reads the shapefileLight column; rows where it is null are skipped.
            statement.execute("select treeguid, treeId, shapefileLight from treedetails ");
            ResultSet rs = statement.getResultSet();

            int n = 0;
            int sh = 0;
            while (rs.next())
            {
                // uses the light shape file column
                String guid = rs.getString(1);
                Integer id = rs.getInt(2);
                String sz = rs.getString(3);
                if (sz==null)
                    continue;

                // Each record goes through Java serialization, which runs Polygonn.writeObject and
                // so increments pointsWritten.
                objectOutputStream.writeObject(new GeoData(guid,id,sz));
                n++;
                sh += sz.length();
            }

            log("loaded %d shapefiles, total size: %d. num point read %d, num point wrote %d ", n, sh, pointsRead, pointsWritten);
            rs.close();

            // This trailing string is the terminator readers stop on, since it is not a GeoData.
            objectOutputStream.writeObject("end");
            objectOutputStream.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss.SSS");

    /**
     * Prints to standard output, prefixed with the minutes, seconds and milliseconds of the
     * current time; format follows String.format.
     */
    public static void log(String format, Object... args)
    {
        System.out.print(timeFormat.format(new Date())+" ");
        System.out.println(String.format(format,args));
    }

    private void noOp(){}

    static Stopwatch deserializeTimer = new Stopwatch();
    public static final Stopwatch jsonTimer = new Stopwatch(),coordinateTimer = new Stopwatch(), googleMapsTimer = new Stopwatch();

    /**
     * Logs the accumulated times and counts, then resets them so each report covers only the
     * period since the last one.
     */
    public static void logTimings()
    {
        Log.i(TAG, String.format("Time spent in: json %d, double %d, googlemaps %d. parsed%d polygons and %d multi-polies ",
                jsonTimer.getElapsed(),
                coordinateTimer.getElapsed(),
                googleMapsTimer.getElapsed(),
                polygonCount,
                multiPolygonCount
        ));
        resetTimers();
    }

    private static GeoJSONUtils instance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static GeoJSONUtils getInstance()
    {
        GeoJSONUtils result = instance;
        if (result == null)
        {
            result = instance = new GeoJSONUtils();
        }

        return result;
    }

    public GeoJSONUtils()
    {
        // A TreeMap orders entries by guid, so findGuidsContaining returns guids in sorted order.
        geoDataByGuid = new TreeMap<>();
    }

    /**
     * Filled only by put, one GeoData per guid; a second put for the same guid replaces the first.
     */
    private TreeMap<String,GeoData> geoDataByGuid;

    public boolean containsGuid(String guid)
    {
        return geoDataByGuid.containsKey(guid);
    }

    // iterates over all the trees and collects the ids of those whose shapes contain ll.
    public ArrayList<Integer> collectIdsContaining(LatLng ll,ArrayList<Integer> output, String dataFileNameUsedAsKey)
    {
        Log.d(TAG, "Getting all trees containing " +ll);
        // Scans the list from loadGeoData rather than geoDataByGuid, and appends to output without
        // clearing it, returning that same list.
        for(GeoData data : loadGeoData(dataFileNameUsedAsKey))
        {
            if (data.containsPoint(ll))
                output.add(data.id);
        }

        Log.d(TAG, "Done Getting all trees , found  " +output.size());

        return output;
    }

    public ArrayList<String> findGuidsContaining(LatLng ll)
    {
        ArrayList<String> guids = new ArrayList<>();
        // Tests every stored shape, in guid order.
        for(String guid : geoDataByGuid.keySet())
        {
            GeoData data = geoDataByGuid.get(guid);
            if (data!=null && data.containsPoint(ll))
                guids.add(guid);
        }

        return guids;
    }

    public void put(String guid, Integer id,String json)
    {
        geoDataByGuid.put(guid,new GeoData(guid,id,json));
    }


    /**
     * Turns [longitude, latitude] positions into LatLng(latitude, longitude); extra elements such
     * as altitude are ignored, and a position with fewer than two elements throws.
     */
    private static ArrayList<LatLng> parseGsonCoordinates(JsonArray coordinates) throws JSONException
    {
        ArrayList<LatLng> result = new ArrayList<>(coordinates.size());
        for(int i=0;i<coordinates.size();i++)
        {
            JsonArray entry = coordinates.get(i).getAsJsonArray();
            result.add(new LatLng(entry.get(1).getAsDouble(),entry.get(0).getAsDouble()));
            pointsRead++;
        }
        return result;
    }
}
