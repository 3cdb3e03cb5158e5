package za.co.dravidex.thetreeapp.db.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.InitAppActivity;
import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.utils.BaseApp;

/**
 * Copies the app database from the assets footprint to a place in filesystem
 * where it is amenable to frequent use. Manages any outstanding tasks that need
 * to be done on the database before delivering as read-++ or read-only to the
 * clients.
 * 
 */
public class DatabaseConfigurator {
	private static final String logTag = "DBConfigurator";
	/**
	 * Guards creation in getOrCreate. A string literal is interned, so any code locking on the
	 * same literal shares this monitor.
	 */
	private static final String lock = "l";

	private static DatabaseConfigurator instance;

	/**
	 * The full path to the actual filesystem location
	 * of the db master.
	 */
	private final String dbPath;

	/**
	 * Activity that receives progress reports while the database is prepared.
	 */
	private InitAppActivity activity;

	/**
	 * The open database, with the copied db master attached as USERDATA.
	 */
	public SQLiteDatabase database;

	private final String attachSql;
	private final String dynamicDbPath;


	private DatabaseConfigurator(InitAppActivity activity) {
		this.activity=activity;
		reportProgress("checking database");
		Context context = BaseApp.getInstance();
		String dynamicDbName = "dynamic.db";
		String staticDbName="thetreeapp.db";
		this.dbPath=context.getFilesDir()+ File.separator+staticDbName;
		dynamicDbPath =context.getFilesDir()+ File.separator+dynamicDbName;
		if (!SettingsStore.isDbVersionCurrent(context.getResources().getInteger(R.integer.app_db_res_version))) {
			// stored version is not the res version, so copy the db from assets
			
			try {
				reportProgress("copy database");

				File dbFile = new File(dbPath);

				// always replace the old copy with the master copy of db
				boolean deleteSuccess = dbFile.delete();
				Log.d(logTag, "deleted old file?" + deleteSuccess);
				// Opening for output replaces any remaining content, even when the delete above
				// failed.
				FileOutputStream fs = new FileOutputStream(dbFile);
				try {

				String fullDb = BaseApp.getContainer().getDatabaseName();
				Log.d(logTag, "Loading db:" + fullDb);

				InputStream is = context.getAssets().open(fullDb);
				try {
				long totalWritten = 0;
				int lastPercentage = -1;
				int bufferSize = 4096;
				byte[] buffer = new byte[bufferSize];
				while (true) {
					int numBytes = is.read(buffer);
					if (numBytes < 0)
						break;
					fs.write(buffer, 0, numBytes);
					totalWritten += numBytes;
					// Progress is measured against a fixed 30000000 bytes, so 15000000 bytes
					// written reports 50 %. A report is sent only when the whole percentage rises.
					long percentage = 100 * totalWritten / 30000000;
					if (percentage > lastPercentage) {
						reportProgress("copy db:" + (lastPercentage = (int) percentage) + " %");
					}
				}
				} finally {
					is.close();
				}
				} finally {
					fs.close();
				}
				reportProgress("db copied");
				// Cleared after the copy, so later progress reports only go to the log.
				this.activity=null;

			} catch (IOException e) {
				e.printStackTrace();
				// The next start copies again, and this one stops instead of attaching a partial
				// or missing copy.
				SettingsStore.clearDbVersion();
				reportProgress("cannot copy database");
				throw new RuntimeException(e);
			}
		}

		// The main connection is dynamic.db, created if missing. The copied master is attached to
		// it as USERDATA, and its tables are reachable with that prefix.
		database = SQLiteDatabase.openDatabase(dynamicDbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		File dbFile=new File(dbPath);
		// The file path is embedded between single quotes in the ATTACH statement.
		attachSql = "ATTACH '"+dbFile+"' as USERDATA";

		database.execSQL(attachSql);
		Log.d(logTag,"created user db, it should be in "+dbFile);
		Log.d(logTag,"is user db there? "+dbFile.exists()+" can write? "+dbFile.canWrite());
	}

	/**
	 * Return a connected read-+ database.
	 * 
	 * @return
	 */
	public static SQLiteDatabase getDatabase() {
		DatabaseConfigurator instance = getInstance();
		return instance.database;
	}
	// the options are currently ignored
	public static SQLiteDatabase getDatabaseWithOptions( boolean useUserData,boolean usePragma) {
		return getInstance().database;
	}


	/**
	 * Singleton instance.
	 * 
	 * @return instance of this class
	 */
	public static DatabaseConfigurator getInstance() {
		return getOrCreate(null);
	}


	/**
	 * Creates the configurator once under the lock and stores it on the app container. It then
	 * sets up the sighting, trip and photo tables, in that order. Later callers get the stored
	 * instance, and their activity is ignored.
	 */
	public static DatabaseConfigurator getOrCreate(InitAppActivity activity) {
		DatabaseConfigurator configurator;
		synchronized (lock) {
			configurator = BaseApp.getContainer().databaseConfigurator;
			if (configurator == null) {
				configurator = new DatabaseConfigurator(activity);
				BaseApp.getContainer().databaseConfigurator = configurator;
				SightingService.setupDatabase(configurator.database);
				TripService.upgradeTripSchema(configurator.database);
				PhotoService.checkCreateTable(configurator.database);
			}
		}
		return configurator;
	}

	private void logConnectionOk() {
		Log.d(logTag, "tested ok, no close and open connection: ");
	}


	private void reportProgress(String report) {
		Log.d(logTag,"update:"+report);
		// With no activity, progress only goes to the log.
		if (this.activity!=null)
			this.activity.showProgress(report,0);
	}
}
