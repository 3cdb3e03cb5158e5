/*
 * Robolectric tests that drive MainActivity through real clicks on the tree list, My trees, the
 * sighting form and the sync screen, then check both the screen text and what SightingService,
 * PhotoService and TripService hold. Each test starts with AppRun.startToHome and waits with
 * AppRun.waitFor wherever the app finishes work in the background. The helpers find and collect
 * walk the view tree under flContent, texts keeps only shown TextViews, statusIcon and
 * statusIconResource read the last badge of a list row, and tapRow climbs to the clickable row.
 * The sync test starts a separate SightingServer process, and its finally block resets the static
 * syncer settings that would otherwise carry into later tests.
 */
package za.co.dravidex.thetreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.dravidex.thetreeapp.AppRun.text;
import static za.co.dravidex.thetreeapp.AppRun.tap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapTaps;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.comms.SightingServerSyncer;
import za.co.dravidex.thetreeapp.db.models.Photo;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.models.Trip;
import za.co.dravidex.thetreeapp.db.services.PhotoService;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.listitems.MyTreesListItem;
import za.co.dravidex.thetreeapp.db.services.TripService;
import za.co.dravidex.thetreeapp.treelists.TripFilterFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingSyncFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseChecker.class)
public class SightingJobsTest {

    /** The form from a tree list's status icon: date, map location, notes, new trip, camera and gallery photos. */
    @Test
    public void recordSightingFromTheTreeList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fine-location grant and the simulated GPS fix below give the form a current
        // position, which the assertion on sighting_location expects as "Current Location".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The camera feature plus a ResolveInfo for ACTION_IMAGE_CAPTURE let the package manager
        // resolve the capture intent, so tapping sighting_add_pic starts an activity for result
        // that the test can intercept.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-24.5);
        here.setLongitude(31.5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Each test begins from the home screen with a fresh application, so sightings saved here
        // are not seen by the other tests.
        MainActivity main = AppRun.startToHome();

        main.findViewById(R.id.button_tree_list).performClick();
        // Row 0 of the tree list is the tree the form then names Sweet thorn; its last badge opens
        // the sighting form.
        statusIcon(main, 0).performClick();
        AppRun.idle();
        assertTrue(main.currentFragment instanceof SightingFragment);
        assertEquals("Sweet thorn", text(main, R.id.sighting_tree_name));
        assertEquals("Current Location", text(main, R.id.sighting_location));
        // A new sighting has nothing to delete, so the delete button stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.sighting_delete).getVisibility());

        main.findViewById(R.id.sighting_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: month index 2 with day 5 appears as month 03, day 05
        // in the yyyy-MM-dd text checked below.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("2024-03-05", text(main, R.id.sighting_date));

        // Tapping the location opens a map picker fragment; the map callback simulates a map click
        // at -34.0, 18.5, and idle runs that callback before continue is tapped.
        tap(main, R.id.sighting_location);
        Fragment pickOnMap = (Fragment) main.currentFragment;
        ((SupportMapFragment) pickOnMap.getChildFragmentManager().findFragmentById(R.id.mapView))
                .getMapAsync(map -> MapTaps.tap(map, new LatLng(-34.0, 18.5)));
        AppRun.idle();
        tap(main, R.id.continue_button);
        // After a map pick the form reports a selected location; the saved record later shows it
        // as "(-34.0, 18.5)".
        assertEquals("Selected Location", text(main, R.id.sighting_location));

        ((EditText) main.findViewById(R.id.sighting_notes)).setText("Near the gate");
        // The trip edit button opens a simple text dialog; confirming it creates the trip and
        // selects it in the sighting's spinner.
        main.findViewById(R.id.sighting_trip_edit).performClick();
        AlertDialog addTrip = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) addTrip.findViewById(R.id.dialog_edit_text_simple)).setText("Kruger 2024");
        addTrip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("Kruger 2024", ((TextView) ((Spinner) main.findViewById(R.id.sighting_spinner)).getSelectedView()).getText().toString());

