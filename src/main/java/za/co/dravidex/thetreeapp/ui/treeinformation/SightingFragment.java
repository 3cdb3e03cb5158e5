/*
 * Android fragment for creating or editing one tree sighting: its date, location, trip, notes and
 * photos, plus sharing it to other apps. The constructor reuses the sighting held in the shared
 * AppContainer, or creates a new one for the current tree and stores it there, so the location
 * picker and other screens work on the same object. onCreateView wires every button to the single
 * onClick dispatcher, and saving goes through SightingService followed by a "refreshmytrees" local
 * broadcast. Camera and gallery picks start through the main activity with request codes 1002 and
 * 1003; photos come back through handlePhotoResult, which saves them via photoTarget and redraws
 * the thumbnails. The inner TripAdapter fills the trip spinner from TripService and writes each
 * chosen trip back to the sighting and to SettingsStore.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.models.Photo;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.models.Trip;
import za.co.dravidex.thetreeapp.db.services.PhotoService;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.db.services.TripService;
import za.co.dravidex.thetreeapp.dialogs.BitmapEditDialog;
import za.co.dravidex.thetreeapp.dialogs.YesNoDialog.YesNoBuilder;
import za.co.dravidex.thetreeapp.listitems.TreeListItem.TreeBadgeBuilder;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaEditText;
import za.co.dravidex.thetreeapp.ui.view.Font1View;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ImageLoader;
import za.co.dravidex.thetreeapp.utils.TreeData;

/**
 * Acts as the back-button handler only while active, as the click listener for all of its own
 * buttons and photo icons, and as the listener for the date picker it opens.
 */
