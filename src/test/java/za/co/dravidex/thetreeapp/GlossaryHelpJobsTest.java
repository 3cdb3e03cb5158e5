/*
 * Robolectric tests that drive the main screen's glossary, help, contact and feedback buttons and
 * check what each one shows. Every test starts the app at home through AppRun.startToHome and
 * stores the MainActivity in the static field home, which the helpers tap, title, page and asset
 * read, so home must be set before they are used. Page checks compare the HTML last loaded into
 * the content WebView with the asset file itself, read from the same activity's assets. Feedback
 * checks read the send intent out of the chooser the app starts.
 */
package za.co.dravidex.thetreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;
import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.ui.home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseChecker.class)
public class GlossaryHelpJobsTest {

    /**
     * Static so the helpers can reach it without a parameter; each test overwrites it, so nothing
     * from an earlier test's activity carries over through it.
     */
    private static MainActivity home;

    private static void tap(int id) {
        AppRun.tap(home, id);
    }

    private static String title() {
        return AppRun.text(home, R.id.main_title);
    }

    /**
     * Searching inside the flContent container finds the WebView of whichever fragment currently
     * fills the content area.
     */
    private static WebView page() {
        return home.findViewById(R.id.flContent).findViewById(R.id.webview);
    }

    /**
     * The whole asset is read as UTF-8, so the assertions follow edits to the asset files instead
     * of holding copied text.
     */
    private static String asset(String name) throws IOException {
        try (InputStream in = home.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void assertShowsAsset(String title, String asset) throws IOException {
        assertEquals(title, title());
        // The doc asset folder is the base URL, so the page's relative links and images resolve
        // there.
        assertEquals("file:///android_asset/doc/", shadowOf(page()).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(asset(asset), shadowOf(page()).getLastLoadDataWithBaseURL().data);
    }

    /** Home, tree list, first tree (Sweet thorn), then its details tab. */
    private static View openTreeDetails() throws Exception {
        home = AppRun.startToHome();
        tap(R.id.button_tree_list);
        // The list fills only after queued work runs, so waitFor keeps running the looper until
        // the list exists, has an adapter and has laid out a row; returning null keeps it polling.
        StickyListHeadersListView list = AppRun.waitFor(() -> {
            StickyListHeadersListView l = home.findViewById(R.id.sticky_headers_list);
            return l != null && l.getAdapter() != null && l.getWrappedList().getChildCount() > 0 ? l : null;
        });
        ((WrapperView) list.getWrappedList().getChildAt(0)).getItem().performClick();
        // Runs the click's queued work so the details screen and its title are in place before the
        // title check.
        AppRun.idle();
        assertEquals("Sweet thorn", title());
        // The details tab comes after the distribution tab in the layout with sounds.
        int details = home.getResources().getBoolean(R.bool.tab_sounds) ? 2 : 1;
        TabLayout tabs = home.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(details).getCustomView().getParent()).performClick();
        AppRun.idle();
        // The pager is returned so callers look up views inside the pages it holds.
        return home.findViewById(R.id.viewpager);
    }

    @Test
    public void glossaryButtonShowsTheGlossaryPage() throws Exception {
        home = AppRun.startToHome();
        tap(R.id.button_glossary);

        assertShowsAsset("Glossary", "doc/glossary.htm");
    }

    @Test
    public void glossaryLinkInTreeTextShowsItsTerm() throws Exception {
        View pager = openTreeDetails();
        WebView text = pager.findViewById(R.id.wvWebContent);
        // Tree 1's raw text links "leaflets" as /glossary/1; this checks the link reaches the HTML
        // loaded into the details WebView.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("<a href=\"/glossary/1\">leaflets</a>"));

        // The tap on "leaflets": the WebView resolves the link against the page's base URL.
        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "file:///glossary/1"));
        // Runs the work the link handler queued, so the term's dialog is showing before it is
        // looked up.
        AppRun.idle();

        // This is the latest dialog shown, so it is the term's box only while nothing else opens a
        // dialog after the link.
        Dialog term = ShadowDialog.getLatestDialog();
        assertTrue(term.isShowing());
        assertEquals("One of the parts of a compound leaf.",
                ((TextView) term.findViewById(android.R.id.message)).getText().toString().trim());
    }

    @Test
    public void helpButtonShowsHelpAndContactShowsTheAdminPage() throws Exception {
        home = AppRun.startToHome();
        tap(R.id.button_help);
        assertShowsAsset("Help", "doc/help.htm");

        // The contact button is reached from home, so the home button is tapped after the help
        // page.
        tap(R.id.button_home_main);
        tap(R.id.button_contact);
        assertShowsAsset("Contact", "doc/admin.htm");
    }

    /** Back first returns to the positions recorded as the help's pages finished, then leaves. */
    @Test
    public void backFirstReturnsThroughTheHelpPageThenLeaves() throws Exception {
        home = AppRun.startToHome();
        tap(R.id.button_help);
        WebView help = page();
        // The page finishes loading, as a device's WebView reports (Robolectric's does not).
        shadowOf(help).getWebViewClient().onPageFinished(help, "file:///android_asset/doc/");
        // Scrolled to 400, the first back press must restore 0, the position recorded when the
        // page finished loading.
        help.setScrollY(400);

        home.onBackPressed();
        AppRun.idle();
        assertEquals(0, help.getScrollY());
        assertEquals("Help", title());

        home.onBackPressed();
        AppRun.idle();
        // The second back leaves the help page, and the content container holds the HomeFragment
        // again.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);

        // The preloaded help page shows again.
        tap(R.id.button_help);
        assertEquals("Help", title());
        // WebView keeps Object's equals, so this passes only if the same WebView instance is shown
        // again.
        assertEquals(help, page());
    }

    @Test
    public void feedbackOpensAChooserForAnEmailFromTheTemplate() throws Exception {
        home = AppRun.startToHome();
        tap(R.id.button_feedback);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the feedback list gives the general feedback mail; the report test below picks
        // item 1.
        shadowOf(choice).clickOnItem(0);
        AppRun.idle();

        // The app starts a chooser around the mail, so the send intent is read from its
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("General Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // For general feedback the body is the template asset's text unchanged.
        assertEquals(asset("doc/General Feedback.htm"), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportAProblemFillsTheTemplateWithTheLastTreeViewed() throws Exception {
        // The details run views Sweet thorn, tree 1, so it is the last tree viewed when the report
        // is filled.
        openTreeDetails();
        tap(R.id.button_home_main);
        tap(R.id.button_feedback);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppRun.idle();

        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Report a problem", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The template line gets the tree's id and name joined by a bar: 1 and Sweet thorn give
        // "1|Sweet thorn".
        assertTrue(body.contains("<p>Last species viewed: 1|Sweet thorn</p>"));
    }
}