        main.findViewById(R.id.sighting_add_pic).performClick();
        // The capture intent's EXTRA_OUTPUT names the file the app reads back, so the JPEG must be
        // written there before RESULT_OK is delivered.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the picture where EXTRA_OUTPUT (files/pict through the FileProvider) points
        jpeg(new FileOutputStream(new File(app.getFilesDir(), output.getPath())));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // The gallery button starts ACTION_PICK; the result carries a file Uri to a temporary JPEG
        // in its data.
        main.findViewById(R.id.sighting_gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("gallery", ".jpg");
        jpeg(new FileOutputStream(picked));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppRun.idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // One thumbnail per photo source: one from the camera and one from the gallery.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.sighting_photos)).getChildCount());

        main.findViewById(R.id.sighting_ok).performClick();
        // Saving finishes in the background; the row's status icon turning to the half-checked box
        // signals that the save has completed, and only then are the database reads below
        // meaningful.
        AppRun.waitFor(() -> statusIconResource(main, 0) == R.drawable.checkbox_half_checked);
        // Called with "id" as it stands; exactly one sighting is expected, since only this form
        // was saved.
        List<Sighting> saved = SightingService.getSightings("id");
        assertEquals(1, saved.size());
        // All five saved fields are compared as one list, so a failure shows every field at once.
        assertEquals(Arrays.asList("tree-karroo", "2024-03-05", "(-34.0, 18.5)", "Near the gate", "Kruger 2024"),
                Arrays.asList(saved.get(0).getTreeCode(), saved.get(0).getFormattedDate(), saved.get(0).getLocationString(),
                        saved.get(0).getDescription(), saved.get(0).getTrip().name));
        // Both photos are stored against the saved sighting's id.
        assertEquals(2, PhotoService.getPhotosForSighting(saved.get(0).getSightingId()).size());
    }

    /** After one sighting is saved, another tree's status icon opens a new, empty form. */
    @Test
    public void nextStatusIconOpensANewSighting() throws Exception {
        MainActivity main = AppRun.startToHome();
        main.findViewById(R.id.button_tree_list).performClick();
        statusIcon(main, 0).performClick();
        AppRun.idle();
        ((EditText) main.findViewById(R.id.sighting_notes)).setText("Near the gate");
        main.findViewById(R.id.sighting_ok).performClick();
        // The first save must complete before row 1 is tapped, so the next form opens after a
        // finished save.
        AppRun.waitFor(() -> statusIconResource(main, 0) == R.drawable.checkbox_half_checked);

        statusIcon(main, 1).performClick();
        AppRun.idle();
        // The second row's form names its own tree and starts with empty notes and no delete
        // button, so nothing carries over from the saved sighting.
        assertEquals("Umbrella thorn", text(main, R.id.sighting_tree_name));
        assertEquals("", text(main, R.id.sighting_notes));
        assertEquals(View.GONE, main.findViewById(R.id.sighting_delete).getVisibility());
    }

