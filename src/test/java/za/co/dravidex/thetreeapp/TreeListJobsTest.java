/*
 * Checks the tree list screens end to end: each test starts at Home, picks where the trees come
 * from (the whole country, a GPS fix, a map point, a game park, My Trees or the settings) and
 * waits for the list's title and rows to match. rows and sightings build every row from the
 * adapter with getView, so they see items off screen too, while tapRow scrolls and taps a row that
 * is really attached. Locations come from simulated LocationManager fixes, map taps go through
 * MapTaps, and park loading can be held back through ShadowPausedAsyncTask's executor. The spinner
 * property set before the class and cleared after it applies to every test here.
 */
package za.co.dravidex.thetreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.dravidex.thetreeapp.AppRun.text;
import static za.co.dravidex.thetreeapp.AppRun.tap;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Layout;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapContents;
import com.google.android.gms.maps.MapTaps;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;
import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.location.SelectLocationFragment;
import za.co.dravidex.thetreeapp.trees.AllTreesFragment;
import za.co.dravidex.thetreeapp.treelists.MyTreesFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseChecker.class)
public class TreeListJobsTest {

    /** Spinners report a selection after layout, and only a changed one, as on a device. */
    @BeforeClass
    public static void realSpinners() {
        // Set once before any test, so it holds for every activity the tests in this class build.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void shadowSpinners() {
        // Cleared after the class so other test classes in the same JVM get the default spinner
        // behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static ListView list(MainActivity main) {
        // The plain ListView inside the sticky-header view; its children are WrapperViews.
        return ((StickyListHeadersListView) main.findViewById(R.id.sticky_headers_list)).getWrappedList();
    }

