/*
 * Drives the tree information screen of the running app: each test starts at Home, may store
 * sightings through SightingService, opens a tree by its row name and then works its tabs, arrows
 * and swipes. openTree and tab both idle the main looper through AppRun before reading
 * main.currentFragment, so tab can only be used after openTree has put a TreeInformationFragment
 * there. laidOut, texts and touch turn lists into strings and make taps and swipes, and the tests
 * compare the results with the names, HTML, toasts, map shapes and tab order the app's data
 * yields.
 */
package za.co.dravidex.thetreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapContents;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.ShapeContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;
import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.models.Photo;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.dialogs.BitmapEditDialog;
import za.co.dravidex.thetreeapp.ui.treeinformation.TreeInformationFragment;
import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseChecker.class)
public class TreeInformationJobsTest {

    /** Home, Tree list, then a tap on the row of that name; returns the tree information screen. */
    private static TreeInformationFragment openTree(MainActivity main, String name) throws Exception {
        // Uses Home's tree list; the my-sightings test calls the other overload with
        // button_my_trees, which opens the tree on a different tab.
        return openTree(main, R.id.button_tree_list, name);
    }

    /** A home button that opens a tree list, then a tap on the row of that name. */
    private static TreeInformationFragment openTree(MainActivity main, int homeButton, String name) throws Exception {
        main.findViewById(homeButton).performClick();
        // The supplier gives null until the new list fragment is current and its adapter is set,
        // so waitFor keeps polling and then hands back the list itself.
        TreeFragmentBase list = AppRun.waitFor(() -> main.currentFragment instanceof TreeFragmentBase
                && ((TreeFragmentBase) main.currentFragment).getAdapter() != null ? (TreeFragmentBase) main.currentFragment : null);
        // The sticky-header view wraps a plain ListView whose children are WrapperViews, each
        // holding one row.
        ListView rows = ((StickyListHeadersListView) list.getView().findViewById(R.id.sticky_headers_list)).getWrappedList();
        // Idling lets the adapter's rows be attached as children before they are scanned.
        AppRun.idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // getItem unwraps the row from its WrapperView. Only attached children are searched,
            // so a row below the visible ones ends in the AssertionError.
            View row = ((WrapperView) rows.getChildAt(i)).getItem();
            if (name.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) {
                row.performClick();
                AppRun.idle();
                // The cast throws ClassCastException if the click left any other fragment current.
                return (TreeInformationFragment) main.currentFragment;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the tab and returns the page it shows. */
    private static Fragment tab(MainActivity main, TreeInformationFragment info, int index) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(index).getCustomView().getParent()).performClick();
        AppRun.idle();
        // The page whose user-visible hint is true is the one the pager shows; the first such page
        // is returned.
        for (Fragment page : info.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String title(MainActivity main) {
        return AppRun.text(main, R.id.main_title);
    }

    /** Lays a list out as a screen would, so that its rows exist. */
    private static ListView laidOut(ListView list) {
        // Fixed 480 x 2000 pixel specs give the list a size tall enough for every row of these
        // short lists, so layout attaches them all as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Children with no view of that id are skipped rather than failing, so only rows carrying the
     * text are counted.
     */
    private static List<String> texts(ViewGroup rows, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** A finger put down at (x, y) and lifted at (x + dx, y). */
    private static void touch(View view, float x, float y, float dx) {
        // Both events share the down time t; the up comes 80 ms later and dx pixels along, so dx 0
        // is a tap at (x, y) and -250 a swipe to the left.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppRun.idle();
    }

    /**
     * Dated now and placed at (lat, lng); the id from insertSighting is set back on the object, so
     * a Photo built from it refers to the stored row.
     */
    private static Sighting addSighting(int treeId, String treeGuid, double lat, double lng, String note) {
        Sighting sighting = new Sighting();
        sighting.setTreeId(treeId);
        sighting.setTreeCode(treeGuid);
        sighting.setDateToNow();
        sighting.setLocation(lat, lng);
        sighting.setDescription(note);
        sighting.setSightingId(SightingService.insertSighting(sighting));
        return sighting;
    }

    @Test
    public void rowOpensTheTreeWithItsTabsAndItsImagesZoomOnATap() throws Exception {
        MainActivity main = AppRun.startToHome();
        File photo = File.createTempFile("sighting", ".png");
        // A black 40 x 30 PNG in a temp file; it becomes the photo of the sighting of tree 3 and
        // so a row of that tree's Images tab.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        new Photo(photo, addSighting(3, "tree-tortilis", -24.0, 31.5, "By the river"));
        TreeInformationFragment info = openTree(main, "Umbrella thorn");

        assertEquals("Umbrella thorn", title(main));
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        // R.bool.tab_sounds is on in this build: the sounds tab is there.
        assertEquals(Arrays.asList("Images", "Map", "Details", "Sounds", "My Trees"), labels);
        // The tree opens on its first tab, Images.
        assertEquals(0, tabs.getSelectedTabPosition());

        // The tree's images, then the photos of my sightings under their notes.
        ListView images = laidOut(tab(main, info, 0).getView().findViewById(R.id.sticky_headers_list));
        // The tree's own two images come first, then the sighting photo captioned with its note.
        assertEquals(Arrays.asList("Crown", "Pods", "By the river"), texts(images, R.id.tvTree));
        // A tap with no movement on the top rows, which opens the image editor.
        touch(images, 200, 100, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BitmapEditDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The title stays, so the tap was not read as a swipe to another tree.
        assertEquals("Umbrella thorn", title(main));
    }

    @Test
    public void detailsShowTheTreeTextFromTheObbAndGlossaryLinksPopUpTheirTerm() throws Exception {
        MainActivity main = AppRun.startToHome();
        TreeInformationFragment info = openTree(main, "Umbrella thorn");

        // Index 2 is Details in the tab order asserted in the test above.
        WebView web = tab(main, info, 2).getView().findViewById(R.id.wvWebContent);
        // The last loadDataWithBaseURL call holds the HTML the details page built.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Umbrella thorn</h1>"));
        assertTrue(html, html.contains("<a href=\"/glossary/2\">thorns</a>"));

        // The link as the web view resolves it against the base URL file:///android_asset/.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///glossary/2"));
        // A true return means the app handles the link itself, by showing an AlertDialog with the
        // term's definition.
        AlertDialog term = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(term.isShowing());
        assertEquals("A sharp, pointed, woody outgrowth of a stem.",
                ((TextView) term.findViewById(android.R.id.message)).getText().toString().trim());
    }

    @Test
    public void distributionShowsTheRangePolygonsAndMySightingsOnTheMap() throws Exception {
        MainActivity main = AppRun.startToHome();
        addSighting(3, "tree-tortilis", -24.0, 31.5, "By the river");
        TreeInformationFragment info = openTree(main, "Umbrella thorn");

        // Index 1 is the Map tab.
        Fragment page = tab(main, info, 1);
        // A one-element array lets the callback hand the map out of the lambda; waitFor polls
        // until it is set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppRun.waitFor(() -> map[0]);

        // Only each polygon's first point is compared, in a set, so the order the polygons were
        // added does not matter.
        List<Polygon> polygons = MapContents.polygons(map[0]);
        Set<LatLng> corners = new HashSet<>();
        for (Polygon polygon : polygons) {
            corners.add(ShapeContents.points(polygon).get(0));
        }
        // The two parts of treeshape_3.geo: the bushveld and the north-west.
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(-25.5, 27.0), new LatLng(-22.0, 14.0))), corners);
        List<Marker> markers = MapContents.markers(map[0]);
        assertEquals(1, markers.size());
        // The single marker is the sighting stored above.
        assertEquals(new LatLng(-24.0, 31.5), markers.get(0).getPosition());
        assertEquals(View.GONE, page.getView().findViewById(R.id.map_not_available).getVisibility());
        // R.bool.map_monthly is off for trees: no month slider.
        assertEquals(View.GONE, page.getView().findViewById(R.id.map_month_chooser).getVisibility());
    }

    @Test
    public void soundsTabListsTheTreesRecordingsAndPlaysOneOnATap() throws Exception {
        // Robolectric's player, unlike a device's, fails when asked its duration before it has a
        // source (MediaController.show asks): each player gets a 200 ms one at once.
        MediaPlayer[] player = new MediaPlayer[1];
        // MediaInfo(200, 0) gives every source a 200 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The listener keeps the newest player so the play check can reach it, and gives it a data
        // source as soon as it exists.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            player[0] = created;
            shadow.doSetDataSource(DataSource.toDataSource("none"));
        });
        MainActivity main = AppRun.startToHome();
        TreeInformationFragment info = openTree(main, "Sweet thorn");

        // Index 3 is Sounds.
        ListView sounds = laidOut(tab(main, info, 3).getView().findViewById(R.id.soundList));
        assertEquals(Arrays.asList("Wind in the branches"), texts(sounds, R.id.sound_caption_top));
        sounds.getChildAt(0).performClick();
        AppRun.idle();
        assertTrue(player[0].isPlaying());
        // A fresh layout rebuilds the row, so its background shows the state after the tap; the
        // played row is expected in colour c6_h1.
        laidOut(sounds);
        assertEquals(ContextCompat.getColor(main, R.color.c6_h1),
                ((ColorDrawable) sounds.getChildAt(0).getBackground()).getColor());

        // The right arrow goes to the next tree of the list: after Sweet thorn comes Umbrella
        // thorn, which has no recordings, so the list empties and a toast says so.
        main.findViewById(R.id.treeinfo_right).performClick();
        AppRun.idle();
        assertEquals("Umbrella thorn", title(main));
        assertEquals(0, laidOut(sounds).getChildCount());
        assertEquals("No recording", ShadowToast.getTextOfLatestToast());

        // A swipe to the left on the list of recordings goes on to the next tree.
        touch(sounds, 400, 300, -250);
        // From Umbrella thorn the next tree is King protea.
        assertEquals("King protea", title(main));
    }

