/*
 * Lets the user pick the location for a new My Trees sighting by tapping a map, then save it with
 * a description. A caller passes a sighting with setTree, whose location becomes the starting
 * selection; each map tap replaces the single marker, moves the camera and writes the point into
 * selectedLatLng and the sighting model. showSaveDialog builds a new Sighting for the current tree
 * from selectedLatLng and the typed text, inserts it, broadcasts "refreshmytrees" so the list
 * reloads, and opens MyTreeLocationFragment on the new ID. The continue button only goes back.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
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
import za.co.dravidex.thetreeapp.dialogs.EditTextDialog;
import za.co.dravidex.thetreeapp.offlinemaps.MapOverlayManager;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.listeners.ActionCallback;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class SelectMyTreeLocationFragment extends FragmentBase implements
		OnMapReadyCallback, ActionCallback {

	private static final String LOG_TAG = "SelectMyTreesLocFrg";
	private SupportMapFragment mapFragment;
	/**
	 * treeModel must be set through setTree before the map is ready, since moveCameraTo writes
	 * into it and the info window reads it.
	 */
	private Sighting treeModel;
	private GoogleMap map;
	private String locationName;
	private View rootView;
	private Marker marker;
	private MarkerOptions markerOptions;
	TextView continueButton;
	
	public static final String FRAGMENT_TAG = "MyTreesSelectLocationFragment";

	/**
	 * The point the user picked, updated by moveCameraTo; showSaveDialog stores it on the new
	 * sighting.
	 */
	private LatLng selectedLatLng;
	
	private void showSaveDialog() {
		EditTextDialog.EditTextBuilder builder = new EditTextDialog.EditTextBuilder(getActivity());
		builder.setTitle(R.string.title_add_to_my_trees);
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					EditTextDialog editDialog = (EditTextDialog) dialog;
					Sighting sighting = new Sighting();
					// The new sighting is keyed by the navigator's current tree GUID and stamped
					// with the current time.
					sighting.setTreeCode(BaseApp.getContainer().treeNavigator.currentTree.getTreeGuid());
					sighting.setDateToNow();
					sighting.setLatLng(selectedLatLng, true);
					// The description is set only when the dialog returns text; otherwise the new
					// Sighting keeps whatever it was built with.
					if (editDialog.getText() != null) {
						sighting.setDescription(editDialog.getText().toString());
					}
					// insertSighting returns the new sighting's ID, which the display fragment
					// uses to load it back.
					int sightingId = SightingService.insertSighting(sighting);
					
					// tell the My Trees list to reload
					Intent intent = new Intent("refreshmytrees");
					// MyTreesFragment listens for this action and reloads its list.
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					
					MyTreeLocationFragment fragment = new MyTreeLocationFragment();
					fragment.setTreeId(sightingId);
					((MainActivity) getActivity()).showFragment(fragment, "MyTreeDisplayInfoFragment");
					Toast.makeText(getActivity(), "Tree and details successfully added to My Trees", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					// Any failure while saving shows an error toast; the dialog is dismissed
					// either way.
					e.printStackTrace();
					Toast.makeText(getActivity(), "Tree could not be added to My Trees", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void moveCameraTo(double latitude, double longitude) {
		// Does nothing until the map is ready, so the selection is not changed before then either.
		if (map == null)
			return;
		
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(
				new LatLng(latitude, longitude));
		
		map.moveCamera(cameraUpdate);

		// Moving the camera also records the point as the selection and copies it into treeModel.
		selectedLatLng = new LatLng(latitude, longitude);
		treeModel.setLatLng(selectedLatLng, true);

	}

	public void setTree(Sighting tree) {
		this.treeModel = tree;
		
		// The sighting's own location, which may be null, seeds the selection that onMapReady
		// centres on.
		selectedLatLng = tree.getLatLng();
	}

	public void setLocationName(String name) {
		this.locationName = name;
	}

	public void placeMarker(LatLng markerPoint, GoogleMap map) {
		// add marker to map
		
		if (marker != null)
			marker.remove();
		
		// Any earlier marker was removed just above, so only one selection pin shows at a time.
		BitmapDescriptor locationIcon = 
				BitmapDescriptorFactory.fromResource(R.drawable.location_pin);
		
		markerOptions = 
				new MarkerOptions()
		.position(markerPoint)
		.title("Selected Location")
		.icon(locationIcon);

		marker = map.addMarker(markerOptions);

		marker.showInfoWindow();
		
		// The marker goes through moveCameraTo, which both centres the map and updates the
		// selection.
		moveCameraTo(markerPoint.latitude, markerPoint.longitude);
		

	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		
		MapOverlayManager.attach(map, getContext());
		
		// Each tap on the map becomes the new selected location.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				placeMarker(latLng, SelectMyTreeLocationFragment.this.map);
			}
		});

		// getInfoWindow returns null, so the default window frame is kept and only its contents
		// come from treeModel via TreeDistributionFragment.createInfoView.
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoContents(final Marker marker) {
				return TreeDistributionFragment.createInfoView(treeModel, "Selected location\n");
			}

			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}
		});

		// center the map around the selected marker
		
		if (selectedLatLng != null)
			placeMarker(selectedLatLng, map);
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and reused when the fragment returns.
		if (rootView == null)
		{
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.fragment_mytree_select_location, container,false);
		}
		
		continueButton = (TextView) rootView.findViewById(R.id.continue_button);
		
		setHasOptionsMenu(true);
		
		// Continue only pops the fragment; the choice stays in treeModel and selectedLatLng.
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getMainActivity().onBackPressed();
			}
		});
		
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
		mapFragment.getMapAsync(this);
		return rootView;

	}

	@Override
	protected String getTitleText() {
		return getString(R.string.title_select_location);
	}

	@Override
	public void onAction() {
	}

}
