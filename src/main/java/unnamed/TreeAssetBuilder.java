/*
 * Prepares per-flavour asset files. For each suffix, main copies data<suffix>.db and
 * shapeFiles<suffix>.binary from the resource folder into the asset folder and runs TreeImporter
 * on the database copy. It then exports the light tree shapes into the copied binary through a
 * JDBC connection and runs a fixed SQL script. Before the loop it converts the tree text files
 * under the project.dir folder to UTF-8 with font sources inserted. The static connection is
 * opened per flavour in main and read by runSetupSql, so that method only works while main holds
 * it open.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import za.co.dravidex.thetreeapp.utils.TreeData.ResourceFile;
import za.co.dravidex.thetreeapp.utils.TreeImporter;
import za.co.dravidex.thetreeapp.utils.TreeShapeExporter;

/**
 * Main file for builder
 */
public class TreeAssetBuilder {


	/**
	 * Reassigned for each flavour; runSetupSql reads it, so it must point at the current flavour's
	 * database when that runs.
	 */
	private static Connection connection;
	private static String resourceDir;

	private static final String cinzelFontPrefix = "{font-family:Cinzel";
	private static final String cinzelFontSource = "{font-family:Cinzel;src: url(\"file:///android_asset/fonts/Cinzel-Regular.ttf\")";
	private static final String openSansFontPrefix = "{font-family:\"Open Sans\"";
	private static final String openSansFontSource = "{font-family:\"Open Sans\";src: url(\"file:///android_asset/fonts/OpenSans.ttf\")";
	/**
	 * Windows-encoded files get this tag rewritten to utf8Tag because converted text is always
	 * written as UTF-8.
	 */
	private static final String windows1252Tag = "charset=windows-1252";
	private static final String utf8Tag = "charset=utf-8";
	private static Charset utf8Charset = Charset.forName("utf-8");

	/**
	 * Minutes, seconds and milliseconds only, so stamps roll over every hour.
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss.SSS");

	/**
	 * One statement per line, since runSetupSql splits on newline and executes each line alone.
	 */
	private static String setupSql =
			"CREATE INDEX IF NOT EXISTS  i_TreeID_in_TreeStructureChecks ON TreeStructureChecks (TreeID);\n" +
					"CREATE INDEX IF NOT EXISTS i_StructureID_in_TreeStructureChecks ON TreeStructureChecks (StructureID);\n" +
					"CREATE INDEX IF NOT EXISTS i_Famid_in_TreeDetails ON TreeDetails (Famid);\n" +
					"CREATE INDEX IF NOT EXISTS i_ScientificName_in_TreeDetails ON TreeDetails (ScientificName);\n" +
					"CREATE INDEX IF NOT EXISTS i_treeID_in_CommonNames ON CommonNames (TreeID);\n" +
					"CREATE INDEX IF NOT EXISTS i_name_in_CommonNames ON CommonNames (CommonName);\n" +
					"CREATE INDEX IF NOT EXISTS i_famname_in_family ON Family (FamName);\n" +
					"create index IF NOT EXISTS i_province_in_parks on parks (province);\n" +
					"create index IF NOT EXISTS i_treeid_in_park_trees on park_trees (treeid);\n" +
					"create index IF NOT EXISTS i_parkid_in_park_trees on park_trees (parkid);\n" +
					"\n" +
					"analyze;\n" +
					"delete from TreeStructureChecks where structureid not in (select structureid from structure);\n" +
					"\n" +
					"update CommonNames set TreeGuid = '';\n" +
					"update CommonNames set LanguageGuid = '';\n" +
					"update family set famguid = '';\n" +
					"update languages set LanguageGuid = '';\n" +
					"update park_trees set treeguid = '';\n" +
					"update park_trees set parkguid = '';\n" +
					"update parks set ParkGuid = '';\n" +
					"update Structure set StructureGuid = '';\n" +
					"update Structure set ParentGuid = '';\n" +
					"update Structure set JumpGuid = '';\n" +
					"update Structure set HotSpotGuid = '';\n" +
					"update Structure set FullPathGuid = '';\n" +
					"update TreeDetails set FamGuid = '';\n" +
					"update TreeDetails set HotSpotGuid = '';\n" +
					"update TreeDetails set IconImageGuid = '';\n" +
					"update TreeDetails set StructureChecksGuid = '';\n" +
					"update TreeDetails set StructureChecksFullGuid = '';\n" +
					"update TreeDetails set StructureChecksFullId = '';\n" +
					"\n" +
					"vacuum;\n" +
					"analyze;";