    @Test
    public void mySightingsTabListsTheSightingsOfThatTree() throws Exception {
        MainActivity main = AppRun.startToHome();
        addSighting(3, "tree-tortilis", -24.0, 31.5, "By the river");
        // The second sighting belongs to tree 1, so the single row below shows the list is limited
        // to the opened tree.
        addSighting(1, "tree-karroo", -26.0, 28.0, "In the garden");
        // From my trees list a tree opens on its last tab, my sightings of it.
        TreeInformationFragment info = openTree(main, R.id.button_my_trees, "Umbrella thorn");

        TabLayout tabs = main.findViewById(R.id.tabs);
        // Index 4 is the last tab, My Trees.
        assertEquals(4, tabs.getSelectedTabPosition());
        Fragment page = null;
        // Unlike tab, this keeps the last page whose hint is true, and it needs no click because
        // the tab was chosen on opening.
        for (Fragment shown : info.getChildFragmentManager().getFragments()) {
            page = shown.getUserVisibleHint() ? shown : page;
        }
        StickyListHeadersListView list = page.getView().findViewById(R.id.sticky_headers_list);
        // Returns null until the adapter is set, then the laid-out wrapped list, so the rows exist
        // when texts reads them.
        ListView rows = AppRun.waitFor(() -> list.getAdapter() == null ? null : laidOut(list.getWrappedList()));
        assertEquals(Arrays.asList("By the river"), texts(rows, R.id.tvNote));
    }

