package za.co.dravidex.thetreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.ui.home.HomeFragment;
import za.co.dravidex.thetreeapp.utils.BaseApp;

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
