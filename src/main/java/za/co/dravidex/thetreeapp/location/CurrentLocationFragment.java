/*
 * Shows a map for the current location and a menu action that opens the tree list for that
 * location. When the app container exists, creating the view starts a LocationLoadTask. Tapping
 * the menu action opens the list at once if that task has finished; otherwise the request is
 * recorded and a progress bar is shown until the task's callback opens the list. pendingTreeList
 * and locationReady carry this handshake between the menu listener and the task callback. The map
 * is requested asynchronously and has the offline map overlay attached when it arrives.
 */
package za.co.dravidex.thetreeapp.location;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.containers.AppConfig;
import za.co.dravidex.thetreeapp.enums.LocationType;
import za.co.dravidex.thetreeapp.listeners.VoidCallback;
import za.co.dravidex.thetreeapp.offlinemaps.MapOverlayManager;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

public class CurrentLocationFragment extends FragmentBase implements OnMapReadyCallback {

    private static final String TAG = "CurrentLocationFrag";

    /**
     * Set when the menu action is tapped before the location task has finished; reset to false
     * each time onCreateView starts a new task.
     */
    private boolean pendingTreeList;
    private boolean locationReady;

    private View rootView;
    GoogleMap googleMap;
    SupportMapFragment mapFragment;
    private ProgressBar progressBar;

    /**
     * Replaced by a new task in onCreateView whenever the app container exists, because an
     * AsyncTask instance can be executed only once.
     */
    private LocationLoadTask locationTask = new LocationLoadTask();
    private MenuItem viewTreesItem;
    private com.google.android.gms.maps.model.Marker locationMarker;

    private void openTreeList() {
        // Marks the container as using the current location before the list fragment is shown.
        BaseApp.getContainer().setLocationType(LocationType.CURRENT_LOCATION, true);

        LocationTreeListFragment fragment = new LocationTreeListFragment();
        ((MainActivity) getActivity()).showFragment(fragment, "LocationTreeList");
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyOptionsMenu() {
        Log.d(TAG, "onDestroyOptionsMenu ");
        // Detaches the click listener so the discarded menu item no longer refers back to this
        // fragment.
        viewTreesItem.setOnMenuItemClickListener(null);
        super.onDestroyOptionsMenu();


    }

    @Override
    public void onDestroyView() {
        // Only a running task is cancelled, because a finished task has already delivered its
        // callback.
        if (this.locationTask != null && locationTask.getStatus() == AsyncTask.Status.RUNNING) {
            locationTask.cancel(true);
        }

        super.onDestroyView();

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "Google map onMapReady callback called");
        this.googleMap = googleMap;

        MapOverlayManager.attach(this.googleMap, getContext());

        if (this.googleMap != null) {
            return;
        }

        this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(AppConfig.DEFAULT_CENTER));

        if (BaseApp.getContainer() != null) {
            moveCameraTo(null);
        }

    }


    @Override
    protected String getTitleText() {
        return getString(R.string.title_location);
    }

    /**
     * Moves to the centre without animation and then animates the zoom to level 5.2, so the view
     * jumps to the point and zooms in smoothly. Does nothing until onMapReady has stored the map.
     */
    public void moveCameraTo(LatLng center) {
        if (googleMap == null) {
            return;
        }

        CameraUpdate initialCamera = CameraUpdateFactory.newLatLng(center);
        googleMap.moveCamera(initialCamera);

        CameraUpdate zoom = CameraUpdateFactory.zoomTo(5.2F);
        googleMap.animateCamera(zoom);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_location_trees, menu);
        viewTreesItem = menu.findItem(R.id.menu_view_trees);

        viewTreesItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Without an app container no location task was started, so the tap only shows an
                // error.
                if (BaseApp.getContainer() == null) {
                    Toast.makeText(getActivity(), R.string.error_no_provider, Toast.LENGTH_SHORT).show();
                }
                else if (locationReady && !pendingTreeList) {
                    openTreeList();
                }
                else {
                    // The location is still loading, so the request is remembered; the task
                    // callback later hides the progress bar and opens the list.
                    pendingTreeList = true;
                    progressBar.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call and reused whenever the view is created again.
        if (this.rootView == null) {    //don't do this every time the fragment is created
            this.rootView = inflater.inflate(R.layout.fragment_select_location, container, false);
        }

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        setHasOptionsMenu(true);

        try {
            if (BaseApp.getContainer() == null) {
                Toast.makeText(getActivity(), R.string.error_no_provider, Toast.LENGTH_LONG).show();
            }
            else {
                // Both flags are reset before the new task starts, so a request from an earlier
                // view cannot open the list on its own.
                pendingTreeList = false;
                locationReady = false;

                this.locationTask = new LocationLoadTask();
                // Runs on the main thread after the task finishes, so it may change the progress
                // bar and show the list fragment.
                this.locationTask.setListener(new VoidCallback() {
                    @Override
                    public void onTrigger() {
                        locationReady = true;
                        if (pendingTreeList) {
                            progressBar.setVisibility(View.GONE);
                            openTreeList();
                        }
                    }
                });

                this.locationTask.execute(LocationType.CURRENT_LOCATION);
            }

            // The map is requested whether or not the container exists, and onMapReady receives it
            // later.
            mapFragment.getMapAsync(this);
            Log.d(TAG, "Google map onCreate called");

        }
        catch (Exception ex) {
            ErrorHandler.logExceptionWithMessage(getActivity(), ex, "Error loading current location data");
        }

        return rootView;
    }

}
