package za.co.dravidex.thetreeapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static za.co.dravidex.thetreeapp.AppRun.text;
import static za.co.dravidex.thetreeapp.AppRun.tap;

import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.ui.smartsearch.FreeFlowSearchFragment;

/**
 * Smart search by structures (issue 13) on the sample key: leaves Simple (King protea) or
 * Compound (Sweet thorn, Umbrella thorn); thorns Straight only (Sweet thorn), Hooked and straight
 * (Umbrella thorn) or None (King protea). The overlay measures its labels with the font, so the
 * graphics are native.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseChecker.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartSearchJobTest {

    /** Lets the background tasks queued so far (AsyncTask's serial executor) and their results run. */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            AppRun.waitFor(() -> done.getCount() == 0);
            AppRun.idle();
        }
    }

    /** Waits for the reachability pass of the search screen and returns the screen's overlay. */
    private static ViewGroup awaitSearch(MainActivity main) throws Exception {
        settle();
        ViewGroup overlay = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        // The window gives the overlay's drawing surface its size, as a device does once laid out.
        shadowOf((SurfaceView) overlay.getChildAt(1)).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.TRANSLUCENT, overlay.getWidth(), overlay.getHeight());
        return overlay;
    }

    /** The features the search screen lists under its question. */
    private static List<String> features(MainActivity main) {
        ListView list = main.findViewById(R.id.free_flow_list_structures);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.list_item_description);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static void tapFeature(MainActivity main, String feature) throws Exception {
        ListView list = main.findViewById(R.id.free_flow_list_structures);
        int count = list.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.list_item_description);
            if (name != null && feature.equals(name.getText().toString())) {
                list.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError(feature + " not in " + features(main));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The group buttons the overlay draws on its circle. */
    @SuppressWarnings("unchecked")
    private static List<String> groups(ViewGroup overlay) throws Exception {
        return (List<String>) field(overlay, "menuLabels");
    }

    /** Touches the overlay in the middle of the button it registered under key. */
    private static void tapOverlay(ViewGroup overlay, int key) throws Exception {
        RectF rect = (RectF) field(((Map<?, ?>) field(overlay, "hitRegions")).get(key), "rect");
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        AppRun.idle();
    }

    /** Waits for the tree list's load and returns the title. */
    private static String awaitTitle(MainActivity main) throws InterruptedException {
        return AppRun.waitFor(() -> {
            String t = text(main, R.id.main_title);
            return t.matches("\\d+ trees?") ? t : null;
        });
    }

    /** The rows of the sticky-header list on screen (trees or parks), laid out in full. */
    private static List<View> rows(MainActivity main) {
        ListView wrapped = ((StickyListHeadersListView) main.findViewById(R.id.sticky_headers_list)).getWrappedList();
        wrapped.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        wrapped.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < wrapped.getChildCount(); i++) {
            rows.add(wrapped.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (View row : rows(main)) {
            names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    /** Taps the row showing name, where the row takes its taps. */
    private static void tapRow(MainActivity main, String name) {
        for (View row : rows(main)) {
            View view = row.findViewById(R.id.tvName);
            if (name.equals(((TextView) view).getText().toString())) {
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError(name + " not in " + names(main));
    }

    @Test
    public void twoFeaturesNarrowTheTreesToTheOneWithBoth() throws Exception {
        MainActivity main = AppRun.startToHome();
        tap(main, R.id.button_smart_search);
        ViewGroup overlay = awaitSearch(main);
        assertEquals("What kind of leaves does it have?", text(main, R.id.free_flow_head_structure));
        assertEquals(asList("Simple", "Compound"), features(main));
        assertEquals("3", text(main, R.id.search_alt_text));
        assertEquals(asList("Leaves", "Thorns"), groups(overlay));

        tapFeature(main, "Compound");
        assertEquals("2", text(main, R.id.search_alt_text));

        tapOverlay(overlay, groups(overlay).indexOf("Thorns"));
        assertEquals("What thorns does it have?", text(main, R.id.free_flow_head_structure));
        assertEquals(asList("Straight only", "Hooked and straight"), features(main));

        tapFeature(main, "Hooked and straight");
        assertEquals("1 tree", awaitTitle(main));
        assertEquals(asList("Umbrella thorn"), names(main));
        tapRow(main, "Umbrella thorn");
        assertEquals("100% Match with search criteria", text(main, R.id.info_smartsearch_score));
    }

    /**
     * From the top-bar search of the tree list: with no tree in the chosen park that has the
     * feature, the count is 0, and tapping it lists every tree with its share of the criteria: the
     * feature counts 1, the park 2.
     */
    @Test
    public void withoutAFullMatchEveryTreeIsListedWithItsShareOfTheCriteria() throws Exception {
        MainActivity main = AppRun.startToHome();
        tap(main, R.id.button_tree_list);
        awaitTitle(main);
        tap(main, R.id.button_search_main);
        ViewGroup overlay = awaitSearch(main);
        tapFeature(main, "Compound");
        tapOverlay(overlay, FreeFlowSearchFragment.MENU_RESULT_LOCI);
        tap(main, R.id.location_reserve);
        AppRun.waitFor(() -> main.findViewById(R.id.tvResults) != null && !rows(main).isEmpty());
        tapRow(main, "Table Mountain National Park");
        tap(main, R.id.button_cancel_main);
        awaitSearch(main);
        assertEquals("0", text(main, R.id.search_alt_text));

        tap(main, R.id.button_search_alt);
        assertEquals("3 trees", awaitTitle(main));
        tapRow(main, "King protea");
        assertEquals("66% Match with search criteria", text(main, R.id.info_smartsearch_score));
        tap(main, R.id.button_cancel_main);
        awaitTitle(main);
        tapRow(main, "Sweet thorn");
        assertEquals("33% Match with search criteria", text(main, R.id.info_smartsearch_score));
    }
}
