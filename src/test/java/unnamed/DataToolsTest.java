/*
 * Runs ShapeFilePackager, SampleData.runTools and TreeAssetBuilder over a fresh sample data
 * folder, then checks what they wrote. Databases are read back over JDBC with query, which returns
 * only the first column of each row as text, so the expected rows are built with SQLite's ||
 * concatenation. Shape indexes are checked with treesAt, which parses the binary index and lists
 * the trees whose shape holds a given longitude and latitude. Each test builds its own folders
 * through the TemporaryFolder rule, so no files carry over from one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import za.co.dravidex.thetreeapp.SampleData;
import za.co.dravidex.thetreeapp.utils.GeoJSONUtils;

/** Each desktop tool on a small data folder made from the schema (SampleData). */
public class DataToolsTest {

    /**
     * JUnit makes a new directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void shapeFilePackagerLinksParksAndIndexesTreeShapes() throws Exception {
        File data = folder.newFolder("data");
        SampleData.makeDataFolder(data);

        // Both arguments are the data folder, and the database and index checked below are read
        // from there.
        ShapeFilePackager.main(new String[] {data.getPath(), data.getPath()});

        File db = new File(data, "data.db");
        // Kruger (park 1) holds trees 1 and 3, Table Mountain (park 2) tree 2.
        assertEquals(Arrays.asList("1:1", "1:3", "2:2"), query(db, "select ParkId || ':' || TreeId from park_trees order by 1"));
        // Rows read tree:structure and are sorted as text by order by 1, so "1:12" comes before
        // "1:21".
        assertEquals(Arrays.asList("1:12", "1:21", "2:11", "2:23", "3:12", "3:22"),
                query(db, "select TreeID || ':' || StructureID from TreeStructureChecks order by 1"));
        // The key question no tree has is pruned.
        assertEquals(Arrays.asList("10", "11", "12", "20", "21", "22", "23"), query(db, "select StructureID from Structure order by 1"));
        File index = new File(data, "shapeFiles.binary");
        // Ids come back in the order the trees are stored in the index, so this expects tree 1
        // before tree 3.
        assertEquals(Arrays.asList(1, 3), treesAt(index, 31.5, -24.0));
        assertEquals(Arrays.asList(2), treesAt(index, 18.45, -34.0));
        assertTrue(new File(data, "TreeShapeFileLightSplit/ShapeLight_3.geo").isFile());
    }

    @Test
    public void obbBuilderWritesAssetDatabaseAndObb() throws Exception {
        File data = folder.newFolder("data");
        File assets = folder.newFolder("assets");
        SampleData.makeDataFolder(data);

        // The asset database and index are read from assets below, while the obb is read from the
        // data folder.
        SampleData.runTools(data, assets);

        File db = new File(assets, "data.db");
        // The family guid and StructureChecksFullId must be empty strings: a NULL in either would
        // make the whole concatenation NULL, and the row would not equal "tree-karroo||".
        assertEquals(Arrays.asList("tree-karroo||", "tree-protea||", "tree-tortilis||"),
                query(db, "select TreeGuid || '|' || FamGuid || '|' || StructureChecksFullId from TreeDetails order by TreeId"));
        // A single distinct row of "" means every language guid in the asset database is empty.
        assertEquals(Arrays.asList(""), query(db, "select distinct LanguageGuid from CommonNames"));
        assertEquals(Arrays.asList(""), query(db, "select distinct StructureGUID from Structure"));
        assertEquals(Arrays.asList("1:1", "1:3", "2:2"), query(db, "select ParkId || ':' || TreeId from park_trees order by 1"));
        assertTrue(query(db, "select name from sqlite_master where type = 'index'").contains("i_name_in_CommonNames"));
        // The data folder's own database keeps its guids.
        assertEquals(Arrays.asList("fam-fabaceae"), query(new File(data, "data.db"), "select FamGuid from TreeDetails where TreeId = 1"));
        // The asset index must equal the data folder's index byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(data, "shapeFiles.binary").toPath()),
                Files.readAllBytes(new File(assets, "shapeFiles.binary").toPath()));

        try (ZipFile obb = new ZipFile(new File(data, "main.1.za.co.BotanicalTreePro.obb"))) {
            TreeSet<String> folders = new TreeSet<>();
            // The first path segment of every file entry is kept, so the set holds the obb's
            // top-level folders.
            obb.stream().filter(entry -> !entry.isDirectory()).forEach(entry -> folders.add(entry.getName().split("/")[0]));
            assertEquals(new TreeSet<>(Arrays.asList("InfoHotSpot", "StructureImage", "TreeImages", "TreeShapeFile",
                    "TreeSounds", "TreeText", "tiles")), folders);
            String text = new String(obb.getInputStream(obb.getEntry("TreeText/treeTxt_1.html")).readAllBytes(), StandardCharsets.UTF_8);
            // The page itself is the assertion message, so a failing check prints the whole
            // converted text.
            assertTrue(text, text.contains("charset=utf-8") && text.contains("it\u2019s")
                    && text.contains("fonts/Cinzel-Regular.ttf") && text.contains("href=\"/glossary/1\""));
            // A windows-1252 dash beyond the five codes mapped by hand.
            assertTrue(new String(obb.getInputStream(obb.getEntry("TreeText/treeTxt_2.html")).readAllBytes(),
                    StandardCharsets.UTF_8).contains("fynbos \u2013 simple"));
            assertTrue(obb.getEntry("tiles/6/0/37/0/36.png") != null && obb.getEntry("TreeImages/treeimg_5") != null);
        }
    }

    @Test
    public void treeAssetBuilderWritesFlavourDatabasesAndShapeIndexes() throws Exception {
        File data = folder.newFolder("data");
        File assets = folder.newFolder("assets");
        File project = folder.newFolder("project");
        SampleData.makeDataFolder(data);
        // The packager runs first, so data.db and the light shapes exist to build the flavour
        // sources from.
        ShapeFilePackager.main(new String[] {data.getPath(), data.getPath()});
        // The flavour sources: copies of data.db, empty shape indexes (the tool writes them anew
        // from the light shapes), the light shapes in TreeShapeFileLight, the raw texts under ext.
        for (String flavour : new String[] {"SA", "TB"}) {
            Files.copy(new File(data, "data.db").toPath(), new File(data, "data" + flavour + ".db").toPath());
            Files.write(new File(data, "shapeFiles" + flavour + ".binary").toPath(), new byte[4]);
        }
        assertTrue(new File(data, "TreeShapeFileLightSplit").renameTo(new File(data, "TreeShapeFileLight")));
        new File(project, "ext").mkdirs();
        Files.move(new File(data, "TreeTextRaw").toPath(), new File(project, "ext/TreeTextRaw").toPath());
        // TreeAssetBuilder finds the project folder through this property; the raw texts sit in
        // its ext folder, and the converted pages are read back from there at the end.
        System.setProperty("project.dir", project.getPath());

        TreeAssetBuilder.main(new String[] {assets.getPath(), data.getPath()});

        for (String flavour : new String[] {"SA", "TB"}) {
            File db = new File(assets, "data" + flavour + ".db");
            assertEquals(Arrays.asList("tree-karroo|", "tree-protea|", "tree-tortilis|"),
                    query(db, "select TreeGuid || '|' || FamGuid from TreeDetails order by TreeId"));
            assertTrue(query(db, "select name from sqlite_master where type = 'index'").contains("i_treeid_in_park_trees"));
            // The index written from the light shapes must find the same trees at this point as
            // the packager's index does.
            assertEquals(Arrays.asList(1, 3), treesAt(new File(assets, "shapeFiles" + flavour + ".binary"), 31.5, -24.0));
        }
        // Converted pages are written under the project's ext/TreeText, not into the assets
        // folder.
        String text = new String(Files.readAllBytes(new File(project, "ext/TreeText/treeTxt_2.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("charset=utf-8") && text.contains("fonts/Cinzel-Regular.ttf")
                && text.contains("fynbos \u2013 simple"));
    }

    /**
     * Each call opens its own connection through the SQLite JDBC driver, and try-with-resources
     * closes it along with the result set.
     */
    static List<String> query(File db, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet result = connection.createStatement().executeQuery(sql)) {
            while (result.next()) {
                rows.add(result.getString(1));
            }
        }
        return rows;
    }

    /** The tree ids whose shapes in the index (the format the app reads) contain the point. */
    static List<Integer> treesAt(File index, double lng, double lat) throws Exception {
        byte[] bytes = Files.readAllBytes(index.toPath());
        Point point = new GeometryFactory().createPoint(new Coordinate(lng, lat));
        List<Integer> ids = new ArrayList<>();
        // Tree records start right after the four bytes at the front, which readInt reads as the
        // number of trees.
        int offset = 4;
        for (int n = GeoJSONUtils.readInt(bytes, 0); n > 0; n--) {
            GeoJSONUtils.GeoData tree = new GeoJSONUtils.GeoData();
            // restore reads one tree at offset and returns the offset just past it, so the records
            // are read one after another.
            offset = tree.restore(bytes, offset);
            // JTS contains does not count a point lying on a shape's boundary.
            if (tree.getJtsMultiPolygon().contains(point)) {
                ids.add(tree.id);
            }
        }
        return ids;
    }
}