	/**
	 * Missing files are skipped; the boolean result of delete is ignored.
	 */
	static void deleteOldFile(File oldFile) {
		if (oldFile.exists()) {
			log("deleting old file: %s", oldFile);
			oldFile.delete();
		}
	}



	/**
	 * Decodes a fixed byte array as ISO-8859-1, swaps char values 145 and 146 for the quotes
	 * shown, re-encodes as UTF-8 and logs each resulting byte. It then ends the JVM with status
	 * -2, so nothing runs after a call to it.
	 */
	private static void printEncodingTest() throws UnsupportedEncodingException {	
		byte[] mark = new byte[] {
				0x20,
				0x61, (byte) 0x91, 0x62,
				0x63, (byte) 0x92,
				};
		
		String fromCP1252 = new String(mark, "ISO-8859-1");
		// map the cp1252 codes 145 and 146 to the special quotes ‘ and ’ 
		fromCP1252 = fromCP1252.replace((char) 145, '\u2018');
		fromCP1252 = fromCP1252.replace((char) 146, '\u2019');

		// in java strings are unicode
		// get the byte[] in UTF8 format
		byte[] fromCP1252UTF8 = fromCP1252.getBytes("utf-8");
		
		log("String is " + fromCP1252);

		for (int i = 0; i < fromCP1252UTF8.length; i++) {
			// & 0xFF turns the signed byte into 0-255, so a byte stored as -30 prints as e2.
			log("char %d as is: %c hex %x", i, (char) fromCP1252UTF8[i], fromCP1252UTF8[i] & 0xFF);
		}
		
		System.exit(-2);
	}
	
	
	private static void convertGlossaryFiles() throws IOException {
		String rawTextPath = "D:\\android\\botanical\\glossary" + "/ext/glossaryRaw";
		String outTextPath = "D:\\android\\botanical\\glossary" + "/ext/glossary/";
		
		File inTextPath = new File(rawTextPath);
		File outTextPathFile = new File(outTextPath);
		
		// Creates the output folder and parents so writeFile has a target.
		outTextPathFile.mkdirs();
		
		
		// File.list returns null when glossaryRaw is missing, which makes this loop throw
		// NullPointerException.
		for (String fileName : inTextPath.list()) {
			File oldTextFile = new File(inTextPath, fileName);
			File outFile = new File(outTextPathFile, fileName);
			
			byte[] bytes = ResourceFile.readBytes(oldTextFile);
			String textFile = new String(bytes, "ISO-8859-1");
			String newText;
			// With the UTF-8 tag present the bytes are decoded again as UTF-8; the ISO-8859-1
			// string only served the search.
			if (textFile.indexOf(utf8Tag) > 0) {
				newText = new String(bytes, "utf-8");
				log("text %s already utf-8", fileName);
			}
			else {
				log("text %s windows charset", fileName);
				newText = textFile.replace(windows1252Tag, utf8Tag);
			}
			
			
			newText = newText.replace(cinzelFontPrefix, cinzelFontSource);
			newText = newText.replace(openSansFontPrefix, openSansFontSource);
			// These swaps run in both branches, after the font rewrite and before encoding.
			newText = newText.replace((char) 133, '\u2026');
			newText = newText.replace((char) 138, '\u0160');
			newText = newText.replace((char) 154, '\u0161');
			newText = newText.replace((char) 145, '\u2018');
			newText = newText.replace((char) 146, '\u2019');
			
			byte[] bytes2 = newText.getBytes(utf8Charset);
			
			ResourceFile.writeFile(outFile, bytes2);
		}
		
	}
	
	
	/**
	 * Reads and writes the ext folders under the project.dir setting, not the folders passed to
	 * main.
	 */
	private static void convertTreeTextFiles() throws IOException {
		// Both paths fall back to the same default folder when project.dir is unset.
		String rawTextPath = System.getProperty("project.dir", "D:\\android\\botanical") + "/ext/TreeTextRaw";
		String outTextPath = System.getProperty("project.dir", "D:\\android\\botanical") + "/ext/TreeText/";

		File inTextPath = new File(rawTextPath);
		File outTextPathFile = new File(outTextPath);

		outTextPathFile.mkdirs();


		for (String fileName : inTextPath.list()) {
			File oldTextFile = new File(inTextPath, fileName);
			File outFile = new File(outTextPathFile, fileName);

			byte[] bytes = ResourceFile.readBytes(oldTextFile);
			// In the UTF-8 branch this decoding only serves the tag search; otherwise it is the
			// text that gets written.
			String textFile = new String(bytes, "windows-1252");
			String newText;
			if (textFile.indexOf(utf8Tag) > 0) {
				newText = new String(bytes, "utf-8");
				log("text %s already utf-8", fileName);
			}
			else {
				log("text %s windows charset", fileName);
				newText = textFile.replace(windows1252Tag, utf8Tag);
			}


			newText = newText.replace(cinzelFontPrefix, cinzelFontSource);
			newText = newText.replace(openSansFontPrefix, openSansFontSource);
			newText = newText.replace((char) 133, '\u2026');
			newText = newText.replace((char) 138, '\u0160');
			newText = newText.replace((char) 154, '\u0161');
			newText = newText.replace((char) 145, '\u2018');
			newText = newText.replace((char) 146, '\u2019');

			byte[] bytes2 = newText.getBytes(utf8Charset);

			ResourceFile.writeFile(outFile, bytes2);
		}

	}
	
	
	/**
	 * Entry point that runs only the tree text conversion; its args are ignored.
	 */
	public static class TextConverterMain {
		public static void convertTreeTexts(String[] args) throws IOException {
			convertTreeTextFiles();
		}
	}