public class SightingFragment extends FragmentBase implements MainActivity.BackButtonHandler, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    public static final String TAG = "SightingsFragment";

    /**
     * Read from BaseApp when the class is loaded, so BaseApp must already exist by then; it goes
     * into photo folder paths and share text.
     */
    public static final String appName = BaseApp.getInstance().getResources().getString(R.string.app_name);
    /**
     * Sentinel trip ids that share the id space with real trip ids in the spinner rows;
     * getTripView shows NO_TRIP_ID as "None" and NEW_TRIP_ID as "Add...".
     */
    private static final int NO_TRIP_ID = -1;
    private static final int NEW_TRIP_ID = -2;
    View rootView;
    View okButton;
    View cancelButton;
    View deleteButton;
    Font1View dateView;
    Font1View locationView;
    EditText notesField;
    View addPhotoButton;
    View galleryButton;
    View placeholderButton;
    View twitterButton;
    View instagramButton;
    Spinner tripSpinner;
    private TreeData.ResourceFile photoTarget;
    private LinearLayout photoContainer;
    private View shareButton;
    private TripAdapter tripAdapter;
    private LayoutInflater inflater;

    private boolean isNewSighting = false;
    /**
     * Mirrors the sighting's trip id. onItemSelected compares against it to ignore a re-selection
     * of the current trip, and the add-trip dialog's cancel restores it.
     */
    int selectedTripId = NO_TRIP_ID;
    /**
     * Set only by TripAdapter; shareSighting adds its name to the share text and the trip edit
     * button passes it to the add-trip dialog.
     */
    Trip selectedTrip = null;
    private View tripEditButton;
    private View tripSyncButton;

    /**
     * Content URI handed to the camera as its output target; handlePhotoResult reads from it when
     * it receives no intent.
     */
    private Uri cameraUri;
    // The path where we save the photo from the camera
    private String cameraImagePath = "";
    private String pendingPhotoPath;


    /**
     * These initializers run before the constructor body, so the resource strings and the shared
     * sighting are ready when it starts.
     */
    private Context appContext = BaseApp.getInstance();
    private String fileProviderAuthority = appContext.getResources().getString(R.string.file_provider);
    private String contactSite = appContext.getResources().getString(R.string.contact_site);

    private final AppContainer appState = BaseApp.getContainer();
    /**
     * Captured once at construction; the constructor replaces it only when the container holds no
     * current sighting.
     */
    Sighting sighting = appState.currentSighting;

    FullTreeInformation treeInfo;

    private LinearLayout.LayoutParams buttonParams;


    /**
     * isNewSighting becomes true only when no sighting was waiting in the container; a new
     * sighting starts with the current tree's ids, the current time, the current position and the
     * last trip id kept in SettingsStore.
     */
    public SightingFragment() {

        Log.d(TAG, "setting sighting to :" + sighting);
        treeInfo = appState.treeNavigator.currentTree;

        if (sighting == null) {
            sighting = new Sighting();
            appState.currentSighting = sighting;
            isNewSighting = true;
            sighting.setTreeCode(treeInfo.getTreeGuid());
            sighting.setTreeId(treeInfo.getTreeId());
            sighting.setDateToNow();
            sighting.setLatLng(appState.getCurrentLatLng(), false);
            sighting.setTripId(SettingsStore.getTripId());
        }

        // The photo target folder is keyed by tree id (not sighting id), with the "pic_" prefix
        // chosen by passing false.
        loadPhotoTarget(treeInfo.getTreeId());
        // Shared 40 dp layout params that setupButton applies to image buttons.
        buttonParams = appState.getIconSizer().createParamsForDp(40);

    }

    /**
     * Needs rootView already inflated. It registers this fragment as the click listener so onClick
     * can dispatch by identity, and gives image buttons the 40 dp size.
     */
    private View setupButton(int id, boolean hasImage) {
        View view = rootView.findViewById(id);
        view.setOnClickListener(this);
        if (hasImage) {
            view.setLayoutParams(buttonParams);
        }
        return view;
    }

    /**
     * Also clears pendingPhotoPath, so no path carries over from an earlier target.
     */
    private void loadPhotoTarget(int treeId) {
        photoTarget = createPhotoTarget(treeId, false);
        pendingPhotoPath = null;
    }

    private void createTripAdapter() {
        tripAdapter = new TripAdapter();
    }

    /**
     * Calendar.MONTH is zero-based, the same as DatePickerDialog, so the month passes through
     * unchanged; the result comes back in onDateSet.
     */
    private void showDatePicker() {
        Date existingDate = sighting.getDate();
        Calendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(existingDate);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog pickerDialog = new DatePickerDialog(getMainActivity(),
                this, year, month, day);
        pickerDialog.show();
    }

    private void showPhotoPreview(File file) {
        // This fragment is passed to the dialog along with the file; onPhotoDeleted is the public
        // method here that takes a file and a photo.
        new BitmapEditDialog(getMainActivity(), file, this).show();
    }

    /**
     * The name field is prefilled only when a trip is given. The positive button inserts a new
     * trip under the typed name and selects its returned id through tripAdapter.selectTrip.
     */
    private void showAddTripDialog(final Trip trip) {
        final boolean isNew2 = (trip == null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View custom;
        custom = inflater.inflate(R.layout.dialog_edit_text_pure, null);
        final AlegreyaEditText tripNameEdit = (AlegreyaEditText) custom.findViewById(R.id.dialog_edit_text_simple);

        builder.setView(custom);
        builder.setTitle(R.string.title_add_trip);
        if (!isNew2)
            tripNameEdit.setText(trip.name);

        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An insert or selection failure is only printed; the toast and the dismiss below
                // still run.
                try {
                    String name = tripNameEdit.getText().toString();
                    int id = TripService.insertTrip(new Trip(name));
                    tripAdapter.selectTrip(id);

                } catch (Exception e) {

                    e.printStackTrace();
                }
                Toast.makeText(getActivity(), "Trip successfully added", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling re-selects the current trip id, so the spinner shows the previous
                // trip again instead of the row that opened this dialog.
                tripAdapter.selectTrip(selectedTripId);
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both URI permission flags are set because the camera app writes into a FileProvider content
     * URI owned by this app.
     */
    private void takePicture() {

        try {

            // A sighting id of 0 means it was never stored, so it is saved first and photos can be
            // linked to a real id.
            if (sighting.getSightingId() == 0) {
                saveSighting();
            }
            Intent takePictureIntent;
            Context context = BaseApp.getInstance();
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;

                // Every capture goes to the same fixed file, files/pict/camera_image.jpg, and any
                // leftover from an earlier shot is deleted so it cannot be read as the new result.
                File pictFile = new File(context.getFilesDir(), "pict");
                pictFile.mkdirs();
                photoFile = new File(pictFile, "camera_image.jpg");

                if (photoFile.exists())
                    photoFile.delete();


                // cameraUri must stay set until handlePhotoResult runs, because that method falls
                // back to it when it gets a null intent.
                cameraUri = getPhotoUri(photoFile);
                cameraImagePath = cameraUri.getPath();
                Log.d(TAG, "URI for camera:" + cameraUri);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

                // Reset the VM policy before handing the content:// URI to the camera app
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // The activity starts it, not the fragment, so the result arrives at MainActivity
                // with request code 1002.
                getMainActivity().startActivityForResult(takePictureIntent, 1002);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error taking pict:" + e);
        }
    }


    private void scanMediaFile(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        getMainActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Only the case of an unfixed location writes text here; for a fixed location the view keeps
     * its current text.
     */
    private void updateLocationLabel() {
        if (sighting != null) {
            if (!sighting.isLocationFixed()) {
                locationView.setText("Current Location");
            }
        }
    }

    private void confirmDelete() {
        YesNoBuilder confirm = new YesNoBuilder(getMainActivity());
        confirm.setTitle(R.string.question_delete_entry);
        confirm.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // After the delete, the tree fragment and the tree lists are told to refresh
                // before the screen closes through finishEditing.
                SightingService.deleteSighting(sighting);
                appState.activity.getCurrentTreeFragment().onWarningAction();
                LocalBroadcastManager.getInstance(BaseApp.getInstance()).sendBroadcast(new Intent("refreshmytrees"));
                Toast.makeText(BaseApp.getInstance(), R.string.report_deleted_entry, Toast.LENGTH_LONG).show();
                dialog.dismiss();
                finishEditing();
            }
        });
        confirm.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = confirm.create();
        dialog.show();
    }

    /**
     * The back handler is cleared first because consumeBack always returns true while this
     * fragment is registered; onBackPressed then leaves the screen.
     */
    private void finishEditing() {
        MainActivity activity = getMainActivity();
        activity.setBackButtonHandler(null);
        activity.onBackPressed();
    }

    /**
     * The file has to sit under a path that the provider authority from resources can serve. Both
     * the camera target and the shared photos get their URIs here.
     */
    private Uri getPhotoUri(File pictFile) {
        Uri photoURI = FileProvider.getUriForFile(appContext, fileProviderAuthority, pictFile);
        return photoURI;
    }

    /**
     * Builds the pattern <public Pictures>/<app name><prefix><id>/pic_%d.jpg, where the prefix is
     * "/tree_" when the flag is true and "/pic_" when false. For example, id 12 with false gives
     * .../Pictures/<app name>/pic_12/pic_%d.jpg. It returns null when the Pictures directory is
     * unavailable.
     */
    public static TreeData.ResourceFile createPhotoTarget(int id, boolean sighting) {
        String extra = sighting ? "/tree_" : "/pic_";
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (picDir == null) {
            return null;
        } else {
            String fullPath = picDir.getAbsolutePath() + "/" + appName + extra + id + "/pic_%d.jpg";
            TreeData.ResourceFile target;
            target = new TreeData.ResourceFile(fullPath);
            return target;
        }
    }

    /**
     * The picker gets the same sighting object; onResume refreshes the location label after
     * returning from it.
     */
    private void openLocationPicker() {
        SelectMyTreeLocationFragment selectLocation = new SelectMyTreeLocationFragment();
        selectLocation.setTree(sighting);
        getMainActivity().showFragment(selectLocation, "MyTreesSelectLocationFragment");

    }


    /**
     * @param search - string from which to determine the app identifier
     */
    private void shareToApp(String search) {
        Intent intent;

        // The first putExtra sets the message, and the second reads it back to append a link to
        // the same extra.
        intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "I identified " + treeInfo.getPrimaryName() + " using TheTreeApp");

        intent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT) + " http://www.sightings.example/");
        intent.setType("text/plain");

        // Takes the first activity able to handle a plain-text ACTION_SEND whose package name
        // starts with the given prefix, and makes the intent explicit for it.
        boolean found = false;
        PackageManager packageManager = getMainActivity().getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            if (packageName.startsWith(search)) {
                found = true;
                intent.setClassName(packageName, resInfo.activityInfo.name);
                break;
            }
        }

        // When nothing matches, the general chooser from shareSighting is used instead, with this
        // sighting's photos.
        if (found)
            startActivity(intent);
        else {
            Toast.makeText(getMainActivity(), "Specified sharing app not found", Toast.LENGTH_LONG).show();
            shareSighting(PhotoService.getPhotosForSighting(sighting.getSightingId()));
        }


    }

    private void shareToInstagram() {

        shareToApp("com.instagram.android");

    }

    private void shareToTwitter() {

        shareToApp("com.twitter.android");

    }

    /**
     * Leaves the container empty for an unsaved sighting (id 0) or one with no photos.
     */
    private void loadPhotoThumbnails(LinearLayout photoContainer) {
        photoContainer.removeAllViews();
        if (sighting.getSightingId() == 0)
            return;
        List<Photo> photos = PhotoService.getPhotosForSighting(sighting.getSightingId());
        if (photos.isEmpty())
            return;


        // The icon size comes from a shared dimension; the 10 margin is in pixels, not dp.
        int size = (int) BaseApp.getInstance().getResources().getDimension(R.dimen.list_item_smart_search_toggle_button_size);
        LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(size, size);
        photoParams.rightMargin = 10;

        for (Photo photo : photos) {

            File file = new File(photo.filePath);
            if (!file.exists())
                continue;
            // Reads as (empty non-directory file) OR uploaded, so the local file of any uploaded
            // photo is deleted and not shown, whatever its size.
            if (file.length() == 0 && !file.isDirectory() || photo.uploaded) {
                Log.d(TAG, "deleting empty file " + file);
                file.delete();
                continue;
            }
            ImageView photoIcon = TreeBadgeBuilder.newIconView(photoParams);
            photoContainer.addView(photoIcon);
            // onClick checks this tag before anything else, so tapping an icon opens the preview
            // for its file.
            photoIcon.setTag(R.id.sighting_photos, file);
            photoIcon.setOnClickListener(this);
            new ImageLoader(photoIcon, file);
        }

    }

    /**
     * Needs notesField, so onCreateView must have run first. Remarks are always cleared to null on
     * save.
     */
    private void saveSighting() {
        sighting.setDescription(notesField.getText().toString());
        sighting.remarks = null;
        // The first save inserts and clears isNewSighting, so every later call updates the same
        // row.
        if (isNewSighting) {
            SightingService.insertSighting(sighting);
            isNewSighting = false;
        } else
            SightingService.updateSighting(sighting);
        LocalBroadcastManager.getInstance(BaseApp.getInstance()).sendBroadcast(new Intent("refreshmytrees"));
        appState.activity.getCurrentTreeFragment().onWarningAction();
    }


    /**
     * Like takePicture, it stores an unsaved sighting first so the picked photo has an id to
     * attach to.
     */
    private void pickImage() {

        if (sighting.getSightingId() == 0) {
            saveSighting();
        }
        // photoTarget is given to the activity before the picker starts; the result arrives at
        // MainActivity with request code 1003.
        getMainActivity().setSearchListener(photoTarget);

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);

        photoPickerIntent.setType("image/*");
        getMainActivity().startActivityForResult(photoPickerIntent, 1003);

    }

    /**
     * Runs again when returning from the location picker, camera or gallery, so the thumbnails and
     * location label are redrawn then.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPhotoThumbnails(photoContainer);
        updateLocationLabel();
    }

    public void reloadPhotos() {
        loadPhotoThumbnails(photoContainer);
    }

    /**
     * Registers while active and unregisters when deactivated, so back presses reach consumeBack
     * only while this screen is active.
     */
    @Override
    protected void onActivated() {
        super.onActivated();
        getMainActivity().setBackButtonHandler(this);
    }

    @Override
    protected void onDeactivated() {
        super.onDeactivated();
        getMainActivity().setBackButtonHandler(null);
    }

    @Override
    public void onClick(View view) {

        // Photo icons are told apart by their tag and every other view by identity. A view
        // matching none of the branches does nothing.
        Object object = view.getTag(R.id.sighting_photos);
        if (object != null) {
            showPhotoPreview((File) object);
        } else if (view == okButton) {
            saveSighting();
            finishEditing();
        } else if (view == cancelButton) {
            finishEditing();
        } else if (view == deleteButton) {
            confirmDelete();
        } else if (view == locationView) {
            openLocationPicker();
        } else if (view == placeholderButton) {
            onPlaceholderClick();
        } else if (view == twitterButton) {
            shareToTwitter();
        } else if (view == instagramButton) {
            shareToInstagram();
        } else if (view == shareButton) {
            try {
                shareSighting(PhotoService.getPhotosForSighting(sighting.getSightingId()));
            } catch (Exception e) {
                Toast.makeText(getMainActivity(), "Problem sharing: " + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else if (view == addPhotoButton) {
            takePicture();
        } else if (view == dateView) {
            showDatePicker();
        } else if (view == galleryButton) {
            pickImage();
        } else if (view == tripEditButton) {
            showAddTripDialog(selectedTrip);
        } else if (view == tripSyncButton) {
            getMainActivity().showFragment(new SightingSyncFragment(), "SightSync");
        }
    }

    /**
     * A new calendar starts at the current moment before the date is set, so the stored date keeps
     * today's time of day. Picking 3 March at 14:05 gives 3 March, 14:05.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar selectedDate = new GregorianCalendar(TimeZone.getDefault());
        selectedDate.set(year, month, day);
        sighting.setDate(selectedDate.getTime());
        dateView.setText(sighting.getFormattedDate());
    }

    /**
     * The photo is flagged as deleted through PhotoService, which returns the number of affected
     * rows; the thumbnails are then rebuilt from the service.
     */
    public void onPhotoDeleted(File file, Photo photo) {

        int count = PhotoService.markDeleted(photo);
        Log.d(TAG, "deleted num from db:" + count);
        appState.activity.getCurrentTreeFragment().onWarningAction();
        loadPhotoThumbnails(photoContainer);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No view is built without a sighting. After the constructor this is non-null, so the
        // check only guards against later clearing.
        if (sighting == null) {
            Log.e(TAG, "sighting should not be null now?! :");
            return null;
        }
        getMainActivity().setSightingsFragment(this);

        // inflater and tripSpinner must be set before createTripAdapter, because the adapter's
        // constructor attaches itself to the spinner and refreshTrips draws rows with this
        // inflater.
        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_sighting, container, false);

        okButton = setupButton(R.id.sighting_ok, true);
        cancelButton = setupButton(R.id.sighting_cancel, true);
        deleteButton = setupButton(R.id.sighting_delete, false);
        // A sighting that was never stored has nothing to delete, so its delete button is hidden.
        deleteButton.setVisibility(isNewSighting ? View.GONE : View.VISIBLE);
        TextView usedNameView = (TextView) rootView.findViewById(R.id.sighting_tree_name);
        usedNameView.setText(treeInfo.getPrimaryTextSpan());
        tripSpinner = (Spinner) rootView.findViewById(R.id.sighting_spinner);
        createTripAdapter();
        dateView = (Font1View) setupButton(R.id.sighting_date, false);
        dateView.setText(sighting.getFormattedDate());
        dateView.setStretch(false);
        locationView = (Font1View) setupButton(R.id.sighting_location, false);
        locationView.setStretch(false);

        updateLocationLabel();
        notesField = (EditText) rootView.findViewById(R.id.sighting_notes);

        addPhotoButton = setupButton(R.id.sighting_add_pic, false);
        // The camera button shows only on devices that report a camera; the gallery button is
        // always present.
        boolean hasCamera = BaseApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        addPhotoButton.setVisibility(hasCamera ? View.VISIBLE : View.GONE);

        galleryButton = setupButton(R.id.sighting_gallery, false);
        photoContainer = (LinearLayout) rootView.findViewById(R.id.sighting_photos);
        // A new sighting starts with empty notes; a stored one shows its saved description.
        if (!isNewSighting)
            notesField.setText(sighting.getDescription());
        shareButton = setupButton(R.id.sighting_share_general, false);
        tripSyncButton = setupButton(R.id.sighting_trip_sync_settings, false);
        tripEditButton = setupButton(R.id.sighting_trip_edit, false);
        return rootView;
    }

    /**
     * The picked image comes from the intent's data; a null intent means a camera capture written
     * to cameraUri.
     */
    public void handlePhotoResult(Intent intent) {

        Uri source;
        if (intent != null)
            source = intent.getData();
        else
            source = cameraUri;
        InputStream is = null;
        if (source != null) {

            try {
                is = getMainActivity().getContentResolver().openInputStream(source);
                // The stream is copied to a file under photoTarget, then a Photo is built from
                // that file and the sighting. Any failure is only printed.
                File savedFile = photoTarget.saveToTempFile(is);
                is.close();
                new Photo(savedFile, sighting);
                appState.activity.getCurrentTreeFragment().onWarningAction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not a photo was stored, so the list always matches the database.
        reloadPhotos();
    }

    private void onPlaceholderClick() {

    }

    /**
     * Saves first so the typed notes and the trip appear in the text and in the stored record.
     */
    public void shareSighting(List<Photo> photos) {


        saveSighting();

        // Photos already marked uploaded are left out of the attachments.
        List<Photo> unshared = new ArrayList<Photo>();
        for (Photo photo : photos) {
            if (!photo.uploaded)
                unshared.add(photo);
        }

        Intent intent;
        intent = new Intent(Intent.ACTION_SEND);

        StringBuilder fullShareText = new StringBuilder();
        fullShareText.append(appName).append(" Sighting:\n");
        fullShareText.append(treeInfo.getPrimaryTextSpan()).append('\n');
        String subject = appName + " Sighting: " + treeInfo.getPrimaryTextSpan();
        // The trip line appears only when TripAdapter has set selectedTrip; the notes line appears
        // only for non-empty notes.
        if (selectedTrip != null) {
            fullShareText.append("Trip:").append(selectedTrip.name).append('\n');
        }
        fullShareText.append("Date:").append(sighting.getFormattedDate()).append("\n");
        fullShareText.append("Location:").append(sighting.getLocationString()).append('\n');
        String notes = sighting.getDescription();
        if (notes != null && !notes.isEmpty()) {
            fullShareText.append("Notes:\n").append(notes).append('\n');
        }

        fullShareText.append(contactSite);


        // One photo uses ACTION_SEND with a single image/jpeg stream; two or more switch to
        // ACTION_SEND_MULTIPLE with a list of URIs; with none, only text is sent.
        if (unshared.size() == 1) {
            Photo single = unshared.get(0);
            File ff = single.getFile();
            intent.putExtra(Intent.EXTRA_STREAM, getPhotoUri(ff));
            intent.setType("image/jpeg");
        } else if (unshared.size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> photoUris = new ArrayList<Uri>();
            for (Photo photo : unshared) {
                photoUris.add(getPhotoUri(photo.getFile()));
                Log.d(TAG, "adding photo uri:" + getPhotoUri(photo.getFile()));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUris);
            intent.setType("image/*");
        } else
            intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, fullShareText.toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The chooser lists every app able to take this action and type, instead of picking one.
        Intent chooser = Intent.createChooser(intent, "Share sighting to:");
        startActivity(chooser);
    }

    @Override
    protected boolean showsBackButton() {
        return true;
    }

    @Override
    protected CharSequence getTitleText() {
        return null;
    }

    /**
     * Claims every back press while registered; leaving goes through finishEditing, which
     * unregisters first.
     */
    @Override
    public boolean consumeBack() {
        return true;
    }

    /**
     * Serves the trip spinner directly as a SpinnerAdapter. Row positions come from tripIds, which
     * may start with a None row followed by trip ids in ascending order.
     */
    private class TripAdapter implements SpinnerAdapter, AdapterView.OnItemSelectedListener, View.OnClickListener {

        /**
         * A TreeMap, so keySet and values come in ascending id order; assignPositions depends on
         * that order matching tripIds.
         */
        private TreeMap<Integer, Trip> tripsById;
        private ArrayList<Integer> tripIds = new ArrayList<Integer>();
        /**
         * Observers registered by the spinner are notified on each refreshTrips.
         */
        HashSet<DataSetObserver> observers = new HashSet<DataSetObserver>();
        private boolean noneOptionShown;

        /**
         * A sighting with no trip id takes the last id kept in SettingsStore and stores it back on
         * the sighting.
         */
        TripAdapter() {
            Integer tripId = sighting.getTripId();
            if (tripId == null) {
                tripId = SettingsStore.getTripId();
                sighting.setTripId(tripId);
            }
            selectedTripId = tripId;
            // A new sighting shows the None row only for NO_TRIP_ID (-1). A stored sighting shows
            // it for no trip: -1 (stored locally) or 0 (from the server).
            noneOptionShown = isNewSighting ? (tripId == NO_TRIP_ID) : (tripId <= 0);
            // The adapter must be attached before refreshTrips, which sets the spinner's
            // selection.
            tripSpinner.setAdapter(this);
            refreshTrips();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            observers.add(dataSetObserver);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            observers.remove(dataSetObserver);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getTripView(convertView, position, true, parent);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Out-of-range positions report id 0 instead of throwing.
         */
        @Override
        public long getItemId(int position) {
            if (position >= 0 && position < tripIds.size())
                return tripIds.get(position);
            else
                return 0L;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getTripView(convertView, position, false, parent);
        }

        /**
         * A recycled view is reused only when it is a Font1View; anything else is replaced by a
         * fresh list_item_trip row.
         */
        private View getTripView(View trip, int position, boolean dropDown, ViewGroup parent) {
            if (!(trip instanceof Font1View))
                trip = inflater.inflate(R.layout.list_item_trip, parent, false);
            TextView view = (TextView) trip;
            int id = ((int) getItemId(position));
            Log.d(TAG, "get id " + id + " at position " + position);
            switch (id) {
                case NO_TRIP_ID: {
                    view.setText("None");
                    break;
                }
                case NEW_TRIP_ID: {
                    view.setText("Add...");
                    break;
                }
                // If the id is not in tripsById, getItem returns null and the exception from
                // reading its name is caught, so the row keeps whatever text it had.
                default: {
                    try {
                        Trip trip2 = getItem(position);
                        view.setText(trip2.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return trip;
        }

        /**
         * The selection listener is detached while the rows are rebuilt and the selection is set,
         * so this rebuild is not taken as a user choice.
         */
        private void refreshTrips() {
            tripSpinner.setOnItemSelectedListener(null);
            tripsById = TripService.getAllTrips();
            tripIds.clear();
            // With the None row shown, selectedTrip is left as it was; without it, selectedTrip is
            // looked up again from the fresh map.
            if (noneOptionShown)
                tripIds.add(NO_TRIP_ID);
            else
                selectedTrip = tripsById.get(selectedTripId);
            tripIds.addAll(tripsById.keySet());
            assignPositions();

            for (DataSetObserver observer : observers)
                observer.onChanged();
            // indexOfTrip gives 0 for an id with no trip, which is the None row when it is shown.
            tripSpinner.setSelection(indexOfTrip(selectedTripId));
            tripSpinner.setOnItemSelectedListener(this);
        }

        /**
         * Any real selection hides the None row from then on, and the choice is saved as the
         * default trip for later sightings.
         */
        private void selectTrip(int tripId) {
            noneOptionShown = false;
            selectedTripId = tripId;
            sighting.setTripId(tripId);
            SettingsStore.setTripId(tripId);
            Trip selected = tripsById.get(tripId);
            selectedTrip = selected;
            // Rebuilding first gives each trip its current sequence, which the setSelection below
            // uses as the row position.
            tripAdapter.refreshTrips();
            sighting.setTrip(selected);
            SightingService.touchEditedDate(sighting,false);
            if(selected!=null)
                tripSpinner.setSelection(selected.sequence);
        }

        /**
         * Each trip's sequence is its row index. With None shown and trips 3 and 7, tripIds is
         * [-1, 3, 7], trip 3 gets 1 and trip 7 gets 2.
         */
        private void assignPositions() {
            int seq = 0;
            if (noneOptionShown)
                seq++;
            for (Trip trip : tripsById.values())
                trip.sequence = seq++;
        }

        /**
         * Returns the trip's row position, or 0 for an unknown or sentinel id.
         */
        int indexOfTrip(Integer tripId) {
            Trip trip = tripsById.get(tripId);
            Log.d(TAG, "getting index for id, id=" + tripId + " trip: " + trip);
            return (trip == null) ? 0 : trip.sequence;
        }

        /**
         * The None row's id is not a key in the map, so its position returns null.
         */
        @Override
        public Trip getItem(int position) {
            if (position >= 0 && position < tripIds.size()) {
                int id = tripIds.get(position);
                return tripsById.get(id);
            } else {
                Log.d(TAG, "the list asks for object at position " + position);
                return null;
            }
        }

        @Override
        public int getCount() {
            int count = tripIds.size();
            return count;
        }

        /**
         * Reports non-empty even when the list has no rows.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * Handles integer-tagged views: a tag of NO_TRIP_ID opens the add-trip dialog, and any
         * other integer selects that trip.
         */
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            Log.d(TAG, "trip item clicked, tag=" + tag + " view is " + view);
            if (tag instanceof Integer) {
                int id = (Integer) tag;
                if (id == NO_TRIP_ID)
                    showAddTripDialog(null);
                else
                    selectTrip(id);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner also fires for programmatic selections; an id equal to the current trip
            // is ignored, so selectTrip does not run again.
            if (id == selectedTripId) {
                Log.d(TAG, "cur trip id reselected:" + id);
                return;
            }
            Log.d(TAG, "on item selected, id " + id + ", pos " + position);
            switch ((int) id) {
                // Choosing None changes nothing: the sighting keeps its current trip id.
                case NO_TRIP_ID: {
                    break;
                }
                case NEW_TRIP_ID: {
                    showAddTripDialog(null);
                    break;
                }
                default: {
                    selectTrip((int) id);

                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Log.d(TAG, "on nothing selected");
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

}
