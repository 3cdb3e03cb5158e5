/*
 * Robolectric tests of the purchase screens reached from home: the product list and its rows,
 * buying with TestBilling set to paid or unpaid, selecting an owned option, the freemium options,
 * a token checked against a local HTTP server, the licensing info page and the upgrade page. Every
 * test begins with AppRun.startToHome. The rows helper lays out the RecyclerView and turns each
 * row into its description followed by its visible, non-empty status and button texts; tapRow
 * clicks a button in the row whose description matches. The @After step sets paid back to false
 * and clears licensing.url, since both outlast a single test.
 */
package za.co.dravidex.thetreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.dravidex.thetreeapp.AppRun.tap;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.TestBilling;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.licensing.LicensingInfoFragment;
import za.co.dravidex.thetreeapp.stubs.LicensingServer;
import za.co.dravidex.thetreeapp.ui.home.FreemiumFragment;
import za.co.dravidex.thetreeapp.ui.home.UpgradeEnterTokenFragment;
import za.co.dravidex.thetreeapp.ui.home.UpgradeFragment;
import za.co.dravidex.thetreeapp.utils.BaseApp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseChecker.class)
public class LicensingJobsTest {

    @After
    public void unpaid() {
        TestBilling.setPaid(false);
        System.clearProperty("licensing.url");
    }

    /** Home's freemium switch opens the product list; Buy goes to the billing stand-in, which answers unpaid. */
    @Test
    public void productListListsTheOptionsAndBuyingStaysUnpaid() throws Exception {
        MainActivity main = AppRun.startToHome();
        tap(main, R.id.home_freemium);
        assertEquals("Product List", main.titleView.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_licensing_info).getVisibility());
        // Until a tab is chosen the product list is empty; Buy Items fills it with the options not
        // owned.
        assertEquals(Arrays.asList(), rows(main));

        tap(main, R.id.bntBuyItems);
        List<String> buyable = Arrays.asList("Free: Buy", "Kruger: Buy", "RSA: Buy");
        // With nothing bought, all three options show only their Buy button.
        assertEquals(buyable, rows(main));