	public static void main(String[] args) throws Exception {
		// printUsage exits with status 1, so args[0] and args[1] exist below.
		if (args.length < 2) {
			printUsage();
		}
		String assetDir = args[0];
		String resDir = args[1];

		// Each suffix selects one database and shape binary pair, e.g. SA gives dataSA.db and
		// shapeFilesSA.binary.
		String[] flavourSuffixes = new String[] {
                "SA",
                "TB",
        };


		File resourceDirFile = new File(resDir);
		resourceDir = resourceDirFile.getCanonicalPath();
		// One shape pattern for all flavours; the %d placeholder is left for TreeShapeExporter.
		String shapePattern = resourceDir + "/TreeShapeFileLight/ShapeLight_%d.geo";
		
		log("res dir: %s", resourceDirFile.getCanonicalFile());
		
		
		// convert the tree text files
		convertTreeTextFiles();
		
		// Registers the SQLite JDBC driver once, before the per-flavour connections are opened.
		Class.forName("org.sqlite.JDBC");
		for (String suffix : flavourSuffixes) {
			String dbName = "data" + suffix + ".db";
			String binaryName = "shapeFiles" + suffix + ".binary";

			File resourceDbFile = new File(resDir, dbName);
			File dbFile = new File(assetDir, dbName);
			File binaryFile = new File(assetDir, binaryName);
			File resourceBinaryFile = new File(resDir, binaryName);

			// pre-clean and copy the original database and binary into the asset dir
			deleteOldFile(dbFile);
			deleteOldFile(binaryFile);

			// Later steps are given only the asset copies, so each run starts again from the
			// resource originals.
			ResourceFile.copyFile(resourceDbFile, dbFile);
			ResourceFile.copyFile(resourceBinaryFile, binaryFile);

			log("db File: %s", dbName);

			// Stored in the static field so runSetupSql acts on this flavour's database.
			connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile);

			// import shape files and write new binary file
			TreeImporter.importDatabase(dbFile);
			// Runs after the import and writes into the asset binary copied above, reading through
			// this connection.
			TreeShapeExporter.export(connection, shapePattern, binaryFile.getPath());
			// Runs after the export so the GUID clearing and vacuum act on the final data.
			runSetupSql();

			// Closed at the end of each iteration; the next suffix opens its own connection.
			connection.close();
		}
	}

	/**
	 * pattern goes through String.format, so a literal % must be written as %%.
	 */
	public static void log(String pattern, Object... params) {
		System.out.print(timeFormat.format(new Date()) + " ");
		System.out.println(String.format(pattern, params));
	}
	
	
	/**
	 * Each line runs in its own Statement, and any SQLException is logged while the loop
	 * continues. Auto-commit keeps VACUUM outside a transaction, which SQLite requires.
	 */
	private static void runSetupSql() throws SQLException {
		String[] lines = setupSql.split("\n");
		
		connection.setAutoCommit(true);
		
		for (String line : lines) {
			try {
				log("Executing %s ... ", line);
				try (Statement query = connection.createStatement()) {
					query.executeUpdate(line);
				}
			} catch (SQLException e) {
				log("error executing %s : %s", line, e);
			}
		}
	
	}


	/**
	 * Exits with status 1 rather than returning.
	 */
	private static void printUsage() {
		log("Usage arguments: [asset dir] [resource dir]");
		System.exit(1);
	}

	
}
