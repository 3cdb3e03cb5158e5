/*
 * Shows a map on which a tap places a single pin. Each pin is stored in the application container
 * as the selected location, and the camera is centred on it. The map arrives later through
 * onMapReady, which attaches the offline overlay and registers the tap listener. Continue is
 * refused until a pin exists; then it records SELECTED_LOCATION and opens SearchTypeFragment.
 */
package za.co.dravidex.thetreeapp.ui.smartsearch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import za.co.dravidex.thetreeapp.listeners.ActionCallback;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class SelectLocationFragment extends FragmentBase implements
        OnMapReadyCallback, ActionCallback {

    public static final String FRAGMENT_TAG = "SelectLocationFragment";

    private static final String TAG = "SmartSearchSelLocFrg";

    private GoogleMap map;
    /**
     * The one pin on the map; it is null until the first tap, and Continue checks it.
     */
    private Marker marker;
    /**
     * Kept across onCreateView calls and inflated only when null, so a returning fragment reuses
     * the same hierarchy and the map fragment inside it.
     */
    private View view;
    private SupportMapFragment mapFragment;

    /**
     * Adds a marker at the specified location, replacing the previous one
     *
     */
    public void placeMarker(LatLng latLng, GoogleMap map) {
        if (marker != null) {
            // The old marker is removed first, so the map never holds more than one pin.
            marker.remove();
        }

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);

        marker = map.addMarker(new MarkerOptions().position(latLng).title(getString(R.string.map_selected_location)).icon(icon));

        setSelectedLocation(latLng);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_select_location);
    }

    /**
     * Sets the location the user selected in this fragment
     *
     */
    public void setSelectedLocation(LatLng location) {
        // Nothing is stored before the map is ready; placeMarker is reached only from map taps,
        // which are registered after map has been set.
        if (map == null) return;
        BaseApp.getContainer().setSelectedLocation(location, true);
        CameraUpdate updateCameraFactory = CameraUpdateFactory.newLatLng(location);
        map.moveCamera(updateCameraFactory);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        // The overlay is attached as soon as the map exists, before any tap can place a pin.
        MapOverlayManager.attach(map, getContext());
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            /**
             * Places a marker at the given location
             *
             */
            @Override
            public void onMapClick(LatLng latLng) {
                placeMarker(latLng, SelectLocationFragment.this.map);
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null)
            view = inflater.inflate(
                    R.layout.fragment_mytree_select_location, container, false);

        // The map is a child fragment declared in the layout; getMapAsync calls onMapReady once
        // the map can be used.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);

        TextView continueButton = (TextView) view
                .findViewById(R.id.continue_button);
        continueButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A pin must exist, and placing it has already stored the location, before
                        // the location type can be set.
                        if (marker == null) {
                            Toast.makeText(BaseApp.getInstance(), R.string.select_a_location,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        BaseApp.getContainer().setLocationType(LocationType.SELECTED_LOCATION, true);

                        ((MainActivity) getActivity()).showFragment(
                                new SearchTypeFragment(),
                                "FreeFlowPagerFragment");
                    }
                });

        this.setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onAction() {
    }
}
