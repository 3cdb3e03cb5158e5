/*
 * Presents four buttons for choosing how trees are located: current location, a point picked on a
 * map, all trees, or a game reserve. When the view is created, the fragment registers as a
 * location listener, derives the highlighted button from the shared location type and wires the
 * click handlers. returnOnSelect decides whether choosing a mode pops back to the caller or opens
 * the tree list. It also sets the second argument of setLocationType. The map and reserve buttons
 * hand off to SelectLocationFragment and GameParksFragment and pass the flag along.
 */
package za.co.dravidex.thetreeapp.location;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Vector;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.enums.LocationType;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;

/**Shows basic interface which incorporates further fragments to
 * select a user's preferred location for trees (eg all trees, specific park or user-defined location).*/
public class LocationWireframeFragment extends FragmentBase implements MainActivity.LocationUpdateListener {
	public static final String TAG = "WFLocationFragment";

	
	private Button currentButton;
	private Button selectButton;
	private Button reservesButton;
	private AppContainer appState;
	/**
	 * updateSelectionState sets these highlight flags from the current location type, and
	 * updateButtons reads them to pick each button's background.
	 */
	private boolean allSelected = false;
	private boolean currentSelected = false;
	private boolean reservesSelected = false;
	private boolean selectedLocationSelected = false;
    /**
     * Records whether the last reported location was non-null. It is only updated while the
     * fragment is active.
     */
    private boolean hasLocation;
    /**
     * When true, the reserves button is set to GONE. onCreateView derives it from a boolean
     * resource and the reserves data and access state.
     */
    private boolean hideReserves = false;
	
	private Vector<View> buttonViews = new Vector<View>();
    private Button allButton;

    /**
     * True when this screen is opened only to choose a mode and return to the caller, rather than
     * to continue to a tree list.
     */
    private final boolean returnOnSelect;

    public LocationWireframeFragment(boolean returnOnSelect) {
        super();
        this.returnOnSelect = returnOnSelect;
    }

    private void clearState() {
	}
	
	/**
	 * Each button gets its text, an active or inactive background chosen by its highlight flag,
	 * and its own text colour. The reserves button tests its flag positively, unlike the other
	 * three, but the mapping is the same: a true flag gives the active background.
	 */
	private void updateButtons() {
		currentButton.setText(getResources().getString(R.string.location_current_button_text));
		if (!currentSelected) {
			currentButton.setBackgroundResource(R.drawable.location_inactive_button);
		}
		else {
			currentButton.setBackgroundResource(R.drawable.location_active_button);
		}
		currentButton.setTextColor(getResources().getColor(R.color.location_current_button_textcolor));
		
		selectButton.setText(getResources().getString(R.string.location_select_button_text));
		if (!selectedLocationSelected) {
			selectButton.setBackgroundResource(R.drawable.location_inactive_button);
		}
		else {
			selectButton.setBackgroundResource(R.drawable.location_active_button);
		}
		selectButton.setTextColor(getResources().getColor(R.color.location_select_button_textcolor));

		allButton.setText(getResources().getString(R.string.location_all_button_text));
		if (!allSelected) {
			allButton.setBackgroundResource(R.drawable.location_inactive_button);
		}
		else {
			allButton.setBackgroundResource(R.drawable.location_active_button);
		}
		allButton.setTextColor(getResources().getColor(R.color.location_all_button_textcolor));
		
		reservesButton.setText(getResources().getString(R.string.location_reserves_button_text));
		if (reservesSelected) {
			reservesButton.setBackgroundResource(R.drawable.location_active_button);
		}
		else {
			reservesButton.setBackgroundResource(R.drawable.location_inactive_button);
		}
		reservesButton.setTextColor(getResources().getColor(R.color.location_reserves_button_textcolor));

        // optionally hide reserves button
        reservesButton.setVisibility(hideReserves?View.GONE:View.VISIBLE);
	}

    /**
     * Maps NONE to the all button, CURRENT_LOCATION to the current button, SELECTED_PARK to the
     * reserves button and SELECTED_LOCATION to the select button. The switch only ever sets a flag
     * to true, so a flag that is already set stays set.
     */
    private void updateSelectionState() {
        switch(BaseApp.getContainer().getLocationType()) {
            case NONE: allSelected = true;
                break;
            case CURRENT_LOCATION: currentSelected = true;
                break;
            case SELECTED_PARK: reservesSelected = true;
                break;
            case SELECTED_LOCATION: selectedLocationSelected = true;
                break;
        }
    }

