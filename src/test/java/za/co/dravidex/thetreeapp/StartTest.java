package za.co.dravidex.thetreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.ui.home.HomeFragment;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ExpansionFileHandler;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    @Config(shadows = ShadowLicenseChecker.class)
    public void launcherGoesFromBehindTheLicenceCheckToHome() throws Exception {
        MainActivity main = AppRun.startToHome();

        assertTrue(main.currentFragment instanceof HomeFragment);
        assertEquals("Tree", ((TextView) main.findViewById(R.id.button_tree_list_text)).getText().toString());
        assertEquals("Glossary", ((TextView) main.findViewById(R.id.button_glossary_text)).getText().toString());
        assertTrue(BaseApp.getContainer().tilesZip.size() > 0);
    }

    /** Without the expansion file the launcher shows the download's states as text. */
    @Test
    @Config(shadows = ShadowLicenseChecker.class)
    public void missingExpansionFileShowsTheDownloadState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The handler keeps the first test's storage path, where an earlier test may have put the file.
        File obb = new File(ExpansionFileHandler.getMainObbFilePath());
        File away = new File(obb.getPath() + ".away");
        obb.renameTo(away);
        try {
            Robolectric.buildActivity(InitAppActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();

            AppRun.waitFor(() -> "Download: Download failed: the app is not licensed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            away.renameTo(obb);
        }
    }

    /** A database copy that fails is shown, and the next start copies it again. */
    @Test
    @Config(shadows = ShadowLicenseChecker.class)
    public void failedDatabaseCopyStopsTheStartAndIsRetriedAtTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A folder where the copy goes makes writing it fail.
        File copy = new File(app.getFilesDir(), "thetreeapp.db");
        new File(copy, "blocked").mkdirs();
        Activity init = AppRun.launch();
        AppRun.waitFor(() -> "cannot copy database".equals(((TextView) init.findViewById(R.id.init_progress)).getText().toString()));

        new File(copy, "blocked").delete();
        copy.delete();
        MainActivity main = AppRun.startToHome();
        AppRun.tap(main, R.id.button_tree_list);
        AppRun.waitFor(() -> AppRun.text(main, R.id.main_title).equals("3 trees"));
    }

    /** The refusing licence stand-in answers; the launcher ends the app as its code says. */
    @Test
    public void refusedLicenceCheckEndsTheApp() throws Exception {
        BaseApp.licensed = false;
        assertEquals(Integer.valueOf(1), AppRun.exitStatus(() -> {
            AppRun.launch();
            AppRun.waitFor(() -> false);
        }));
    }
}
