/*
 * Maps numbered app resources (HTML text, images, shapes, sounds and bird distribution GeoJSON) to
 * entry names built from printf-style patterns, and reads them through ZipFileReader or the file
 * system. ResourceFile holds one such pattern, creates its parent directory when constructed, and
 * turns integer ids into names; its text readers turn the ZipFileReader.EMPTY_BYTES sentinel into
 * null. BlobTable pairs a table's key and blob columns: exportBlobs writes each non-empty blob to
 * a file named by its key, numbering repeated keys, and readAllBlobs reads those numbered names
 * back in order. The two JDBC/SQLite exporters share the static connection and produce those files
 * from a database.
 */
package za.co.dravidex.thetreeapp.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class TreeData {
    /**
     * Shared by exportAllTables and exportShapeFiles; each assigns a fresh connection here before
     * using it.
     */
    private static Connection connection;


    /**
     * Reads until read returns -1, so a 10,000-byte stream arrives in chunks of up to 4096 bytes;
     * the bytes are decoded with the platform default charset.
     */
    public static String readStream(InputStream is) throws IOException {

        // default output stream to 4k
        int bufferSize = 1024 * 4;
        ByteArrayOutputStream output = new ByteArrayOutputStream(bufferSize);
        byte[] buffer = new byte[bufferSize];
        int n = 0;
        while (true) {
            // A read may fill only part of the buffer, so only the first n bytes are copied out.
            n = is.read(buffer);
            if (n < 0) {
                break;
            }
            output.write(buffer, 0, n);
        }
        // The caller's stream is closed here, so it cannot be reused after this call.
        is.close();
        output.close();
        return output.toString();
    }


    public static class ResourceFile {
        /**
         * Starts at 1 and is advanced only by newTempFile, so the first candidate name uses 1.
         */
        int counter = 1;
        String pattern;
        File directory;
        private String altPattern;
        private static final String TAG = "ResourceField";

        public ResourceFile(String pattern) {
            this.pattern = pattern;
            // The directory is the text before the last '/', e.g. "TreeText" for
            // "TreeText/treeTxt_%d.html"; a pattern with no '/' makes substring throw. The path is
            // relative to the working directory.
            directory = new File(pattern.substring(0, pattern.lastIndexOf('/')));
            directory.mkdirs();
        }

        public static void copyFile(File src, File target) throws IOException {
            byte[] bytes = readBytes(src);
            writeFile(target, bytes);
        }
        /**
         * Allocates an array of exactly the file's length; returns null for a missing file or on
         * IOException.
         */
        public static byte[] readBytes(File f)  {
            if (!f.exists()) return null;
            int bufferSize = (int) f.length();
            byte[] buffer = new byte[bufferSize];
            int bytesRead = 0;
            try {
                InputStream is = new FileInputStream(f);

            while (true) {
                // Loops because a single read may return fewer bytes than requested; it stops once
                // the array is full or the stream ends.
                int n = is.read(buffer, bytesRead, bufferSize - bytesRead);
                bytesRead += n;
                if (bytesRead >= bufferSize || n < 0) {

                    break;
                }
            }
            is.close();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return  null;
        }
        }

        public static void writeFile(File outFile, byte[] buffer) throws IOException {
            FileOutputStream output = new FileOutputStream(outFile);
            output.write(buffer);
            output.close();
        }

        public static void writeFileAt(String fileName, byte[] buffer) throws IOException {
            writeFile(new File(fileName), buffer);
        }

        /**
         * Copies the stream into a file obtained from newTempFile, stopping when read returns 0 or
         * less; the input stream is left open.
         */
        public File saveToTempFile(InputStream is) throws IOException {
            File temp = newTempFile();
            OutputStream os = new FileOutputStream(temp);
            byte[] buffer = new byte[4096];
            while(true) {
                int count = is.read(buffer);
                if(count <= 0)
                    break;
                os.write(buffer, 0, count);
                os.flush();
            }
            os.close();
            return temp;
        }

        public File resolveFile(String entryName) {
            return new File(directory, entryName);
        }

        public File newTempFile() throws IOException {
            String name;
            File temp;
            do {
                 // Probes pattern names with increasing numbers until one does not exist, e.g.
                 // "InfoHotSpot/ihs_1.html", then "ihs_2.html" if that one is taken.
                 name = String.format(pattern, counter++);
                 temp = new File(name);
            } while (temp.exists());
            Log.d(TAG,"new temp file name:"+name);

            String f = temp.getName();
            // The free name is split at its first dot into prefix "ihs_1" and suffix ".html", and
            // createTempFile inserts extra characters between them; a name with no dot makes
            // substring throw.
            int dot = f.indexOf('.');
            temp = File.createTempFile(f.substring(0, dot), f.substring(dot), directory);
            Log.d(TAG,"new temp file created:"+temp+" exists?"+temp.exists());
            return temp;
        }

        /**
         * For single-%d patterns: the id fills the pattern and the result names the entry passed
         * to ZipFileReader.
         */
        public byte[] readEntry(int offset) {
            return ZipFileReader.readEntryBytes(String.format(pattern, offset));
        }

        public byte[] readAltEntry(int offset1, int offset2) {
            if (altPattern == null) {
                // With no alternate pattern, this sentinel makes getFlavourText return null.
                return ZipFileReader.EMPTY_BYTES;
            } else {
                return ZipFileReader.readEntryBytes(String.format(altPattern, offset1, offset2));
            }
        }
        /**
         * Reads from the file system rather than through ZipFileReader, and returns null when the
         * file is missing or unreadable.
         */
        public String readLoggedText(int searchId) {
            String fileName = String.format(pattern, searchId);
            GeoJSONUtils.log("reading file %s", fileName);
            byte[] bytes = readBytes(new File(fileName));
            return bytes == null?null:new String(bytes);
        }

        /**
         * For two-%d patterns, e.g. birdMonthlyMaps with (12, 3) gives
         * "BirdDistro/map_12_month_3.geojson".
         */
        public byte[] readEntryPair(int offset1, int offset2) {
            return ZipFileReader.readEntryBytes(String.format(pattern, offset1, offset2));
        }
        public String readTextPair(int offset1, int offset2) {
            byte[] bytes = readEntryPair(offset1, offset2);
            // This is an identity check, so only the EMPTY_BYTES instance itself becomes null;
            // other bytes are decoded with the default charset.
            return bytes==ZipFileReader.EMPTY_BYTES?null:new String(bytes);
        }

        public String readText(int offset) {

            byte[] bytes = readEntry(offset);
            return bytes==ZipFileReader.EMPTY_BYTES?null:new String(bytes);
        }

        public String getFlavourText(int offset1, int offset2) {
            byte[] bytes = readAltEntry(offset1, offset2);
            return bytes==ZipFileReader.EMPTY_BYTES?null:new String(bytes);
        }

        /**
         * Fills the main pattern with both values; with a single-%d pattern String.format ignores
         * the second argument.
         */
        public boolean hasEntry(int offset1, int offset2) {
            return ZipFileReader.hasEntry(String.format(pattern, offset1, offset2));
        }
        public File[] listEntries() {
            return listEntriesMatching(null);
        }

        /**
         * String.matches must match the whole file name, not part of it; a null regex lists every
         * file in the directory.
         */
        public File[] listEntriesMatching(final String regex) {
            FilenameFilter filter = regex == null?null:new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.matches(regex);
                }
            };
            File[] result = directory.listFiles(filter);
            // listFiles gives null when the directory is missing or cannot be read; an empty array
            // is returned so callers can loop without a null check.
            if (result == null) {
                result = new File[0];
                Log.d(TAG, "why is dir listing returning null? dir exists?"+directory.exists()+" it is "+directory);
            }
            return result;
        }

        public void writeEntry(int key, byte[] bytes) throws IOException {
            writeFileAt(String.format(pattern, key), bytes);
        }

        /**
         * Writes the entry's bytes to a file named by the decimal id inside baseDirectory; on
         * IOException it logs and still returns the File.
         */
        public File extractToFile(int speciesId, File baseDirectory) {
            byte[] soundBytes = readEntry(speciesId);

            File extract = new File(baseDirectory, ""+speciesId);
            try {
                FileOutputStream out = new FileOutputStream(extract);
                out.write(soundBytes);
                out.close();
            } catch (IOException e) {
                Log.e(TAG,"problem extracting sound "+extract);
                e.printStackTrace();
            }
            return extract;
        }

        /**
         * Only instances built with this constructor can serve readAltEntry and getFlavourText.
         */
        public ResourceFile(String pattern, String altpattern) {
            this(pattern);
            altPattern = altpattern;
        }


    }
    /**
     * These run when the class loads, and each constructor calls mkdirs, so loading TreeData
     * creates every listed directory relative to the working directory.
     */
    public static ResourceFile infoHotSpotFiles = new ResourceFile("InfoHotSpot/ihs_%d.html");
    public static ResourceFile structureImageFiles = new ResourceFile("StructureImage/str_%d");
    public static ResourceFile treeImageFiles = new ResourceFile("TreeImages/treeimg_%d");
    public static ResourceFile treeShapeFiles = new ResourceFile("TreeShapeFile/treeshape_%d.geo");
    public static ResourceFile treeShapeLightFiles = new ResourceFile("TreeShapeFileLight/ShapeLight_%d");

    /**
     * The only resource here with an alternate pattern; getFlavourText(5, 2) reads
     * "TreeText/treeTxt_5_2.html".
     */
    public static ResourceFile treeTextFiles = new ResourceFile("TreeText/treeTxt_%d.html", "TreeText/treeTxt_%d_%d.html");
    public static ResourceFile treeSoundFiles = new ResourceFile("TreeSounds/treesnd_%d");
    public static ResourceFile birdMonthlyMaps = new ResourceFile("BirdDistro/map_%d_month_%d.geojson");
    public static ResourceFile birdMaps = new ResourceFile("BirdDistro/map_%d.geojson");
    public static ResourceFile birdVagrantMonthlyMaps = new ResourceFile("BirdDistro/vagrants_%d_month_%d.geojson");
    public static ResourceFile birdVagrantMaps = new ResourceFile("BirdDistro/vagrant_%d.geojson");
    public static ResourceFile birdPointMonthlyMaps = new ResourceFile("BirdDistro/points_%d_month_%d.geojson");
    public static ResourceFile birdPointMaps = new ResourceFile("BirdDistro/points_%d.geojson");
    public static BlobTable structureTable = new BlobTable("structure", "structureImage", "structureGUID");
    /**
     * Descending iconImage order puts the highest iconImage row of each tree first, so it gets the
     * unsuffixed name.
     */
    public static BlobTable treeImageTable = new BlobTable("treeImage", "treeImage", "treeGUID", "treeGUID, iconImage desc, description");
    public static BlobTable treeTextTable = new BlobTable("treeDetails", "treetexthtml", "treeGUID");
    public static BlobTable treeShapeTable = new BlobTable("treeDetails", "shapeFile", "treeGUID");




    /**
     * Loads the SQLite JDBC driver, exports four tables into one base directory, then blanks their
     * blob columns. Export must run before clearing, because clearing overwrites every blob with
     * an empty string. The JVM is ended when done.
     */
    public static void exportAllTables(String[] args) throws Exception {

        Class.forName("org.sqlite.JDBC");
        connection = DriverManager.getConnection("jdbc:sqlite:C:/tmp/data.db");
        treeImageTable.exportBlobs(connection, "C:\\Users\\devuser\\AndroidStudioProjects\\TreeApp\\ext/");
        structureTable.exportBlobs(connection, "C:\\Users\\devuser\\AndroidStudioProjects\\TreeApp\\ext/" );
        treeTextTable.exportBlobs(connection, "C:\\Users\\devuser\\AndroidStudioProjects\\TreeApp\\ext/");
        treeShapeTable.exportBlobs(connection, "C:\\Users\\devuser\\AndroidStudioProjects\\TreeApp\\ext/");
        structureTable.clearColumn(connection);
        treeTextTable.clearColumn(connection);
        treeShapeTable.clearColumn(connection);
        treeImageTable.clearColumn(connection);


        System.exit(0);

    }

    /**
     * Uses the same text-before-last-'/' rule as the ResourceFile constructor, and throws for a
     * name without '/'.
     */
    public static boolean parentExists(String fileName) {
        File parent = new File(fileName.substring(0, fileName.lastIndexOf('/')));
        return parent.exists();
    }
    public static class BlobTable {
         String blobColumn;
         String keyColumn;
         String orderColumn;
         String tableName;
         private String basePath;
         private String clearQuery;

        public BlobTable(String table, String blobColumn, String keyColumn) {
            // Ordering by key first keeps rows with the same key adjacent, which the duplicate
            // numbering in exportBlobs depends on.
            this(table, blobColumn, keyColumn, keyColumn + ", " + blobColumn);
        }

        public BlobTable(String tableName, String blobColumn, String keyColumn, String orderColumn) {
            this.blobColumn = blobColumn;
            this.keyColumn = keyColumn;
            this.orderColumn = orderColumn;
            this.tableName = tableName;
            // No where clause, so the update blanks the blob column in every row of the table.
            clearQuery = String.format("update %s set %s = ''", tableName,  blobColumn);
            // E.g. "structure/structureImage/"; exportBlobs uses it as the export subdirectory and
            // readBlob as the entry-name prefix, so both address the same layout.
            basePath = tableName + "/"+blobColumn +"/";
        }

        private static String indexedName(String name, int index) {
            // Index 0 keeps the bare name; ("abc", 2) gives "abc_2".
            return index == 0?name:String.format("%s_%d",name, index );
        }

        public void clearColumn(Connection connection) throws Exception {
            Statement st = connection.createStatement();
            st.executeUpdate(clearQuery);

        }
        public void exportBlobs(Connection connection, String basePath ) throws Exception {
            File dir = new File(basePath + this.basePath);

            dir.mkdirs();
            Statement st = connection.createStatement();
            String query = buildQuery();
            // Every table orders by key first, so repeated keys come in adjacent rows.
            ResultSet results = st.executeQuery(query);
            String lastKey = "";
            int counter = 0;



            while (results.next()) {

                String key = results.getString(1);
                byte[] bytes = results.getBytes(2);
                // Empty or null blobs are skipped before the counter advances for them.
                if (bytes == null || bytes.length == 0) continue;
                // repeated keys get a numbered suffix so each blob gets its own file
                if (key.equalsIgnoreCase(lastKey)) {
                    // Keys A, A, A become files A, A_1, A_2; the comparison ignores case, so "a"
                    // after "A" also gets a suffix.
                    counter++;
                    key = indexedName(key, counter);
                } else {
                    counter = 0;
                    lastKey = key;
                }
                File extract = new File(dir, key);
                // An existing file with the same name is overwritten.
                FileOutputStream out = new FileOutputStream(extract);
                out.write(bytes);
                out.close();
            }

        }


        /**
         * Reads name, name_1, name_2 and so on, stopping at the first one for which readBlob
         * returns EMPTY_BYTES. Because exportBlobs skips empty blobs before numbering, the
         * exported suffixes have no gaps.
         */
        public Vector<byte[]> readAllBlobs(String name ) {
            Vector<byte[]> result = new Vector<byte[]>();
            int counter = 0;
            while (true) {
                String actualName = indexedName(name, counter);
                byte[] bytes = readBlob(actualName);
                if (bytes == ZipFileReader.EMPTY_BYTES) {
                    break;
                }
                result.add(bytes);
                counter++;
            }
            return result;
        }
        public byte[] readBlob(String name) {
            name = basePath+name;
            return ZipFileReader.readEntryBytes(name);
        }


        public String buildQuery() {
            // Key is result column 1 and blob column 2, matching getString(1) and getBytes(2) in
            // exportBlobs.
            return String.format("select %s, %s from %s order by %s ", keyColumn, blobColumn, tableName, orderColumn);
        }
    }
    static class ShapeFileExporter {
        /**
         * KITKAT is the API level where Character.isAlphabetic, used below, is available on
         * Android.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public static void exportShapeFiles(String[] args)  throws Exception  {

        Class.forName("org.sqlite.JDBC");
        connection = DriverManager.getConnection("jdbc:sqlite:C:/tmp/data.db");
        File treshape = new File("C:/tmp/shapefiles");
        Statement st = connection.createStatement();
            String query = "select scientificname, shapefilelight from treedetails";
            ResultSet results = st.executeQuery(query);
            treshape.mkdirs();
            // Every file name gets this number, so repeated scientific names still produce
            // distinct files, e.g. "Acacia karroo" with counter 3 becomes
            // "Acacia_karroo_3.geojson".
            int counter = 1;
            while (results.next()) {

                String name =results.getString(1);
                // replace everything but letters so the name is usable as a file name
                StringBuilder fixedName = new StringBuilder();
                for (int i = 0; i < name.length(); i++) {
                    char c = name.charAt(i);
                    if (Character.isAlphabetic(c)) {
                        fixedName.append(c);
                    } else {
                        fixedName.append("_");
                    }
                }
                byte[] shapeBytes = results.getBytes(2);
                // Rows without shape data are skipped without advancing the counter, so the
                // numbers stay consecutive.
                if (shapeBytes == null) {
                    continue;
                }

                String fullNanme = fixedName +"_"+counter;
                File outFile = new File(treshape, fullNanme + ".geojson");
                FileOutputStream out = new FileOutputStream(outFile);
                out.write(shapeBytes);
                out.close();
                counter++;
            }


    }}

}