    /** My trees, the tree's my-sightings tab: delete a photo, edit the notes, then delete the sighting. */
    @Test
    public void editAndDeleteASightingFromMyTrees() throws Exception {
        MainActivity main = AppRun.startToHome();
        // The trip exists but the sighting below is inserted with trip id -1, so the list's trip
        // column stays empty.
        TripService.insertTrip(new Trip("Kruger 2024"));
        Sighting seen = sighting(2, "tree-protea", "First visit", -1);
        // A photo file in the app's sighting-photo location for tree 2; the Photo is constructed
        // for its effect only, and the form is expected to show one thumbnail for it.
        File photo = SightingFragment.createPhotoTarget(2, false).newTempFile();
        jpeg(new FileOutputStream(photo));
        new Photo(photo, seen);

        main.findViewById(R.id.button_my_trees).performClick();
        // Only trees with sightings are listed, so King protea is the single name; tapping it
        // opens that tree's sightings, and tapping the note row opens the form.
        AppRun.waitFor(() -> texts(main, R.id.tvName).equals(Collections.singletonList("King protea")));
        tapRow(find(main, R.id.tvName).get(0));
        AppRun.waitFor(() -> texts(main, R.id.tvNote).equals(Collections.singletonList("First visit")));
        tapRow(find(main, R.id.tvNote).get(0));
        assertEquals("First visit", text(main, R.id.sighting_notes));
        LinearLayout thumbnails = main.findViewById(R.id.sighting_photos);
        assertEquals(1, thumbnails.getChildCount());

        // The thumbnail opens a picture dialog, its delete button opens a yes/no dialog, and
        // getLatestDialog picks the newest of the two each time.
        thumbnails.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bitmap_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_no_button_positive).performClick();
        AppRun.idle();
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.sighting_photos)).getChildCount());
        ((EditText) main.findViewById(R.id.sighting_notes)).setText("Second look");
        main.findViewById(R.id.sighting_ok).performClick();
        // The list row's note updating to the new text shows the edit was saved.
        AppRun.waitFor(() -> texts(main, R.id.tvNote).equals(Collections.singletonList("Second look")));
        assertEquals(Collections.singletonList(""), texts(main, R.id.tvTrip));

        // The row is reopened because saving returned to the list.
        tapRow(find(main, R.id.tvNote).get(0));
        main.findViewById(R.id.sighting_delete).performClick();
        // No keeps the form open.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_no_button_negative).performClick();
        AppRun.idle();
        assertEquals("Second look", text(main, R.id.sighting_notes));
        // Yes deletes the sighting, and the form returns to the tree's now empty sightings list.
        main.findViewById(R.id.sighting_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_no_button_positive).performClick();
        AppRun.waitFor(() -> texts(main, R.id.tvNote).isEmpty());
        main.onBackPressed();
        // Back in My trees the title counts zero trees, because the tree no longer has a sighting.
        AppRun.waitFor(() -> main.titleView.getText().toString().equals("0 trees"));
        assertEquals(Collections.emptyList(), texts(main, R.id.tvName));
    }

    /** My trees lists the trees with sightings; the trip chooser filters it ("Filtered By: X"). */
    @Test
    public void myTreesFilteredByTrip() throws Exception {
        MainActivity main = AppRun.startToHome();
        // insertTrip returns the new trip's id, which each sighting below takes as its trip id.
        int kruger = TripService.insertTrip(new Trip("Kruger 2024"));
        int cape = TripService.insertTrip(new Trip("Cape 2023"));
        sighting(1, "tree-karroo", "By the river", kruger);
        sighting(2, "tree-protea", "On the slope", cape);

        main.findViewById(R.id.button_my_trees).performClick();
        // Both trees with sightings are listed while no trip filter is set.
        AppRun.waitFor(() -> texts(main, R.id.tvName).equals(Arrays.asList("Sweet thorn", "King protea")));
        assertEquals("2 trees", main.titleView.getText().toString());
        assertEquals("Filter List", text(main, R.id.search_back_text));

        // search_back, labelled "Filter List", opens the trip filter screen.
        tap(main, R.id.search_back);
        assertTrue(main.currentFragment instanceof TripFilterFragment);
        Spinner trips = main.findViewById(R.id.trip_chooser_spinner);
        // The spinner lists the trips from position 1, Cape 2023 before Kruger 2024 although
        // Kruger was inserted first.
        assertEquals(Arrays.asList("Cape 2023", "Kruger 2024"), Arrays.asList(trips.getAdapter().getItem(1), trips.getAdapter().getItem(2)));
        // Picking position 2 filters to Kruger 2024, leaving only its tree; the title switches to
        // the singular "1 tree".
        trips.setSelection(2);
        AppRun.waitFor(() -> texts(main, R.id.tvName).equals(Collections.singletonList("Sweet thorn")));
        assertEquals("1 tree", main.titleView.getText().toString());
        assertEquals("Filtered By: Kruger 2024", text(main, R.id.search_back_text));
    }

    /**
     * The sync screen (my trees' settings button) logs in to the sighting-server stand-in, syncs
     * all, keeps auto-sync on; the sighting shared on the server comes back into my trees.
     */
    @Test
    public void syncWithTheSightingServer() throws Exception {
        // Seeds the server's store with one line per record, a request name, a tab and JSON: srv-1
        // with a trip and species 3, srv-2 with no trip and species 1, and a photo for srv-1.
        File store = File.createTempFile("sightings", ".txt");
        String account = "\"Email\":\"tester@example.com\",\"Password\":\"secret\",\"UserID\":\"1\",";
        Files.write(store.toPath(), ("ShareSighting\t{" + account + "\"Guid\":\"srv-1\",\"TripGuid\":\"trip-srv\","
                + "\"TripDescription\":\"Web trip\",\"SightingDate\":\"20240310\",\"Latitude\":\"-24.5\",\"Longitude\":\"31.5\","
                + "\"Notes\":\"Shared on the web\",\"SpeciesID\":\"3\",\"LastEditedDate\":\"20240310120000\","
                + "\"Target\":\"BotanicalTree\",\"Deleted\":\"0\"}\n"
                + "ShareSighting\t{" + account + "\"Guid\":\"srv-2\",\"SightingDate\":\"20240311\",\"Latitude\":\"-24.5\","
                + "\"Longitude\":\"31.5\",\"Notes\":\"No trip\",\"SpeciesID\":\"1\",\"LastEditedDate\":\"20240311120000\","
                + "\"Target\":\"BotanicalTree\",\"Deleted\":\"0\"}\n"
                + "ShareSightingPhoto\t{" + account + "\"SightingGuid\":\"srv-1\",\"ImageGuid\":\"img-srv-1\",\"Image\":\""
                + jpegBase64() + "\",\"filename\":\"web.jpg\",\"LastEditedDate\":\"20240310120000\",\"Deleted\":\"0\"}\n")
                .getBytes(StandardCharsets.UTF_8));
        // R.string.sync_url is http://localhost:8085/SightingService.asmx, the stand-in's default port
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", new File(AppRun.buildDir(), "classes").getPath(), "-Dsighting.store=" + store,
                "za.co.dravidex.thetreeapp.stubs.SightingServer", "tester@example.com:secret").redirectErrorStream(true).start();
        try {
            // readLine blocks until the server prints its first line; that line is the assertion
            // message, so a start-up error shows in the failure.
            String started = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            assertTrue(started, started.startsWith("Sighting server stand-in on http://localhost:8085/"));
            MainActivity main = AppRun.startToHome();
            // A local trip-less sighting for tree 1 that the sync is expected to upload.
            sighting(1, "tree-karroo", "By the river", -1);
            main.findViewById(R.id.button_my_trees).performClick();
            AppRun.waitFor(() -> texts(main, R.id.tvName).equals(Collections.singletonList("Sweet thorn")));

            tap(main, R.id.list_mytree_settings);
            assertTrue(main.currentFragment instanceof SightingSyncFragment);
            ((TextView) main.findViewById(R.id.sync_email_edit)).setText("tester@example.com");
            ((TextView) main.findViewById(R.id.sync_password_edit)).setText("secret");
            main.findViewById(R.id.sync_login).performClick();
            // Login is done once the info ends idle and the button has switched to logout.
            AppRun.waitFor(() -> text(main, R.id.sync_info).endsWith("Currently Idle") && text(main, R.id.sync_login).equals("LOGOUT"));
            assertEquals("You are logged in as tester@example.com", text(main, R.id.sync_email_label));

            main.findViewById(R.id.sync_sync_all).performClick();
            // Sync all uploads the local sighting and downloads srv-1's photo; the store file then
            // holds the uploaded notes.
            AppRun.waitFor(() -> text(main, R.id.sync_info).equals("You are logged in.\nDownloaded 1 of 1 photos\nCurrently Idle"));
            assertTrue(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8).contains("\"Notes\":\"By the river\""));
            // The sighting synced down without a trip stands with the local one under no trip.
            List<Sighting> sweetThorn = new SightingService().getSightingsForTree(1);
            // Tree 1 holds the local sighting and the downloaded srv-2, both without a trip; each
            // sighting's notes are the failure message.
            assertEquals(2, sweetThorn.size());
            for (Sighting seen : sweetThorn) {
                assertNull(seen.getDescription(), new MyTreesListItem(seen).getTripName());
            }
            main.findViewById(R.id.sync_auto_switch).performClick();
            AppRun.waitFor(() -> text(main, R.id.sync_info).endsWith("Currently Idle"));
            // With auto-sync on, the sync-all button is hidden.
            assertEquals(View.GONE, main.findViewById(R.id.sync_sync_all).getVisibility());

            main.onBackPressed();
            // My trees now also lists Umbrella thorn, which has sightings only from the download.
            AppRun.waitFor(() -> texts(main, R.id.tvName).equals(Arrays.asList("Sweet thorn", "Umbrella thorn")));
            tap(main, R.id.list_mytree_settings);
            // Reopening the sync screen shows that auto-sync stayed on.
            assertTrue(((android.widget.ToggleButton) main.findViewById(R.id.sync_auto_switch)).isChecked());
        } finally {
            // Waiting for the process to end frees the server's port before another test can start
            // one.
            server.destroy();
            server.waitFor();
            // the syncer keeps its settings in a static field across tests
            SightingServerSyncer.setAutoSync(false);
            SightingServerSyncer.putSetting(SightingServerSyncer.USER_KEY, "");
            SightingServerSyncer.putSetting(SightingServerSyncer.PASSWORD_KEY, "");
        }
    }

    /**
     * Inserts a sighting dated now at -24.5, 31.5; tests pass -1 as tripId for a sighting without
     * a trip. The sighting is returned so a Photo can be attached to it.
     */
    private static Sighting sighting(int treeId, String treeGuid, String note, int tripId) {
        Sighting seen = new Sighting();
        seen.setTreeCode(treeGuid);
        seen.setTreeId(treeId);
        seen.setDateToNow();
        seen.setLocation(-24.5, 31.5);
        seen.setDescription(note);
        seen.setTripId(tripId);
        SightingService.insertSighting(seen);
        return seen;
    }

    /**
     * Searches only the content frame, depth first, so matches come in layout order and include
     * hidden views; texts filters those out.
     */
    private static List<View> find(MainActivity main, int id) {
        List<View> found = new ArrayList<>();
        collect(main.findViewById(R.id.flContent), id, found);
        return found;
    }

    /**
     * Pre-order walk: the view is checked before its children.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /**
     * Only shown views count, so rows of hidden screens are left out; every match is cast to
     * TextView.
     */
    private static List<String> texts(MainActivity main, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : find(main, id)) {
            if (view.isShown()) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The status icon (last badge) of a tree list's row, once the list has loaded. */
    private static View statusIcon(MainActivity main, int row) throws InterruptedException {
        // waitFor returns the lambda's first non-null result; it stays null until the list has
        // loaded more than row rows, and the last child of a row's badges is the status icon.
        ViewGroup badges = (ViewGroup) AppRun.waitFor(() -> find(main, R.id.llBadges).size() > row ? find(main, R.id.llBadges).get(row) : null);
        return badges.getChildAt(badges.getChildCount() - 1);
    }

    /**
     * Unlike statusIcon it does not wait; it returns 0 while the row is missing, so a waitFor
     * condition on it just stays false, and getCreatedFromResId gives the drawable's resource id.
     */
    private static int statusIconResource(MainActivity main, int row) {
        List<View> rows = find(main, R.id.llBadges);
        if (rows.size() <= row) return 0;
        ViewGroup badges = (ViewGroup) rows.get(row);
        return shadowOf(((ImageView) badges.getChildAt(badges.getChildCount() - 1)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the list row that holds the view. */
    private static void tapRow(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // Clicks the nearest ancestor with a click listener, which is the row; idle then runs the
        // resulting screen change.
        view.performClick();
        AppRun.idle();
    }

    private static void jpeg(OutputStream out) throws Exception {
        // An 8x8 RGB image, all black as created, written as JPEG; the stream is closed here, so
        // callers pass a fresh one.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.close();
    }

    /**
     * The JPEG bytes as Base64, as embedded in the photo record's Image field.
     */
    private static String jpegBase64() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        jpeg(bytes);
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
