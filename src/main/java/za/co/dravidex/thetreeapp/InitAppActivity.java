package za.co.dravidex.thetreeapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.licensing.g_2;

import java.io.IOException;
import java.util.zip.ZipFile;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.db.services.DatabaseConfigurator;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ExpansionFileHandler;
import za.co.dravidex.thetreeapp.utils.ThreadTask;

/**
 * The launcher. While the licence check runs, it makes sure the expansion file is there, opens it
 * and prepares the database. Once both the set-up is done and the licence is confirmed it starts
 * MainActivity, which takes everything over through the statics of BaseApp and its container.
 */
public class InitAppActivity extends AppCompatActivity implements ExpansionFileHandler.ObbCallback
{
	private static final String TAG = "InitAppActivity";

	private TextView progressView;
	private ExpansionFileHandler expansionFileHandler;
	private boolean setupDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		progressView = (TextView) findViewById(R.id.init_progress);
		expansionFileHandler = new ExpansionFileHandler(this, this);

		// Only the b callback (allowed) lets the start go on. As in MainActivity, the e callback
		// exits the process with status 1 and the d callback with status 2.
		BaseApp.checkLicense(new g_2() {
			@Override
			public void b(int reason) {
				Log.i(TAG, "license verified " + reason);
				BaseApp.licensed = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startMainActivityWhenReady();
					}
				});
			}

			@Override
			public void e(int reason, String errorMessage) {
				Log.e(TAG, "license check failed! " + errorMessage + reason);
				System.exit(1);
			}

			@Override
			public void d(int reason) {
				Log.e(TAG, "license application error! " + reason);
				System.exit(2);
			}
		});
		expansionFileHandler.ensureObbFile();
	}

	@Override
	protected void onResume() {
		super.onResume();
		expansionFileHandler.connectDownloader();
	}

	@Override
	protected void onStop() {
		expansionFileHandler.disconnectDownloader();
		super.onStop();
	}

	/**
	 * May be called from any thread; the text is set on the UI thread.
	 */
	public void showProgress(final String message, int severity) {
		Log.d(TAG, "progress: " + message);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressView.setText(message);
			}
		});
	}

	/**
	 * The expansion file handler passes a Toast duration as the severity.
	 */
	@Override
	public void showStatus(String message, int severity) {
		Toast.makeText(this, message, severity).show();
	}

	/**
	 * The expansion file is opened here, before any map or tree data reads it, and the database
	 * is prepared next.
	 */
	@Override
	public void onObbReady(String path) {
		try {
			if (BaseApp.getContainer().tilesZip == null)
				BaseApp.getContainer().tilesZip = new ZipFile(path);
		} catch (IOException e) {
			Log.e(TAG, "cannot open expansion file " + path + ": " + e);
			showProgress("cannot open expansion file", 0);
			return;
		}
		// The database to copy depends on the freemium state, which billing reads through its
		// client; getItems builds and connects that client.
		AppContainer container = BaseApp.getContainer();
		if (container.hasBilling())
			container.billing.getItems(getApplicationContext());
		showProgress("preparing database", 0);
		ThreadTask.ThreadTaskRunner.start2(new ThreadTask() {
			@Override
			public void doWork() {
				DatabaseConfigurator.getOrCreate(InitAppActivity.this);
			}

			@Override
			public void onFinished() {
				setupDone = true;
				showProgress("checking licence", 0);
				startMainActivityWhenReady();
			}
		}, true);
	}

	private void startMainActivityWhenReady() {
		if (!setupDone || !BaseApp.isLicensed() || isFinishing())
			return;
		// The syncer logs in and fetches the promo link that the home screen shows.
		BaseApp.getContainer().getSyncer();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
