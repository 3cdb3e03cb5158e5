package za.co.dravidex.thetreeapp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import unnamed.ObbBuilder;
import unnamed.ShapeFilePackager;

/**
 * Makes the sample data of the tests and the start command with the desktop tools, as a user
 * makes a release: a data folder (data.db from schema.sql and sample-data.sql, shapes, texts,
 * images, a sound, structure images, a hotspot page, a map tile), then ShapeFilePackager and
 * ObbBuilder on it. Maven runs main before the tests (process-test-classes) with the build
 * directory: the folder is build/sample/data, which then holds the OBB
 * main.1.za.co.BotanicalTreePro.obb, and ObbBuilder writes data.db and shapeFiles.binary into
 * build/merged-assets, the assets Robolectric reads.
 */
public class SampleData {

    public static final String PACKAGE = "za.co.BotanicalTreePro";
    public static final String VERSION = "1";
    public static final String OBB = "main." + VERSION + "." + PACKAGE + ".obb";

    public static void main(String[] args) throws Exception {
        File build = new File(args[0]);
        File data = new File(build, "sample/data");
        makeDataFolder(data);
        runTools(data, new File(build, "merged-assets"));
    }

    /** Runs ShapeFilePackager, then ObbBuilder with Debian's 7z, on a folder made by makeDataFolder. */
    public static void runTools(File data, File assets) throws Exception {
        assets.mkdirs();
        ShapeFilePackager.main(new String[] {data.getPath(), data.getPath()});
        if (System.getProperty("zip.program") == null) {
            System.setProperty("zip.program", "7z");
        }
        ObbBuilder.main(new String[] {assets.getPath(), data.getPath(), PACKAGE, VERSION});
        if (!new File(data, OBB).isFile()) {
            throw new IllegalStateException("no " + OBB + " in " + data + ": is 7z (p7zip-full) installed?");
        }
    }

    /** Makes a data folder as the tools read it; an old folder of that name is removed first. */
    public static void makeDataFolder(File dir) throws Exception {
        delete(dir);
        makeDatabase(new File(dir, "data.db"));

        // Distributions and parks over real places: Kruger holds trees 1 and 3, Table Mountain tree 2.
        write(dir, "TreeShapeFile/treeshape_1.geo", polygon(22.0, -33.0, 26.0, -33.8, 30.5, -31.0,
                32.2, -26.5, 32.0, -22.3, 27.0, -23.0, 22.0, -26.0));
        write(dir, "TreeShapeFile/treeshape_2.geo", polygon(18.3, -34.4, 20.0, -34.9, 23.0, -34.2,
                26.5, -33.9, 26.0, -33.3, 22.0, -33.4, 19.0, -32.5, 18.2, -33.5));
        write(dir, "TreeShapeFile/treeshape_3.geo", "{\"type\":\"FeatureCollection\",\"features\":["
                + feature(polygon(27.0, -25.5, 31.0, -25.8, 32.0, -24.5, 31.6, -22.2, 29.0, -22.0, 26.5, -23.5)) + ","
                + feature(polygon(14.0, -22.0, 18.5, -22.5, 20.0, -19.0, 17.0, -17.5, 13.5, -18.5)) + "]}");
        write(dir, "ParkShapeFile/park_1.geo", polygon(31.0, -25.5, 32.0, -25.4, 32.0, -22.4, 31.1, -22.3,
                30.9, -24.0));
        write(dir, "ParkShapeFile/park_2.geo", polygon(18.35, -33.9, 18.5, -33.95, 18.5, -34.35, 18.4, -34.36));

        // Raw texts as the tools expect them: windows-1252 with a Cinzel heading; each links a
        // glossary entry the way the app's text views handle it (/glossary/<GlossId>).
        writeText(dir, 1, "Sweet thorn", "Vachellia karroo", "A thorny tree with feathery <a href=\"/glossary/1\">leaflets</a>"
                + " and long, straight white thorns; it\u2019s common in the Karoo and the bushveld.");
        writeText(dir, 2, "King protea", "Protea cynaroides", "A shrub of the fynbos \u2013 simple leaves and"
                + " large flower heads ringed by pink <a href=\"/glossary/3\">bracts</a>.");
        writeText(dir, 3, "Umbrella thorn", "Vachellia tortilis", "A flat-crowned tree with tiny"
                + " <a href=\"/glossary/1\">leaflets</a>, hooked and straight <a href=\"/glossary/2\">thorns</a>"
                + " and twisted pods.");
        write(dir, "InfoHotSpot/ihs_1.html", "<html><body><p>Simple leaves have one blade; compound leaves"
                + " have leaflets.</p></body></html>");

        int[] treeImageColours = {0x7a5230, 0x4f8a2b, 0xd84a6b, 0x6b8e23, 0xa0784a};
        for (int id = 1; id <= treeImageColours.length; id++) {
            writePng(new File(dir, "TreeImages/treeimg_" + id), 64, 48, treeImageColours[id - 1]);
        }
        for (int id : new int[] {11, 12, 21, 22, 23}) {
            writePng(new File(dir, "StructureImage/str_" + id), 32, 32, 0x2e7d32 + id);
        }
        // The zoom 6 tile over the Kruger park (x 37, y 36).
        writePng(new File(dir, "tiles/6/0/37/0/36.png"), 256, 256, 0xcdbf8f);
        writeWav(new File(dir, "TreeSounds/treesnd_1"));
    }

    /** data.db from the main schema and the sample rows. */
    static void makeDatabase(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file);
             Statement statement = connection.createStatement()) {
            statement.executeUpdate(resource("/schema.sql"));
            statement.executeUpdate(resource("/sample-data.sql"));
        }
    }

    static String resource(String name) throws IOException {
        try (InputStream in = SampleData.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A GeoJSON polygon through the given longitude, latitude pairs; the ring is closed here. */
    static String polygon(double... lngLat) {
        StringBuilder ring = new StringBuilder();
        for (int i = 0; i <= lngLat.length; i += 2) {
            int at = i % lngLat.length;
            ring.append(i == 0 ? "" : ",").append('[').append(lngLat[at]).append(',').append(lngLat[at + 1]).append(']');
        }
        return "{\"type\":\"Polygon\",\"coordinates\":[[" + ring + "]]}";
    }

    static String feature(String geometry) {
        return "{\"type\":\"Feature\",\"properties\":{},\"geometry\":" + geometry + "}";
    }

    static void writeText(File dir, int treeId, String name, String scientific, String body) throws IOException {
        String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\">"
                + "<style>h1{font-family:Cinzel;}</style></head><body><h1>" + name + "</h1><p><i>" + scientific
                + "</i></p><p>" + body + "</p></body></html>";
        write(new File(dir, "TreeTextRaw/treeTxt_" + treeId + ".html"), html.getBytes(Charset.forName("windows-1252")));
    }

    /** A real PNG: a disc of the colour on a lighter ground. */
    static void writePng(File file, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int radius = Math.min(width, height) / 3;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int dx = x - width / 2, dy = y - height / 2;
                image.setRGB(x, y, dx * dx + dy * dy < radius * radius ? rgb : 0xf0efe6);
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    /** A fifth of a second of a 440 Hz tone as an 8 kHz WAV. */
    static void writeWav(File file) throws IOException {
        byte[] samples = new byte[1600];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (60 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        file.getParentFile().mkdirs();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
                AudioFileFormat.Type.WAVE, file);
    }

    static void write(File dir, String path, String text) throws IOException {
        write(new File(dir, path), text.getBytes(StandardCharsets.UTF_8));
    }

    static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