        tapRow(main, "Kruger", R.id.btnBuy);
        // waitFor runs the looper until the billing status reports the failed purchase; a false
        // result keeps it polling.
        AppRun.waitFor(() -> BaseApp.getContainer().billing.status.startsWith("The purchase was not completed"));
        tap(main, R.id.bntBuyItems);
        assertEquals(buyable, rows(main));
        tap(main, R.id.btnMyItems);
        assertEquals(Arrays.asList(), rows(main));
        // The failed purchase leaves the billing state on free.
        assertEquals("free", BaseApp.getContainer().billing.getStateName());
    }

    /** Only an option bought (test code sets billing to paid) offers Select; selecting it restarts the app on it. */
    @Test
    public void onlyAnOwnedOptionCanBeSelected() throws Exception {
        // Set before start-up so the billing flow reports purchases as completed.
        TestBilling.setPaid(true);
        MainActivity main = AppRun.startToHome();
        tap(main, R.id.home_freemium);
        tap(main, R.id.bntBuyItems);
        tapRow(main, "Kruger", R.id.btnBuy);
        // The state is looked up by the lower-case id "kruger", while the row shows "Kruger"; the
        // wait ends once IsPurchased is true.
        AppRun.waitFor(() -> BaseApp.getContainer().billing.findStateById("kruger").IsPurchased);

        tap(main, R.id.bntBuyItems);
        // The bought option leaves the buy list, and My Items shows it with Purchased and Select.
        assertEquals(Arrays.asList("Free: Buy", "RSA: Buy"), rows(main));
        tap(main, R.id.btnMyItems);
        assertEquals(Arrays.asList("Kruger: Purchased Select"), rows(main));

        tapRow(main, "Kruger", R.id.btnSelect);
        Application app = RuntimeEnvironment.getApplication();
        // Selecting starts InitAppActivity from the application; the test only checks that start
        // and does not follow it.
        Intent restart = AppRun.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(InitAppActivity.class.getName(), restart.getComponent().getClassName());

        // Starting home again shows the app on the selected option: Kruger is the only row and
        // reads Active.
        main = AppRun.startToHome();
        tap(main, R.id.home_freemium);
        assertEquals(Arrays.asList("Kruger: Active"), rows(main));
    }

    /** On the free option a screen with a back button offers the upgrade; Yes opens the freemium options. */
    @Test
    public void offerUpgradeBannerOpensTheFreemiumOptions() throws Exception {
        MainActivity main = AppRun.startToHome();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.offer_upgrade).getVisibility());
        tap(main, R.id.button_location);
        // Home keeps the banner invisible; a screen with a back button, such as location, shows
        // it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.offer_upgrade).getVisibility());

        tap(main, R.id.offer_upgrade_yes);
        assertTrue(main.currentFragment instanceof FreemiumFragment);
        assertEquals("Options Free", main.titleView.getText().toString());
        ListView list = main.findViewById(R.id.freemium_list);
        // The list has no window, so it is measured and laid out by hand to create the child rows
        // read below.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.freemium_item_title) + ": " + text(list.getChildAt(i), R.id.freemium_item_select));
        }
        // each row names its option
        assertEquals(Arrays.asList("Free: Active", "Kruger: Buy", "Rsa: Buy"), rows);
    }

    /** A token entered on the product list goes to the licence-server stand-in, which refuses it. */
    @Test
    public void upgradeTokenIsRefusedByTheLicenceServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/LicensingService.asmx", new LicensingServer());
        server.start();
        try {
            // The system property points the app's licence calls at this server; the @After step
            // clears it.
            System.setProperty("licensing.url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/LicensingService.asmx");
            MainActivity main = AppRun.startToHome();
            tap(main, R.id.home_freemium);
            tap(main, R.id.btnEnterToken);
            assertTrue(main.currentFragment instanceof UpgradeEnterTokenFragment);

            ((EditText) main.findViewById(R.id.upgrade_status_enter_field)).setText(" 12345678 ");
            main.findViewById(R.id.upgrade_status_enter_token).performClick();
            TextView message = main.findViewById(R.id.upgrade_message);
            // The message appears only after the server's reply, so the wait runs the looper while
            // the text is still empty.
            AppRun.waitFor(() -> message.getText().length() > 0);
            assertEquals("Token not found", message.getText().toString());
            // After the refusal the upgrade is still offered.
            assertTrue(BaseApp.isUpgradeAvailable());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; delay 0 does not
            // wait for open exchanges.
            server.stop(0);
        }
    }

    /** The product list's licensing-info button shows purchaseoptions.htm. */
    @Test
    public void licensingInfoShowsThePurchaseOptionsPage() throws Exception {
        MainActivity main = AppRun.startToHome();
        tap(main, R.id.home_freemium);
        tap(main, R.id.button_licensing_info);
        assertTrue(main.currentFragment instanceof LicensingInfoFragment);
        assertEquals("Licensing Info", main.titleView.getText().toString());
        WebView page = main.findViewById(R.id.webview);
        assertEquals("file:///android_asset/doc/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        // Only the heading is checked, not the whole asset.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Purchase options</h1>"));
    }

    /** Once the old app's upgrade token is ready, home links to the upgrade page, which links to the store. */
    @Test
    public void upgradePageShowsTheTokenAndLinksToTheStore() throws Exception {
        // the state the old app's token run leaves: upgrade ready (kept) and the token (this run)
        SettingsStore.markUpgradeReady();
        MainActivity main = AppRun.startToHome();
        // The token goes into the running app's container, where the upgrade page reads it when
        // opened below.
        BaseApp.getContainer().upgradeToken = "12345678";
        TextView poweredBy = main.findViewById(R.id.powered_by);
        assertEquals("Upgrade to new app!", poweredBy.getText().toString());

        // With the upgrade marked ready, the powered-by text opens UpgradeFragment.
        poweredBy.performClick();
        AppRun.idle();
        assertTrue(main.currentFragment instanceof UpgradeFragment);
        assertEquals("Your upgrade token is 12345678",
                ((TextView) main.findViewById(R.id.upgrade_status)).getText().toString());
        main.findViewById(R.id.upgrade_go_to_store).performClick();
        // Go to store starts a plain ACTION_VIEW intent on the store's address.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://upgrade.example/", store.getDataString());
        main.findViewById(R.id.upgrade_copy_token).performClick();
        // Copy puts the token on the clipboard and confirms with a toast.
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The product rows as shown: name, then status and the buttons that are visible. */
    private static List<String> rows(MainActivity main) {
        // Laying out at 1000 by 2000 binds the rows into child views; only rows that fit within
        // that height are read.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String shown = text(row, R.id.lblDescription) + ":";
            for (int id : new int[] {R.id.lblStatus, R.id.btnBuy, R.id.btnSelect}) {
                // A view counts only when it is visible and has text, so a row with hidden status,
                // visible Buy and hidden Select reads "Kruger: Buy".
                if (row.findViewById(id).getVisibility() == View.VISIBLE && text(row, id).length() > 0) {
                    shown += " " + text(row, id);
                }
            }
            rows.add(shown);
        }
        return rows;
    }

    /**
     * Matches the description exactly, case included, and reads the children as they stand without
     * laying the list out.
     */
    private static void tapRow(MainActivity main, String name, int button) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.lblDescription).equals(name)) {
                list.getChildAt(i).findViewById(button).performClick();
                return;
            }
        }
        // Reaching here means no child row had that description.
        throw new AssertionError("no row " + name);
    }

    /**
     * The view of that id must be a TextView or the cast fails.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
