/*
 * Rebuilds the structure checks in the data folder's data.db and runs TreeImporter on that
 * database. It then has TreeShapeExporter build tree shapes from the park, tree and light shape
 * .geo patterns under a resource folder, passing it a shapeFiles.binary path beside the database.
 * All work happens in place on the given database file, with timestamped progress lines on
 * standard output.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import za.co.dravidex.thetreeapp.db.services.TreeStructureChecksService;
import za.co.dravidex.thetreeapp.utils.TreeImporter;
import za.co.dravidex.thetreeapp.utils.TreeShapeExporter;

/**
 * Main file for builder
 */
public class ShapeFilePackager {
	/**
	 * Minutes, seconds and milliseconds only, so stamps roll over every hour.
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss.SSS");

	String setupSql =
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

    public static void main(String[] args) throws Exception {
		// printUsage exits with status 1, so both arguments exist below; the first is used as the
		// folder holding data.db and the shape binary, whatever the usage text calls it.
		if (args.length < 2) {
			printUsage();
		}
		String dataFilesDir = args[0];
		String resourceDir = args[1];

        File dbFile = new File(dataFilesDir, "data.db");
		// Canonical path so the exporter receives an absolute database path.
		String dbPath = dbFile.getCanonicalPath();

		log("db File: %s", dbPath);

		File resourceDirFile = new File(resourceDir);
		String resourceDirRoot = resourceDirFile.getCanonicalPath();

        // Each pattern keeps a %d placeholder for buildTreeShapes to fill; all three sit under the
        // canonical resource root.
        String shapePattern = resourceDirRoot + "/ParkShapeFile/park_%d.geo";
        String treeShapePattern = resourceDirRoot + "/TreeShapeFile/treeshape_%d.geo";
        String treeShapeLightPattern = resourceDirRoot + "/TreeShapeFileLightSplit/ShapeLight_%d.geo";
		// Written beside data.db in the data folder, not in the resource folder.
		String shapeBinaryFile = new File(dataFilesDir, "shapeFiles.binary").getCanonicalPath();

		log("res dir: %s", resourceDirFile.getCanonicalFile());

		// first rebuild the structure checks table
		TreeStructureChecksService.rebuildChecksDatabase(dbFile);
		
		// import shape files and write new binary file
        TreeImporter.importDatabase(dbFile);
		// Runs last, after the checks rebuild and the import, and opens the database by path
		// instead of sharing a connection.
		TreeShapeExporter.buildTreeShapes(dbPath,
				shapePattern,
				treeShapePattern,
				treeShapeLightPattern,
				50000,
				20000,
				shapeBinaryFile);
    }

	/**
	 * pattern goes through String.format, so a literal % must be written as %%.
	 */
	public static void log(String pattern, Object... params) {
		System.out.print(timeFormat.format(new Date()) + " ");
		System.out.println(String.format(pattern, params));
	}

	/**
	 * Exits with status 1 rather than returning.
	 */
	private static void printUsage() {
		log("Usage arguments: [asset dir] [resource dir]");
		System.exit(1);
	}
}