    /** The rows the list shows: "[header] primary / secondary". */
    private static List<String> rows(MainActivity main) {
        ListView list = list(main);
        List<String> rows = new ArrayList<>();
        // The adapter is checked on each pass, so before it is set the result is empty and
        // awaitList keeps polling instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for every position, so rows
            // outside the screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.tvHeader);
            TextView name = row.findViewById(R.id.tvName);
            // Only rows that carry a header view get the bracket: the first of a group reads
            // "[Fabaceae] Sweet thorn / Soetdoring", the next one "Umbrella thorn /
            // Haak-en-steek".
            rows.add((header == null ? "" : "[" + header.getText() + "] ")
                    + name.getText() + " / " + ((TextView) row.findViewById(R.id.tvSecondary)).getText());
        }
        return rows;
    }

    /** Scrolls the row at that position into view and taps it. */
    private static void tapRow(MainActivity main, int position) {
        ListView list = list(main);
        // setSelection scrolls the position into the attached rows; the child index is then the
        // position less the first visible one, e.g. position 2 with first visible 0 is child 2.
        list.setSelection(position);
        AppRun.idle();
        ((WrapperView) list.getChildAt(position - list.getFirstVisiblePosition())).getItem().performClick();
        AppRun.idle();
    }

    /** Waits until the tree list has loaded and shows the given title and rows. */
    private static void awaitList(MainActivity main, String title, String... rows) throws InterruptedException {
        List<String> expected = Arrays.asList(rows);
        try {
            // If waitFor gives up with an AssertionError, the two asserts below repeat the check
            // so the failure shows the expected and actual title and rows.
            AppRun.waitFor(() -> text(main, R.id.main_title).equals(title) && rows(main).equals(expected));
        } catch (AssertionError timeout) {
            assertEquals(title, text(main, R.id.main_title));
            assertEquals(expected, rows(main));
        }
    }

    @Test
    public void browseAllTrees() throws Exception {
        MainActivity main = AppRun.startToHome();
        tap(main, R.id.button_location);
        tap(main, R.id.location_rsa);

        awaitList(main, "3 trees", "[Fabaceae] Sweet thorn / Soetdoring", "Umbrella thorn / Haak-en-steek",
                "[Proteaceae] King protea / Koningsprotea");
        // The first attached child is the Sweet thorn row, under its Fabaceae header.
        View row = list(main).getChildAt(0);
        ImageView thumbnail = row.findViewById(R.id.imgTree);
        // The thumbnail loads after the list, so the wait lasts until its bitmap is set.
        AppRun.waitFor(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null);
        LinearLayout badges = row.findViewById(R.id.llBadges);
        // The last badge is the sighting checkbox, expected off because no sighting of this tree
        // is stored.
        ImageView status = (ImageView) badges.getChildAt(badges.getChildCount() - 1);
        assertEquals(R.drawable.checkbox_off, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    private static void moveTo(MainActivity main, double latitude, double longitude) {
        // The fix carries the current wall time and elapsed realtime, so it is as new as a real
        // reading; simulateLocation passes it to the registered listeners.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppRun.idle();
    }

    @Test
    public void treesNearMe() throws Exception {
        // Granted before the app starts, so the current-location choice can ask for fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = AppRun.startToHome();
        moveTo(main, -24.0, 31.5);
        tap(main, R.id.button_location);
        tap(main, R.id.location_current);
        // At (-24.0, 31.5) only the two thorn trees grow.
        awaitList(main, "2 trees", "[Fabaceae] Sweet thorn / Soetdoring", "Umbrella thorn / Haak-en-steek");

        // The user travels on: the list offers the trees of the new place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // This second fix comes one simulated minute after the first; the list does not reload by
        // itself but shows the warning, and only the button reloads it.
        moveTo(main, -34.0, 18.45);
        assertEquals("Show new trees for current location?", text(main, R.id.warning_text));
        tap(main, R.id.warning_button);
        // At (-34.0, 18.45) only King protea grows.
        awaitList(main, "1 tree", "[Proteaceae] King protea / Koningsprotea");
    }

    @Test
    public void treesAtMapPoint() throws Exception {
        MainActivity main = AppRun.startToHome();
        tap(main, R.id.button_location);
        tap(main, R.id.location_select_map);
        // The map choice must have made SelectLocationFragment current, or the cast throws.
        SelectLocationFragment screen = (SelectLocationFragment) main.currentFragment;
        SupportMapFragment mapView = (SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.mapView);
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        AppRun.waitFor(() -> map[0]);

        // A tap on the map picks that point: the list opens for it and a marker is set where the
        // finger was.
        MapTaps.tap(map[0], new LatLng(-34.0, 18.45));
        AppRun.waitFor(() -> text(main, R.id.main_title).equals("1 tree"));
        assertEquals(new LatLng(-34.0, 18.45), MapContents.markers(map[0]).get(0).getPosition());

        // Two backs return to Home, whose tree list then keeps to the map point.
        main.onBackPressed();
        main.onBackPressed();
        AppRun.idle();
        tap(main, R.id.button_tree_list);
        awaitList(main, "1 tree", "[Proteaceae] King protea / Koningsprotea");
    }

    @Test
    public void gameParkTrees() throws Exception {
        MainActivity main = AppRun.startToHome();
        tap(main, R.id.button_location);
        tap(main, R.id.location_reserve);
        // Before any search both parks are listed.
        AppRun.waitFor(() -> text(main, R.id.tvResults).equals("2 results"));

        ((EditText) main.findViewById(R.id.search_text)).setText("kruger");
        // Typing filters the parks as the text changes, down to the one Kruger entry.
        AppRun.waitFor(() -> text(main, R.id.tvResults).equals("1 results"));
        AppRun.idle();
        // The only row left is the park; tapping it opens that park's tree list.
        tapRow(main, 0);

        awaitList(main, "2 trees", "[Fabaceae] Sweet thorn / Soetdoring", "Umbrella thorn / Haak-en-steek");

        // Home's tree list keeps to the picked park.
        while (main.findViewById(R.id.button_tree_list) == null) {
            main.onBackPressed();
            AppRun.idle();
        }
        tap(main, R.id.button_tree_list);
        awaitList(main, "2 trees", "[Fabaceae] Sweet thorn / Soetdoring", "Umbrella thorn / Haak-en-steek");
    }

    /** A park search typed while the parks still load filters them once they have loaded. */
    @Test
    public void gameParkSearchTypedBeforeTheParksHaveLoaded() throws Exception {
        MainActivity main = AppRun.startToHome();
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks started from now on are only collected, so the park load waits while the
        // search text is typed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tap(main, R.id.button_location);
        tap(main, R.id.location_reserve);
        ((EditText) main.findViewById(R.id.search_text)).setText("kruger");
        // The executor is restored, then the held tasks run, so the parks finish loading after the
        // text is already set.
        ShadowPausedAsyncTask.reset();
        held.forEach(Runnable::run);

        // Exactly one park must remain, so the held search filter was applied to the loaded parks.
        AppRun.waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() == 1);
        assertEquals("1 results", text(main, R.id.tvResults));
    }

    @Test
    public void freeTextFilter() throws Exception {
        MainActivity main = AppRun.startToHome();
        tap(main, R.id.button_tree_list);
        awaitList(main, "3 trees", "[Fabaceae] Sweet thorn / Soetdoring", "Umbrella thorn / Haak-en-steek",
                "[Proteaceae] King protea / Koningsprotea");

        ((EditText) main.findViewById(R.id.search_text)).setText("umbrela");
        // The misspelt "umbrela" still finds Umbrella thorn under the best-match header; the title
        // keeps counting all three trees.
        awaitList(main, "3 trees", "[Best match with search criteria (1 tree)] Umbrella thorn / Haak-en-steek");

        // Other names are searched too: "kraoo" is near "Karoo thorn", one of Sweet thorn's.
        ((EditText) main.findViewById(R.id.search_text)).setText("kraoo");
        awaitList(main, "3 trees", "[Best match with search criteria (1 tree)] Sweet thorn / Soetdoring");
    }

    /** Fails unless each label shows its text whole: on one line, inside its width and height. */
    private static void whole(TextView... labels) {
        // Idling lets pending layout passes run so each label has a Layout to measure.
        AppRun.idle();
        List<String> cut = new ArrayList<>();
        for (TextView label : labels) {
            Layout text = label.getLayout();
            if (text == null || text.getLineCount() != 1
                    || text.getLineWidth(0) > label.getWidth() - label.getTotalPaddingLeft() - label.getTotalPaddingRight()
                    || text.getHeight() > label.getHeight() - label.getTotalPaddingTop() - label.getTotalPaddingBottom()) {
                cut.add(label.getText() + (text == null ? "" : " (" + text.getLineCount() + " lines, " + text.getLineWidth(0)
                        + " x " + text.getHeight() + ")") + " in " + label.getWidth() + " x " + label.getHeight());
            }
        }
        // Comparing with an empty list puts every cut label and its sizes into the failure
        // message.
        assertEquals(new ArrayList<String>(), cut);
    }

    private static TextView[] labels(MainActivity main, int... ids) {
        // The array keeps the order of the ids, and any id not found in the current view tree
        // leaves a null entry.
        TextView[] labels = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            labels[i] = main.findViewById(ids[i]);
        }
        return labels;
    }

    /** On the default screen (320 x 470 dp): Home's buttons, a list's top bar, a tree's tabs, the sighting form's OK and Cancel. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void labelsShowWholeOnTheDefaultScreen() throws Exception {
        MainActivity main = AppRun.startToHome();
        // Home's button labels, each measured on the default screen.
        whole(labels(main, R.id.button_smart_search_text, R.id.button_smart_search_text2, R.id.button_tree_list_text,
                R.id.button_tree_list_text2, R.id.button_feedback_text, R.id.button_location_text, R.id.button_glossary_text,
                R.id.button_my_trees_text, R.id.button_settings_text, R.id.button_help_text, R.id.button_help_text2,
                R.id.button_contact_text));

        tap(main, R.id.button_tree_list);
        awaitList(main, "3 trees", "[Fabaceae] Sweet thorn / Soetdoring", "Umbrella thorn / Haak-en-steek",
                "[Proteaceae] King protea / Koningsprotea");
        // The labels of a list's top bar, once the list has loaded.
        whole(labels(main, R.id.button_home_main, R.id.main_title, R.id.button_settings_main, R.id.button_switch_main,
                R.id.button_search_main));

        // Tapping the first row opens Sweet thorn, and each of its tab labels is checked.
        tapRow(main, 0);
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            whole((TextView) tabs.getTabAt(i).getCustomView());
        }

        main.onBackPressed();
        AppRun.idle();
        LinearLayout badges = list(main).getChildAt(0).findViewById(R.id.llBadges);
        // Back on the list, the last badge of the first row opens the sighting form with its OK
        // and Cancel labels.
        badges.getChildAt(badges.getChildCount() - 1).performClick();
        AppRun.idle();
        whole(labels(main, R.id.sighting_ok, R.id.sighting_cancel));
    }

    @Test
    public void switchBetweenMyTreesAndLocationList() throws Exception {
        MainActivity main = AppRun.startToHome();
        // A stored sighting of King protea, so My Trees holds exactly that tree.
        sighting("2024-05-01", "Zebra nearby");
        tap(main, R.id.button_tree_list);
        awaitList(main, "3 trees", "[Fabaceae] Sweet thorn / Soetdoring", "Umbrella thorn / Haak-en-steek",
                "[Proteaceae] King protea / Koningsprotea");

        // The same top-bar button switches to My Trees and, on the next tap, back to the all-trees
        // list.
        tap(main, R.id.button_switch_main);
        assertTrue(main.currentFragment instanceof MyTreesFragment);
        awaitList(main, "1 tree", "[Proteaceae] King protea / Koningsprotea");

        tap(main, R.id.button_switch_main);
        assertTrue(main.currentFragment instanceof AllTreesFragment);
        awaitList(main, "3 trees", "[Fabaceae] Sweet thorn / Soetdoring", "Umbrella thorn / Haak-en-steek",
                "[Proteaceae] King protea / Koningsprotea");
    }

    /** Picks the spinner entry with that label, as a user does in its drop-down. */
    private static void choose(MainActivity main, int spinnerId, String label) {
        Spinner spinner = main.findViewById(spinnerId);
        // Items are matched by toString, so the label must equal the adapter item's text exactly;
        // a missing one ends in the AssertionError.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(label)) {
                spinner.setSelection(i);
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    @Test
    public void settingsChangeTheLists() throws Exception {
        MainActivity main = AppRun.startToHome();
        tap(main, R.id.button_settings);
        // With these settings the rows read Afrikaans name then scientific name, grouped under
        // single letters, e.g. "[H] Haak-en-steek / Vachellia tortilis".
        choose(main, R.id.settings_group_by_spinner, "Scientific name");
        choose(main, R.id.settings_primary_name_spinner, "Afrikaans");
        choose(main, R.id.settings_secondary_name_spinner, "Scientific");
        main.onBackPressed();
        AppRun.idle();
        tap(main, R.id.button_tree_list);
        // The tree list is opened only after leaving settings, so it is built with the new
        // choices.
        awaitList(main, "3 trees", "[H] Haak-en-steek / Vachellia tortilis", "[K] Koningsprotea / Protea cynaroides",
                "[S] Soetdoring / Vachellia karroo");

        tap(main, R.id.button_settings_main);
        // Grouping by thorns orders the groups straight only, hooked and straight, then none.
        choose(main, R.id.settings_group_by_spinner, "Thorns");
        main.onBackPressed();
        AppRun.idle();
        // The list is already showing, so going back must rebuild it with the new grouping.
        awaitList(main, "3 trees", "[Straight only] Soetdoring / Vachellia karroo",
                "[Hooked and straight] Haak-en-steek / Vachellia tortilis", "[None] Koningsprotea / Protea cynaroides");

        // Sightings of King protea recorded earlier: the newest first by default, by note once chosen.
        sighting("2024-05-01", "Zebra nearby");
        sighting("2024-03-01", "At the gate");
        tap(main, R.id.button_settings_main);
        ((RadioButton) main.findViewById(R.id.settings_sightings_note)).performClick();
        main.onBackPressed();
        AppRun.idle();
        // Under the thorns grouping, position 2 is King protea.
        tapRow(main, 2);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The last tab shows my sightings of the opened tree.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        // The waiting supplier gives null while no sighting row is read yet; sorted by note, "At
        // the gate" comes before "Zebra nearby" though it is older.
        assertEquals(Arrays.asList("[At the gate] At the gate", "[Zebra nearby] Zebra nearby"),
                AppRun.waitFor(() -> { List<String> r = sightings(main); return r.isEmpty() ? null : r; }));
    }

    private static void sighting(String date, String note) {
        // A sighting of King protea (code tree-protea, id 2) dated from the given text, with no
        // location set.
        Sighting seen = new Sighting();
        seen.setTreeCode("tree-protea");
        seen.setTreeId(2);
        seen.setDateFromText(date);
        seen.setDescription(note);
        SightingService.insertSighting(seen);
    }

    /** The sightings the tree's my-trees tab shows: "[header] note". */
    private static List<String> sightings(MainActivity main) {
        List<String> rows = new ArrayList<>();
        // Only the tree screen's own MyTreesFragment pages that have a view are read; the full
        // name is needed because the list package's MyTreesFragment is imported.
        for (Fragment page : ((Fragment) main.currentFragment).getChildFragmentManager().getFragments()) {
            if (page instanceof za.co.dravidex.thetreeapp.ui.treeinformation.MyTreesFragment && page.getView() != null) {
                ListView list = ((StickyListHeadersListView) page.getView().findViewById(R.id.sticky_headers_list)).getWrappedList();
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    TextView header = row.findViewById(R.id.tvHeader);
                    // Each row is built fresh from the adapter, like rows, giving "[header] note"
                    // or just the note.
                    rows.add((header == null ? "" : "[" + header.getText() + "] ") + ((TextView) row.findViewById(R.id.tvNote)).getText());
                }
            }
        }
        return rows;
    }

}