    @Test
    public void arrowsAndSwipesMoveToTheNextAndPreviousTreeOfTheList() throws Exception {
        MainActivity main = AppRun.startToHome();
        TreeInformationFragment info = openTree(main, "Sweet thorn");
        ListView images = tab(main, info, 0).getView().findViewById(R.id.sticky_headers_list);

        main.findViewById(R.id.treeinfo_right).performClick();
        AppRun.idle();
        assertEquals("Umbrella thorn", title(main));
        // The images list kept from Sweet thorn's page is reused and now shows Umbrella thorn's
        // two images; no sighting photos were stored in this test.
        assertEquals(Arrays.asList("Crown", "Pods"), texts(laidOut(images), R.id.tvTree));

        // A swipe to the left on the details text goes on to the next tree.
        WebView web = tab(main, info, 2).getView().findViewById(R.id.wvWebContent);
        // A left swipe on the web view moves on, like the right arrow.
        touch(web, 400, 300, -250);
        assertEquals("King protea", title(main));
        // The details page reloads its HTML for the new tree.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>King protea</h1>"));

        main.findViewById(R.id.treeinfo_right).performClick();
        AppRun.idle();
        // King protea is the last tree, so the arrow only toasts and the title stays.
        assertEquals("End of list", ShadowToast.getTextOfLatestToast());
        assertEquals("King protea", title(main));

        // A swipe to the right on an image goes back.
        touch(laidOut(tab(main, info, 0).getView().findViewById(R.id.sticky_headers_list)), 100, 100, 250);
        // A right swipe on an image row moves back one tree, to Umbrella thorn.
        assertEquals("Umbrella thorn", title(main));
        main.findViewById(R.id.treeinfo_left).performClick();
        AppRun.idle();
        // The left arrow goes back once more, to the first tree, Sweet thorn.
        assertEquals("Sweet thorn", title(main));
    }
}
