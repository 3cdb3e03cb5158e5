package za.co.dravidex.thetreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.ui.treeinformation.SelectMyTreeLocationFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseChecker.class)
public class SightingJobsTest {

    static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** Taps the row that holds the view. */
    static void tapRow(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        AppRun.idle();
    }

    static void jpeg(OutputStream out) throws Exception {
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.close();
    }

    @Test
    public void recordSighting() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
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
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(here);

        MainActivity main = AppRun.startToHome();
        main.findViewById(R.id.button_tree_list).performClick();
        List<View> badges = AppRun.waitFor(() -> { List<View> b = find(main.findViewById(R.id.flContent), R.id.llBadges); return b.isEmpty() ? null : b; });
        ViewGroup first = (ViewGroup) badges.get(0);
        first.getChildAt(first.getChildCount() - 1).performClick();
        AppRun.idle();
        assertTrue(String.valueOf(main.currentFragment), main.currentFragment instanceof SightingFragment);

        TextView location = main.findViewById(R.id.sighting_location);
        System.out.println("TREE " + ((TextView) main.findViewById(R.id.sighting_tree_name)).getText() + " DATE " + ((TextView) main.findViewById(R.id.sighting_date)).getText() + " LOC " + location.getText());
        // date
        main.findViewById(R.id.sighting_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        System.out.println("DATE " + ((TextView) main.findViewById(R.id.sighting_date)).getText());
        // location on the map
        location.performClick();
        AppRun.idle();
        SelectMyTreeLocationFragment pick = (SelectMyTreeLocationFragment) main.currentFragment;
        SupportMapFragment mapFragment = (SupportMapFragment) pick.getChildFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(map -> MapTaps.tap(map, new LatLng(-34.0, 18.5)));
        AppRun.idle();
        main.findViewById(R.id.continue_button).performClick();
        AppRun.idle();
        System.out.println("LOC " + ((TextView) main.findViewById(R.id.sighting_location)).getText());
        // notes and trip
        ((EditText) main.findViewById(R.id.sighting_notes)).setText("Near the gate");
        main.findViewById(R.id.sighting_trip_edit).performClick();
        AlertDialog tripDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) tripDialog.findViewById(R.id.dialog_edit_text_simple)).setText("Kruger 2024");
        tripDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        System.out.println("TRIP " + ((TextView) ((Spinner) main.findViewById(R.id.sighting_spinner)).getSelectedView()).getText());
        // camera
        main.findViewById(R.id.sighting_add_pic).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        System.out.println("OUTPUT " + output);
        jpeg(new java.io.FileOutputStream(new File(app.getFilesDir(), "pict/camera_image.jpg")));
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppRun.idle();
        // gallery
        main.findViewById(R.id.sighting_gallery).performClick();
        ShadowActivity.IntentForResult pickIntent = shadowOf(main).getNextStartedActivityForResult();
        File picked = File.createTempFile("gallery", ".jpg");
        jpeg(new java.io.FileOutputStream(picked));
        shadowOf(main).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppRun.idle();
        System.out.println("THUMBS " + ((LinearLayout) main.findViewById(R.id.sighting_photos)).getChildCount());
        main.findViewById(R.id.sighting_ok).performClick();
        AppRun.idle();
        System.out.println("BACK TO " + main.getSupportFragmentManager().findFragmentById(R.id.flContent));
        for (Sighting s : SightingService.getSightings("id")) System.out.println("SAVED " + s.getTreeId() + " " + s.getFormattedDate() + " " + s.getLocationString() + " " + s.getDescription() + " " + s.getTripId());
        List<View> after = AppRun.waitFor(() -> { List<View> b = find(main.findViewById(R.id.flContent), R.id.llBadges); return b.isEmpty() ? null : b; });
        ViewGroup row = (ViewGroup) after.get(0);
        ImageView status = (ImageView) row.getChildAt(row.getChildCount() - 1);
        System.out.println("STATUS " + shadowOf(status.getDrawable()).getCreatedFromResId() + " half=" + R.drawable.checkbox_half_checked);
    }

    static List<String> texts(MainActivity main, int id) {
        List<String> t = new ArrayList<>();
        for (View v : find(main.findViewById(R.id.flContent), id)) if (v.isShown()) t.add(((TextView) v).getText().toString());
        return t;
    }

    @Test
    public void editAndDeleteFromMyTrees() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity main = AppRun.startToHome();
        Sighting seen = new Sighting();
        seen.setTreeCode("tree-protea");
        seen.setTreeId(2);
        seen.setDateToNow();
        seen.setLocation(-34.0, 18.5);
        seen.setDescription("First visit");
        SightingService.insertSighting(seen);
        File photoFile = SightingFragment.createPhotoTarget(2, false).newTempFile();
        jpeg(new java.io.FileOutputStream(photoFile));
        new za.co.dravidex.thetreeapp.db.models.Photo(photoFile, seen);

        main.findViewById(R.id.button_my_trees).performClick();
        List<View> rows = AppRun.waitFor(() -> { List<View> b = find(main.findViewById(R.id.flContent), R.id.llBadges); return b.isEmpty() ? null : b; });
        System.out.println("MYTREES " + texts(main, R.id.tvName) + " title " + main.titleView.getText());
        tapRow(rows.get(0));
        AppRun.idle();
        System.out.println("NOW " + main.currentFragment);
        List<View> sightings = AppRun.waitFor(() -> { List<View> b = find(main.findViewById(R.id.flContent), R.id.tvNote); return b.isEmpty() ? null : b; });
        System.out.println("NOTES " + texts(main, R.id.tvNote));
        tapRow(sightings.get(0));
        AppRun.idle();
        System.out.println("NOW " + main.currentFragment + " notes " + ((EditText) main.findViewById(R.id.sighting_notes)).getText() + " thumbs " + ((LinearLayout) main.findViewById(R.id.sighting_photos)).getChildCount());
    }
}
