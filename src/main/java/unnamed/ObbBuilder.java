/*
 * Builds an asset database and an expansion archive from a data folder. main copies data.db and
 * shapeFiles.binary into the asset folder and rewrites the raw tree text files as UTF-8 with font
 * sources inserted. It then runs the structure-checks rebuild and TreeImporter on the copied
 * database, runs a fixed SQL script on it and zips the resource folders with an external 7-Zip
 * process. The static fields resourceDir, resourceDirFile and connection are assigned in main and
 * read by the helpers, so those helpers work only after main has set them. Each step writes a
 * timestamped line to standard output.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import za.co.dravidex.thetreeapp.db.services.TreeStructureChecksService;
import za.co.dravidex.thetreeapp.utils.TreeData.ResourceFile;
import za.co.dravidex.thetreeapp.utils.TreeImporter;

/**
 * Main file for builder
 */
public class ObbBuilder {

	/**
	 * Shared by main and runSetupSql; main replaces it with a plain JDBC connection to the asset
	 * copy of data.db before runSetupSql uses it.
	 */
	private static Connection connection;
	/**
	 * Canonical path of the data files folder, set in main; convertTreeTexts builds its input and
	 * output folders from it, so it must be set before that call.
	 */
	private static String resourceDir;
	/**
	 * Working directory of the zip process and the folder the previous archive is deleted from.
	 */
	private static File resourceDirFile;


	/**
	 * Each prefix is replaced by its source string, which repeats the prefix and appends a src
	 * url, so '{font-family:Cinzel;color:red}' becomes '{font-family:Cinzel;src:
	 * url("...");color:red}'. Every occurrence is replaced, but input is always re-read from the
	 * raw folder, so each file gets one src per rule.
	 */
	private static final String cinzelFontPrefix = "{font-family:Cinzel";
	private static final String cinzelFontSource = "{font-family:Cinzel;src: url(\"file:///android_asset/fonts/Cinzel-Regular.ttf\")";
	private static final String openSansFontPrefix = "{font-family:\"Open Sans\"";
	private static final String openSansFontSource = "{font-family:\"Open Sans\";src: url(\"file:///android_asset/fonts/OpenSans.ttf\")";
	/**
	 * convertTreeTextsInDir rewrites this meta charset text to utf8Tag because converted text is
	 * always written as UTF-8 bytes.
	 */
	private static final String windows1252Tag = "charset=windows-1252";
	private static final String utf8Tag = "charset=utf-8";
	private static Charset utf8Charset = Charset.forName("utf-8");

