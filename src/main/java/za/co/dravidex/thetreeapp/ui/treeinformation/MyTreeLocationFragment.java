/*
 * Shows one saved sighting on a map as a pin with a custom info window. The caller sets the
 * sighting ID with setTreeId before showing the fragment; onCreateView loads the Sighting through
 * SightingService if none is held yet and asks for the map asynchronously. When the map is ready,
 * onMapReady attaches the offline overlay, installs the info window adapter and, if the sighting
 * has a location, adds the marker and centres the camera on it.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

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
import za.co.dravidex.thetreeapp.offlinemaps.MapOverlayManager;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

public class MyTreeLocationFragment extends FragmentBase implements OnMapReadyCallback {

	private static final String LOG_TAG = "MyTreeLocationFrg";
	private SupportMapFragment mapFragment;
	/**
	 * mapController stays null until onMapReady, so camera moves asked for before then are
	 * ignored.
	 */
	GoogleMap mapController;
	/**
	 * The sighting being shown; loaded once in onCreateView and kept when the view is recreated.
	 */
	Sighting tree;
	private View rootView;
	private int treeId;
	/**
	 * Only one marker is kept; adding a new one removes the previous one first.
	 */
	private Marker marker;
	
	public static final String TAG = "MyTreeDisplayInfoFragment";

	
	public void moveCameraTo( LatLng latLng)
	{				
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
				
		// Before onMapReady there is no map, so the call does nothing.
		if (mapController == null)
			return;
		
		mapController.moveCamera(cameraUpdate);

	}
	
	public void addMarker(LatLng markerPoint, GoogleMap map) {
		// add marker to map
		try {
			if (marker != null)
				marker.remove();
							
			BitmapDescriptor treeIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);
					
			// The marker title is the sighting's formatted date and its snippet the description;
			// the info window adapter reads both back.
			MarkerOptions mrOption = new MarkerOptions()
			.position(markerPoint)
					.title(tree.getFormattedDate())
			.snippet(tree.getDescription())
			.icon(treeIcon);

			marker = map.addMarker(mrOption);
			
			// showInfoWindow opens the custom window straight away, without a tap.
			marker.showInfoWindow();
			moveCameraTo(markerPoint);
						
		} catch (Exception e) {
			// Any failure while building the marker is logged with a message and the map is left
			// as it is.
			ErrorHandler.logExceptionWithMessage(getActivity(), e, "Error occured while adding marker");
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mapController = map;

		// The offline overlay is attached before the marker is placed on the map.
		MapOverlayManager.attach(mapController, getContext());
								
		mapController.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
      
        	@Override 
            public View getInfoWindow(Marker marker) { 

	        	// getInfoWindow returns a whole custom view holding the marker's title and
	        	// snippet, so getInfoContents is never asked for one.
	        	View info = getActivity().getLayoutInflater().inflate(R.layout.map_marker_my_trees, null);
	        	TextView tvTitle = (TextView)info.findViewById(R.id.map_marker_title);
            	TextView tvSnippet = (TextView)info.findViewById(R.id.map_marker_snippet);
            
            	String title = marker.getTitle();
            	String snippet = marker.getSnippet();
            	
	            tvTitle.setText(title);
	            tvSnippet.setText(snippet);
            
        return info;
        } 

        @Override 
        public View getInfoContents(Marker marker) { 
        	return null; 
        } 

       }
       ); 
		// The sighting may still be null here, in which case no marker is added.
		LatLng latLng = tree != null ? tree.getLatLng() : null;
		
		if (latLng != null)
		{
			addMarker(latLng, mapController);
		}

	}

	public void setTreeId(int treeId) {
		this.treeId = treeId;
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept in the field, so a returning fragment reuses it.
		if (rootView == null)
		{
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.fragment_mytree_display_info, container,false);
		}
				
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
		mapFragment.getMapAsync(this);
		
		try {
			// Load the sighting only when none is held; later calls keep the one already loaded.
			if (treeId != -1 && tree == null)
			{
				SightingService service = new SightingService();
				tree = service.getSighting(treeId);
			}
			
			if (tree.getLatLng() == null)
			{
				// A sighting without coordinates still opens the map, with a long toast saying the
				// spot is unknown.
				Toast.makeText(getActivity(), "The location where the tree was spotted cannot be identified.", Toast.LENGTH_LONG).show();
			}
			
			mapFragment.getMapAsync(this);
			
		} catch (Exception e) {
			// Load errors are logged and the root view is still returned.
			ErrorHandler.logExceptionWithMessage(getActivity(), e, "Error loading location data");
		}

		return rootView;
	}
	
	@Override
	protected String getTitleText() {
		// The title is the primary text of the tree currently selected in the navigator, not of
		// the sighting.
		return BaseApp.getContainer().treeNavigator.currentTree.getPrimaryText();
	}

}