    @Override
    protected void onActivated() {
        Location l = this.getMainActivity().getLastLocation();
        this.onLocationChanged(l);
    }

    @Override
    protected boolean isSearchVisible() {
        // The search control is shown only in select-and-return mode.
        return returnOnSelect;
    }

    @Override
    protected boolean showsBackButton() {
        return true;
    }

    @Override
	protected String getTitleText() {
		return this.getString(R.string.title_location);
	}

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "location updated to " + location);
        // Updates that arrive while the fragment is inactive are dropped. onActivated compensates
        // by replaying the last location.
        if (!this.isActive()) {
            return;
        }

        // A null location counts as no location, for example before any fix has been obtained.
        boolean locationValid = (location!=null);
        if (hasLocation != locationValid) {
            hasLocation = locationValid;
        }
    }

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_location_wireframe, container, false);

        MainActivity activity = getMainActivity();

        // need to call location changed manually to force initial load
        this.onLocationChanged(activity.getLastLocation());

        // register to get notified about location changes
        activity.registerLocationListener(TAG, this);

		currentButton = (Button)view.findViewById(R.id.location_current);
		selectButton  = (Button)view.findViewById(R.id.location_select_map);
        allButton = (Button)view.findViewById(R.id.location_rsa);
		reservesButton = (Button)view.findViewById(R.id.location_reserve);

		appState = BaseApp.getContainer();

        // The resource decides the default, but reserves are shown whenever both reserves data and
        // reserves access exist. For example, a resource value of true with data present but no
        // access leaves the button hidden.
        hideReserves = this.getResources().getBoolean(R.bool.map_hide_reserves);
        if (hideReserves && appState.hasReservesData() && appState.hasReservesAccess()) {
            hideReserves = false;
        }
        // The selection flags must be derived before updateButtons draws the backgrounds.
        updateSelectionState();
		updateButtons();

        // current location button click handling
        View.OnClickListener currentLocationListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// In select-and-return mode the second argument is false, and the user goes
				// straight back. Otherwise it is true, and the tree list opens for the new mode.
				appState.setLocationType(LocationType.CURRENT_LOCATION, !returnOnSelect);

                // optionally navigate to next page if not in select mode
                if (returnOnSelect) {
                    getMainActivity().onBackPressed();
                }
                else {
                    getMainActivity().showFragment(new LocationTreeListFragment(),
                                                   LocationTreeListFragment.TAG);

                }
			}
		};

        // reserves location button click handling
        View.OnClickListener reservesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reserves button sets no location type here and leaves the choice of park to
                // GameParksFragment.
                getMainActivity().showFragment(
                        new GameParksFragment(returnOnSelect),
                        "GameParksFragment");
            }
		};

        // all location button click handling
        View.OnClickListener allListener = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				// The same return-or-open-list rule as the current location button applies, with
				// NONE meaning all trees.
				BaseApp.getContainer().setLocationType(LocationType.NONE, !returnOnSelect);
				if (returnOnSelect) {
                    getMainActivity().onBackPressed();
                }
                else {
                    getMainActivity().showFragment(new LocationTreeListFragment(),
                                                    LocationTreeListFragment.TAG);
                }
			}
		};

        View.OnClickListener selectLocationListener = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				// The map screen receives returnOnSelect as its tree-select mode, which controls
				// its search visibility and how the selected location is stored.
				getMainActivity().showFragment(
						new SelectLocationFragment(returnOnSelect),
						SelectLocationFragment.SELECT_LOCATION_TAG);
			}
		};

        this.hideReserves = this.getResources().getBoolean(R.bool.map_hide_reserves);
        if (this.hideReserves && appState.hasReservesData() && appState.hasReservesAccess()) {
            this.hideReserves = false;
        }
        currentButton.setOnClickListener(currentLocationListener);
        reservesButton.setOnClickListener(reservesListener);
		allButton.setOnClickListener(allListener);
		selectButton.setOnClickListener(selectLocationListener);

		return view;
	}

}
