/*
 * Shows a map on which a tap places a single pin, centres the camera and recomputes the trees near
 * that point through a ThreadTask. Each new selection flags the previous task as cancelled, so
 * only the latest result updates the tree-count title and sets SELECTED_LOCATION. The map arrives
 * asynchronously through onMapReady, and selections made before then start the count but cannot
 * move the camera. treeSelectMode controls search visibility and is passed inverted to
 * setSelectedLocation.
 */
package za.co.dravidex.thetreeapp.location;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.enums.LocationType;
import za.co.dravidex.thetreeapp.offlinemaps.MapOverlayManager;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;
import za.co.dravidex.thetreeapp.utils.ThreadTask;

/**Fragment which displays a map and lets users choose an arbitrary point to act as their 'current location.'*/
public class SelectLocationFragment extends FragmentBase implements OnMapReadyCallback {
	private static final String TAG = "SelectLocationFrg";
	public final static String SELECT_LOCATION_TAG = "SelectLocationFragment";
	private boolean locationSet;
	private boolean mapInitialized;
    /**
     * The only pin on the map; addMarker removes it before adding a replacement.
     */
    private Marker marker;

    // hold a reference to the map
    private GoogleMap mapReference;
    SupportMapFragment mapFragment;
	
	ProgressBar progressBar;
	LocationLoadTask locationOptions;

    private MenuItem menuItem;

	private View rootView;
	private boolean treeSelectMode;
    /**
     * The most recent location task. Older tasks are not stopped, only flagged as cancelled.
     */
    private SelectLocationTask pendingTask;
    private GoogleMap mapInstance;

    public SelectLocationFragment(boolean treeSelectMode) {
        this.treeSelectMode = treeSelectMode;
    }

    /**
     * This method and cancelPendingTask are synchronized on the fragment, so replacing and
     * cancelling pendingTask cannot interleave. Cancellation is cooperative: the old task's doWork
     * still runs to the end, and only its onFinished is skipped.
     */
    private synchronized void startLocationTask(LatLng location) {
        cancelPendingTask();
        pendingTask = new SelectLocationTask();
        pendingTask.location = location;
        ThreadTask.ThreadTaskRunner.start2(pendingTask, true);
    }

    private synchronized void cancelPendingTask() {
        if (pendingTask !=null) {
            pendingTask.cancelled = true;
        }
    }

    private void openTreeList() {
        BaseApp.getContainer().setLocationType(LocationType.SELECTED_LOCATION, true);
        BaseApp.getContainer().treeNavigator.reset();
        LocationTreeListFragment fragment = new LocationTreeListFragment();
        ((MainActivity) getActivity()).showFragment(fragment, LocationTreeListFragment.TAG);
    }

	@Override
	protected  void onActivated() {
        try {
            if (BaseApp.getContainer().selectedLocation.count>0) {
                this.selectLocation(BaseApp.getContainer().selectedLocation.latLng);
            }
        }
        catch (Exception ex) { ErrorHandler.handleError(ex, "select location activated"); }
	}

    @Override
    protected boolean isSearchVisible() {
        return treeSelectMode;
    }



    /**
     * Does nothing when the map is null or the fragment is detached. Otherwise it swaps the pin
     * and calls selectLocation, so every tap triggers a new count task and a camera move.
     */
    public void addMarker(LatLng latLng, GoogleMap map) {
        try {
            if (map == null || getActivity() == null) {
                Log.w(SELECT_LOCATION_TAG, "cannot add marker now; activity not attached or map null");
                return;
            }
            if (marker != null) {
                marker.remove();
            }

            // add a marker using the pin icon
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);
            marker = map.addMarker(new MarkerOptions().position(latLng)
                    // default title description
                    .title(getString(R.string.map_selected_location))
                    .icon(bitmap));

            selectLocation(latLng);
        }
        catch (Exception ex) {
            ErrorHandler.handleError(ex, "error adding google marker");
        }
    }

	@Override
	public void onMapReady(GoogleMap map) {
        Log.d(TAG, "onmapready callback called, starting map init");

        // keep reference of latest map created
        mapReference = map;
        mapInstance = map;
        MapOverlayManager.attach(map, getContext());

        // load previous location if exists
        LatLng existingLocation = BaseApp.getContainer().selectedLocation.latLng;
        // Restoring a stored point goes through addMarker, so it also recomputes the tree count
        // for that point.
        if (existingLocation != null) {
            addMarker(existingLocation, map);
        }

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                addMarker(latLng, mapInstance);
            }
        });
	}

	@Override
	protected String getTitleText() {
		return this.getString(R.string.title_location);
	}

    /**
     * Inactive fragments ignore selections, so the title is not reset and no task starts.
     */
    public void selectLocation(LatLng latLng) {
        // ignore if not active
        if (!this.isActive()) return;

        MainActivity activity = (MainActivity) this.getActivity();

        // set tree count to unknown
        activity.setTreeCountTitle(-1);
        startLocationTask(latLng);

        if (mapReference != null) {
            // center on location if selected
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            mapReference.moveCamera(cameraUpdate);
        } else {
            Log.w(TAG, "Cannot set loaction; map not yet loaded");
        }
    }

    /**
     * doWork stores the result of setSelectedLocation in treeCount. onFinished then shows it as
     * the title, switches to SELECTED_LOCATION and resets the tree navigator, unless the task was
     * cancelled meanwhile.
     */
    private class SelectLocationTask  implements ThreadTask {
        public boolean cancelled = false;
        LatLng location;
        int treeCount;

        @Override
        public void onFinished() {
            if (cancelled) return;

            Log.d(TAG, "set location, new num trees:" + treeCount);
            MainActivity activity = (MainActivity) getActivity();
            // The activity is null once the fragment is detached. In that case the title update is
            // skipped, but the location type is still set.
            if (activity != null) {
                activity.setTreeCountTitle(treeCount);
            }
            // set the new mode
            BaseApp.getContainer().setLocationType(LocationType.SELECTED_LOCATION, true);
            BaseApp.getContainer().treeNavigator.reset();
        }

        @Override
        public void doWork() {
            // The flag is inverted: in tree-select mode, setSelectedLocation receives false.
            treeCount = BaseApp.getContainer().setSelectedLocation(location, !treeSelectMode);
        }
    }

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

        try {
            // The inflated layout is kept across calls to onCreateView, so recreating the view
            // reuses the same hierarchy and its map child fragment.
            if (rootView == null) {
                // reuse the cached view
                rootView = inflater.inflate(R.layout.fragment_select_location, container, false);
            }

            Fragment mapFragment = getChildFragmentManager().findFragmentById(R.id.mapView);
            if (mapFragment == null){
                Log.w(TAG, "Cannot locate map fragment yet, try in inner fragment");
                mapFragment = getChildFragmentManager().findFragmentById(R.id.mapView);
            }
            // Without the map fragment, getMapAsync is never called, so onMapReady never runs and
            // taps on the map are not handled.
            if (mapFragment == null) {
                Log.e(TAG, "Cannot locate map fragment!");
            } else {
                Log.d(TAG, "loading map fragment");
                this.mapFragment = (SupportMapFragment) mapFragment;
                this.mapFragment.getMapAsync(this);
            }

            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

            setHasOptionsMenu(true);
        }
        catch (Exception ex) {
            // Any setup failure is reported with the no-provider message, and rootView is
            // returned, which may be null if inflation itself failed.
            ErrorHandler.handleError(ex, getString(R.string.error_no_provider));
        }
		return rootView;
	}

	@Override
	protected CharSequence getSubtitle() {
		return "TAP TO SELECT";
	}

}