	/**
	 * Minutes, seconds and milliseconds only, so log stamps roll over every hour.
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss.SSS");

	/**
	 * runSetupSql splits this on newline, so each line must hold exactly one statement. It adds
	 * indexes, refreshes statistics, deletes TreeStructureChecks rows whose structureid has no
	 * Structure row, empties the listed GUID columns, then compacts the file and analyzes again.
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
	 * A missing file is a no-op; the boolean result of delete is ignored.
	 */
	static void deleteOldFile(File oldFile) {
		if (oldFile.exists()) {
			log("deleting old file: %s", oldFile);
			oldFile.delete();
		}
	}
	

	
	/**
	 * Reads every entry of resourceDir/TreeTextRaw, inserts the font sources and writes the result
	 * as UTF-8 under the same name in resourceDir/TreeText. TreeTextRaw must exist, since
	 * File.list returns null for a missing folder and the loop would then throw
	 * NullPointerException.
	 */
	private static void convertTreeTexts() throws IOException {
		String rawTextPath = resourceDir + "/TreeTextRaw/";
		String outTextPath = resourceDir + "/TreeText/";
		
		File inTextPath = new File(rawTextPath);
		File outTextPathFile = new File(outTextPath);
		
		// Creates TreeText and any missing parents so writeFile has a target folder.
		outTextPathFile.mkdirs();
		
		
		for (String fileName : inTextPath.list()) {
			File oldTextFile = new File(inTextPath, fileName);
			File outFile = new File(outTextPathFile, fileName);
			
			byte[] bytes = ResourceFile.readBytes(oldTextFile);
			// ISO-8859-1 maps each byte 0-255 to the char of the same value, so decoding never
			// fails; bytes above 127 become two bytes on the UTF-8 write, e.g. 0xE9 becomes 0xC3
			// 0xA9.
			String textFile = new String(bytes, "ISO-8859-1");
			String newText = textFile; 

			newText = newText.replace(cinzelFontPrefix, cinzelFontSource);
			newText = newText.replace(openSansFontPrefix, openSansFontSource);
			
			byte[] bytes2 = newText.getBytes(utf8Charset);
			
			ResourceFile.writeFile(outFile, bytes2);
		}
		
	}
	
	
	/**
	 * Same conversion for the given folder, writing the same TreeText names, so when main runs
	 * both passes this one's output replaces the first. Decoding as windows-1252 serves the
	 * utf8Tag search; if the tag is found the bytes are decoded again as UTF-8, otherwise the
	 * windows text is kept and its charset tag is switched to utf-8.
	 */
	private static void convertTreeTextsInDir(String resDir) throws IOException {
		String rawTextPath = resDir + "/TreeTextRaw/";
		String outTextPath = resDir + "/TreeText/";
		
		File inTextPath = new File(rawTextPath);
		File outTextPathFile = new File(outTextPath);
		
		outTextPathFile.mkdirs();
		
		
		for (String fileName : inTextPath.list()) {
			File oldTextFile = new File(inTextPath, fileName);
			File outFile = new File(outTextPathFile, fileName);
			
			byte[] bytes = ResourceFile.readBytes(oldTextFile);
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
			// These swaps apply in both branches, including text already read as UTF-8, and run
			// after the font rewrite.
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
	 *
	 * @param args assetDir dataFilesDir packageName resourcesVersion
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// printUsage exits the JVM with status 1, so the argument reads below only run with at
		// least four arguments.
		if (args.length < 4) {
			printUsage();
		}
		String assetDir = args[0];
		String dataFilesDir = args[1];
		String pkgName = args[2];
		String resourceVersion = args[3];

		// get the obb file path
		String obbFilePath = obbPath(true, resourceVersion, pkgName);

		// get the database file in the asset directory
		File dbFileInDataDir = new File(dataFilesDir, "data.db");
		File dbFileInAssetDir = new File(assetDir, "data.db");
		File shapeBinaryFileInAssetDir = new File(assetDir, "shapeFiles.binary");


		// pre-clean and copy the database and binary file into the asset dir
		deleteOldFile(dbFileInAssetDir);
		deleteOldFile(shapeBinaryFileInAssetDir);

		// Every later database step is given the asset copy, not the data folder original.
		ResourceFile.copyFile(dbFileInDataDir, dbFileInAssetDir);
		ResourceFile.copyFile(new File(dataFilesDir, "shapeFiles.binary"),
				shapeBinaryFileInAssetDir);


		log("db File: %s", dbFileInAssetDir.getCanonicalPath());

		// Must run before convertTreeTexts and zipObb, which read these static fields.
		resourceDirFile = new File(dataFilesDir);
		resourceDir = resourceDirFile.getCanonicalPath();
		String parkShape = resourceDir + "/ParkShapeFile/park_%d.geo";
		String oldTreeShape = resourceDir + "/TreeShapeFile/treeshape_%d.geo";
		String shapeFixed = resourceDir + "/TreeShapeFileFixed/treeshape_%d.geo";
		String shapeLight = resourceDir + "/TreeShapeFileLight/ShapeLight_%d.geo";
		
		
		log("res dir: %s", resourceDirFile.getCanonicalFile());
		log("res path: %s", resourceDir);

		log("park shape: %s", parkShape);

		log("obb file name and folder, how it should be on your testing device: %s", obbFilePath);
		// Keeps the text after the last slash, e.g. '/Android/obb/a.b/main.3.a.b.obb' gives
		// 'main.3.a.b.obb', the archive name zipObb creates in the data folder.
		String justFileName = obbFilePath.substring(obbFilePath.lastIndexOf('/') + 1);
		log("file only: %s", justFileName);

		// Both passes read TreeTextRaw and write TreeText, so the windows-1252 pass decides the
		// final files.
		convertTreeTexts();
		convertTreeTextsInDir(resourceDir);
		connection = TreeStructureChecksService.rebuildChecksDatabase(dbFileInAssetDir);
		
		// Loads the SQLite JDBC driver so DriverManager can resolve the jdbc:sqlite: URL; the
		// connection opened next replaces the one from rebuildChecksDatabase and is the one
		// runSetupSql uses.
		Class.forName("org.sqlite.JDBC");
		connection = DriverManager.getConnection("jdbc:sqlite:" + dbFileInAssetDir);
		
		// import
		TreeImporter.importDatabase(dbFileInAssetDir);

		// Runs after the import so the orphan delete, GUID clearing and vacuum act on the imported
		// data.
		runSetupSql();

		// zip the resources into the obb file
		zipObb(justFileName);
	}
	
	/**
	 * true gives 'main' and false 'patch' in the name; obbPath(true, "3", "a.b") returns
	 * "/Android/obb/a.b/main.3.a.b.obb".
	 */
	public static String obbPath(boolean patch, String version, String pkgName) {
		return "/Android/obb/"+pkgName+"/"+ (patch? "main" : "patch") + '.'+version+'.'+pkgName+".obb";
	}

	/**
	 * Zips the resources into an obb file with zip, simply standard compression, compress all.
	 * like "7z.exe a -tzip a.zip e:/a/*
	 * @param name the obb file name
	 * @throws IOException
	 */
	static void zipObb(String name) throws IOException {
		// The zip.program system property can replace the default 7-Zip executable.
		String zipPath = System.getProperty("zip.program", "\"\\Program Files\\7-Zip\\7z.exe\"");
		String target = name;
		// just compress all resource folders
		String sources = "InfoHotSpot TreeSounds StructureImage tiles TreeImages TreeShapeFile TreeText";
		// Gives '<zip> a -tzip -bb main.3.a.b.obb InfoHotSpot ... TreeText'; target and folder
		// names are relative to resourceDirFile, the process working directory.
		String command = zipPath + " a -tzip -bb " + target+' '+sources;
		// 7-Zip's a command adds to an existing archive, so the old one is deleted first to build
		// from empty.
		deleteOldFile(new File(resourceDirFile, target));

		Runtime rt = Runtime.getRuntime();
		Process p = rt.exec(command, null, resourceDirFile);
		// Standard output is read to its end before waitFor, so a full pipe can't stall the child
		// process.
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()), 20);
		String line;
		while ((line = r.readLine()) != null) {
			log("executing zipping:>%s", line);
		}
		try {
			int exitCode = p.waitFor();
			// A nonzero exit status becomes an IOException, which ends main.
			if (exitCode != 0) {
				throw new IOException("zip exited with status " + exitCode);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping the exception.
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}

	/**
	 * pattern goes through String.format, so a literal % in it must be written as %%.
	 */
	public static void log(String pattern, Object... params) {
		System.out.print(timeFormat.format(new Date()) + " ");
		System.out.println(String.format(pattern, params));
	}

	/**
	 * renameTo's result is only logged; a failed rename doesn't stop the caller.
	 */
	public static void renameFile(File oldName, File newName) {
		log("Renaming %s to %s ...", oldName, newName);
		log("Good? %b", oldName.renameTo(newName));
	}

	/**
	 * Renames TreeShapeFile to TreeShapeFile_raw, then TreeShapeFileFixed to TreeShapeFile; the
	 * order matters because the first rename frees the name the second takes.
	 */
	private static void swapShapeFiles(String resourceDir) {
		// move the old shape directory aside and put the fixed shape directory in its place
		String oldPath = resourceDir + "/TreeShapeFile";
		File oldDirectory = new File(oldPath);

		String newPath = resourceDir + "/TreeShapeFileFixed";
		File newDirectory = new File(newPath);

		// rename the new shapes directory to the shapes directory
		String oldDirectoryName = oldPath + "_raw";
		renameFile(oldDirectory, new File(oldDirectoryName));
		renameFile(newDirectory, oldDirectory);
	}
	
	
	/**
	 * Each line runs in its own Statement, and any SQLException is logged while the loop goes on,
	 * so one failing line doesn't stop the rest.
	 */
	private static void runSetupSql() throws SQLException {
		String[] lines = setupSql.split("\n");
		
		// Auto-commit makes each line its own transaction; SQLite refuses VACUUM inside an open
		// transaction.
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
	 * Exits with status 1 rather than returning, so main never continues without its arguments.
	 */
	private static void printUsage() {
		log("Usage arguments: [asset dir] [resource dir] [package_name] [resources_version]");
		System.exit(1);
	}

	
}
