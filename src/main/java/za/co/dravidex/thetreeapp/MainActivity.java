/*
 * The main activity hosts each screen as a fragment in one container and owns the shared chrome
 * around it: title and subheading, the search, settings, home, switch, cancel and licensing
 * buttons, a warning banner and an upgrade overlay. Fragments call back into it to set titles,
 * toggle buttons and open other screens through showFragment, which re-checks the license before
 * each transition. It also runs a Google Play services location client that connects in onStart,
 * streams fixes while resumed, and passes each fix to the shared AppContainer and to listeners
 * registered by tag. A two-minute timer turns a silent location feed into a null fix, which
 * switches the app to the last known position.
 */
package za.co.dravidex.thetreeapp;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.vending.licensing.g_2;

import java.util.HashMap;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.enums.LocationType;
import za.co.dravidex.thetreeapp.trees.AllTreesFragment;
import za.co.dravidex.thetreeapp.licensing.LicensingInfoFragment;
import za.co.dravidex.thetreeapp.licensing.ProductListFragment;
import za.co.dravidex.thetreeapp.location.GamesParksTreesFragment;
import za.co.dravidex.thetreeapp.location.LocationTreeListFragment;
import za.co.dravidex.thetreeapp.treelists.MyTreesFragment;
import za.co.dravidex.thetreeapp.settings.SettingsDropdownFragment;
import za.co.dravidex.thetreeapp.ui.home.FreemiumFragment;
import za.co.dravidex.thetreeapp.ui.home.HomeFragment;
import za.co.dravidex.thetreeapp.ui.home.UpgradeEnterTokenFragment;
import za.co.dravidex.thetreeapp.ui.smartsearch.FreeFlowSearchFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.TreeInformationFragment;
import za.co.dravidex.thetreeapp.ui.utils.ActivatableFragment;
import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;
import za.co.dravidex.thetreeapp.ui.view.SearchView;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.TreeData;
import za.co.dravidex.thetreeapp.utils.ResettableTimer;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	private static final String TAG = "MainActivity";

	public static final int REQUEST_SIGHTING_EDIT = 1002;
	public static final int REQUEST_SIGHTING_ADD = 1003;
	private static final int REQUEST_RESOLVE_ERROR = 1001;

	protected GoogleApiClient googleApiClient;

	private LocationRequest locationRequest;
	private boolean locationUpdatesActive;
	private LocationListener locationCallback;

	private AppContainer treeContainer;
	private BaseApp app;
	TextView titleView;
	private TextView subheadingView;
	private FragmentManager fragmentManager;
	private TreeInformationFragment treeInformationFragment;
	private SightingFragment sightingsFragment;
	View titleBox;
	public View searchButton;
	public View searchAltButton;
	public View settingsButton;
    public View licensingInfoButton;
	public View cancelButton;
	public View homeButton;
	public View switchButton;
	private View warningView;
	private TextView warningText;
	public SearchView searchView;
	private TextView searchAltText;
	private TreeData.ResourceFile searchListener;
	private BackButtonHandler backButtonHandler;
	public ActivatableFragment currentFragment;
	private FreeFlowSearchFragment smartSearchFragment;
	private TreeFragmentBase currentTreeFragment;
	private WarningListener warningListener;
	private View offerUpgradeView;
	private Location lastLocation;

	/**
	 * The timer runs 120000 ms, two minutes, and when it finishes it reports a null location,
	 * which onLocationChanged treats as a lost fix. Each non-null fix requests a reset, and the
	 * timer is active only between startLocationUpdates and stopLocationUpdates.
	 */
	private ResettableTimer locationTimeout = new ResettableTimer(120000, new ResettableTimer.Listener() {
		@Override
		public void onTimerFinished(ResettableTimer timer) {
			onLocationChanged(null);
		}
	});

	/**
	 * Keyed by tag, so a caller replaces its own listener by registering again under the same tag
	 * and removes it by registering null. HashMap gives no fixed order of notification.
	 */
	private HashMap<String, LocationUpdateListener> locationListeners = new HashMap<>();

	/**
	 * Registers a callback with BaseApp's license check. Callback b only logs, while e and d end
	 * the process with exit codes 1 and 2, so a failed check or an application error closes the
	 * app instead of showing a screen.
	 */
	private void initLicensing() {
		BaseApp.checkLicense(new g_2() {
			@Override
			public void b(int reason) {
				Log.i(TAG, "license verified, all good... " + " " + reason);
			}

			@Override
			public void e(int reason, String errorMessage) {
				Log.e(TAG, "license check failed! (should have failed in 'init'..." + errorMessage + reason);
				System.exit(1);
			}

			@Override
			public void d(int reason) {
				Log.e(TAG, "license application error! " + reason);
				System.exit(2);
			}
		});
	}

	/**
	 * If BaseApp has lost its container, the app's launch intent is restarted with CLEAR_TOP, or
	 * the activity finishes when there is no launch intent. The method then reads the container
	 * and points its activity field at this instance. It is called from both onCreate and
	 * onResume, so a recreated or resumed activity registers itself again.
	 */
	private void initBaseApp() {

		app = BaseApp.getInstance();
		if (!BaseApp.hasContainer()) {
			Log.e(TAG, "statics became zeroed, app exit...");
			PackageManager pm = getBaseContext().getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(getBaseContext().getPackageName());
			if (intent == null) {
				finish();
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		treeContainer = BaseApp.getContainer();
		treeContainer.activity = this;
	}

	/**
	 * A screen sets this to intercept back. Returning true stops onBackPressed before the session
	 * rule or the default pop runs.
	 */
	public interface BackButtonHandler {
		boolean consumeBack();
	}

	/**
	 * Set while a Play services resolution is in progress or after an unresolvable failure. While
	 * it is true, onStart does not connect and further failures are ignored. Only the
	 * REQUEST_RESOLVE_ERROR branch of onActivityResult clears it.
	 */
	private boolean resolvingError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "STATEDEBUG oncreate ");
		
		// Passing null instead of savedInstanceState means no saved fragments are restored.
		// currentFragment therefore starts null, and onStart builds the screen afresh with the
		// home fragment.
		super.onCreate(null);

		initBaseApp();
		initLicensing();

		setContentView(R.layout.activity_main);

		fragmentManager = getSupportFragmentManager();

		titleView = (TextView) findViewById(R.id.main_title);
		subheadingView = (TextView) findViewById(R.id.main_subheading);
		titleBox = findViewById(R.id.main_title_box);
		searchAltText = (TextView) findViewById(R.id.search_alt_text);
		searchView = (SearchView) findViewById(R.id.main_search_view);
		View titleButtonOverlay = findViewById(R.id.gestureOverlay);
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.fragment_container);
		searchView.attachOverlay(titleButtonOverlay, viewGroup);
		offerUpgradeView = findViewById(R.id.offer_upgrade);

		offerUpgradeView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Consumes clicks so they do not reach the views underneath.
			}
		});

		// "No" on the upgrade offer runs the default back behaviour directly, which skips this
		// class's back handler and session checks.
		findViewById(R.id.offer_upgrade_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.super.onBackPressed();
			}
		});

		findViewById(R.id.offer_upgrade_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        showFragment(new FreemiumFragment(true), "FreemiumFragment");
            }
		});


		cancelButton = findViewById(R.id.button_cancel_main);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		settingsButton = findViewById(R.id.button_settings_main);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFragment(new SettingsDropdownFragment(true), "SettingsFragment");
			}
		});

		searchButton = findViewById(R.id.button_search_main);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFragment(new FreeFlowSearchFragment(), "FreeFlowFragment");
			}
		});
		searchAltButton = findViewById(R.id.button_search_alt);

		homeButton = findViewById(R.id.button_home_main);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showHomeFragment();
			}
		});

		switchButton = findViewById(R.id.button_switch_main);
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchTreeList();
			}
		});

		licensingInfoButton = findViewById(R.id.button_licensing_info);
		licensingInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLicensingInfo();
			}
		});


		warningView = findViewById(R.id.main_warning);
		warningText = (TextView) findViewById(R.id.warning_text);
		// The banner is hidden before the listener is notified. The listener is not cleared here;
		// the next showWarning call replaces it.
		findViewById(R.id.warning_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				warningView.setVisibility(View.GONE);
				if (warningListener != null)
					warningListener.onWarningAction();
			}
		});

		// The client is only built here. It connects in onStart, and location updates begin from
		// onConnected or onResume.
		buildGoogleApiClient();

        // MARK: If not licenced - pop up licensing page.
        if (BaseApp.getContainer().session != null) {
            // An empty-token session opens the product list during onCreate. Because showFragment
            // sets currentFragment, onStart then skips the home screen and the product list stays
            // the first screen.
            if (BaseApp.getContainer().session.getToken() == "") {
                showFragment(new ProductListFragment(true), "FragmentLicensingProductList");
            }
        }
	}

	/**
	 * Receives each new fix, or null when the fix is lost or the timeout expires.
	 */
	public interface LocationUpdateListener {
		void onLocationChanged(Location location);
	}

	public interface WarningListener {
		void onWarningAction();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "STATEDEBUG ondestroy ");
		// Stops the license check that initLicensing started in onCreate.
		BaseApp.stopLicenseCheck();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "STATEDEBUG onpuase ");
		
		// Updates stop before super.onPause, so the fused provider no longer calls into a paused
		// activity. onResume restarts them if the client is still connected.
		stopLocationUpdates();
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "STATEDEBUG onresume ");
		super.onResume();
        initBaseApp();

		// If the client is not connected yet, onConnected starts the updates instead.
		// locationUpdatesActive keeps the two paths from subscribing twice.
		if (googleApiClient.isConnected() && !locationUpdatesActive) {
			startLocationUpdates();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "STATEDEBUG onstart ");        
        if (!resolvingError)
			googleApiClient.connect();
		// On the first start no fragment exists yet, so home becomes the root screen.
		if (currentFragment == null)
			showHomeFragment();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "STATEDEBUG onstop ");
		googleApiClient.disconnect();
		super.onStop();
	}

	/**
	 * Before any transition the license is checked again. With no session, an unlicensed app
	 * exits. With a session, it exits only when the token is not the empty string and the app is
	 * unlicensed. The outgoing fragment is then deactivated and the new one replaces flContent. A
	 * null description adds no back stack entry, which showHomeFragment relies on. Otherwise the
	 * description becomes the entry's name. The fragment must implement ActivatableFragment, or
	 * the final cast throws ClassCastException.
	 */
	public void showFragment(Fragment fragment, String description) {
	    
        //check if we are license valid when transitioning to another fragment
        //if it still has a token!
        if (BaseApp.getContainer().session == null) {
            if (!BaseApp.isLicensed())
                System.exit(1);
        } else {
            if (BaseApp.getContainer().session.getToken() != "") {
                if (!BaseApp.isLicensed())
                    System.exit(1);
            }
        }

		if (currentFragment != null)
			currentFragment.setActivated(this, false);
		if (description == null) {
			FragmentTransaction ft2 = fragmentManager.beginTransaction();
			ft2.replace(R.id.flContent, fragment);
			ft2.setCustomAnimations(R.anim.selector_button_animator, R.anim.selector_button_animator, R.anim.selector_button_animator, R.anim.selector_button_animator);
			ft2.commit();
		} else {
			FragmentTransaction ft2 = fragmentManager.beginTransaction();
			ft2.replace(R.id.flContent, fragment);
			ft2.addToBackStack(description);
			ft2.setCustomAnimations(R.anim.selector_button_animator, R.anim.selector_button_animator, R.anim.selector_button_animator, R.anim.selector_button_animator);
			ft2.commit();
		}
		currentFragment = (ActivatableFragment) fragment;
	}

	public void initViewsOnly() {
	}

	/**
	 * The guided search calls this when its count animation has ended. The screen is already up
	 * to date by then, so the activity has nothing more to do.
	 */
	public void onSetupDone() {
	}

	public void setSightingsFragment(SightingFragment sightingsFragment) {
		this.sightingsFragment = sightingsFragment;
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title goes through Html.fromHtml, so markup in the string is rendered rather than
		// shown literally.
		setTitleHtml(title.toString(), false);
	}

	public void setSubheading(CharSequence subheading) {
		// A null subheading hides the view but keeps its old text.
		subheadingView.setVisibility(subheading == null ? View.GONE : View.VISIBLE);
		if (subheading != null)
			subheadingView.setText(subheading);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	public void setTitleFromResource(int id, boolean italic) {
		setTitleHtml(getString(id), italic);
	}

	public void setTitleSpanned(Spanned spanned) {
		titleView.setText(spanned);
	}

	public void setTitleHtml(String title, boolean italic) {
		// In italic mode the title is wrapped in <i> tags before parsing. For example, "Acacia"
		// becomes "<i>Acacia</i>" and displays in italics.
		setTitleSpanned(Html.fromHtml(italic ? "<i>" + title + "</i>" : title));
	}

	/**
	 * -1 means the count is still being calculated. Any other value selects the plural form by
	 * count, for example one form for 1 and another for 5, and is also passed as the format
	 * argument.
	 */
	public void setTreeCountTitle(int selectedCount) {
		if (selectedCount == -1)
			setTitle(R.string.calculating);
		else {
			Resources res = getResources();
			String text = res.getQuantityString(R.plurals.title_trees_with_count, selectedCount, selectedCount);
			setTitle(text);
		}
	}

	/**
	 * Acts only after a tree information screen has been created through this activity; otherwise
	 * the call does nothing.
	 */
	public void setTreeInfoIndex(int index) {
		if (treeInformationFragment != null)
			treeInformationFragment.showMatchScore(index);
	}

	/**
	 * Loads the full record by guid. A null guid or an unknown tree does nothing. The navigator is
	 * filled before the new fragment is shown.
	 */
	public void showTreeInformation(String guid, int index) {
		if (guid != null) {
			FullTreeInformation treeInfo = new TreeService().getTreeInformation(guid);
			if (treeInfo != null) {
				treeInformationFragment = new TreeInformationFragment();
				treeContainer.treeNavigator.set(treeInfo, index);
				showFragment(treeInformationFragment, "TreeInformationFragment");
			}
		}
	}

	/**
	 * A new information fragment is stored even when the sightings screen is shown instead, so
	 * setTreeInfoIndex targets that stored fragment in both cases.
	 */
	public void showTreeDetails(FullTreeInformation fullTreeInformation, int index, boolean openOnLastTab, boolean showSightingsScreen) {
		treeInformationFragment = new TreeInformationFragment();
		treeInformationFragment.setOpenOnLastTab(openOnLastTab);
		treeContainer.treeNavigator.set(fullTreeInformation, index);
		if (showSightingsScreen)
		    showFragment(new SightingFragment(), "SightingsFragment");
		else
		    showFragment(treeInformationFragment, "TreeInformationFragment");
	}


	/**
	 * Non-null text swaps the normal search button for the alternate button labelled with that
	 * text, and null swaps them back. Afterwards, a session whose token is the empty string hides
	 * both buttons.
	 */
	public void setSearchAltText(String text) {
		int visibility = (text == null ? View.GONE : View.VISIBLE);
		searchButton.setVisibility(text == null ? View.VISIBLE : View.GONE);
		searchAltButton.setVisibility(visibility);
		if (text != null) {
			searchAltText.setText(text);
		}

        if (BaseApp.getContainer().session != null) {
            if (BaseApp.getContainer().session.getToken() == "") {
                searchButton.setVisibility(View.GONE);
                searchAltButton.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * Reads currentFragment's class, so showFragment must already have set it. listMode 1 is the
	 * personal list shown by switchTreeList, and the button's drawable follows that mode.
	 */
	public void updateMenuButtons(boolean showMenu) {
		settingsButton.setVisibility(showMenu ? View.VISIBLE : View.GONE);
		switchButton.setVisibility(showMenu ? View.VISIBLE : View.GONE);

		// Set correct drawable image for switch button.
		if (BaseApp.getContainer().treeNavigator.listMode == 1)
			switchButton.setBackground(getResources().getDrawable(R.drawable.quick_switch_mylist));
		else
			switchButton.setBackground(getResources().getDrawable(R.drawable.quick_switch_list));

        // Show licensing button only on product listing screen.
		if (currentFragment.getClass() == ProductListFragment.class) { licensingInfoButton.setVisibility(View.VISIBLE); }
		else { licensingInfoButton.setVisibility(View.GONE); };
	}

	public void setBackButtonHandler(BackButtonHandler backButtonHandler) {
		this.backButtonHandler = backButtonHandler;
	}

	public void setTitleBoxVisible(boolean visible) {
		titleBox.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCurrentTreeFragment(TreeFragmentBase treeFragmentBase) {
		currentTreeFragment = treeFragmentBase;
	}

	public TreeFragmentBase getCurrentTreeFragment() {
		return currentTreeFragment;
	}

	public void setSmartSearchFragment(FreeFlowSearchFragment fragment) {
		smartSearchFragment = fragment;
	}

	public void setOfferUpgradeVisible(boolean b) {
		// The overlay appears only when requested and the container has an upgrade offer.
		// INVISIBLE, rather than GONE, keeps its layout space.
		b = b && BaseApp.getContainer().hasUpgradeOffer();
		offerUpgradeView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Cancel and home share a slot: exactly one of them is visible.
	 */
	public void setCancelButtonVisible(boolean b) {
		cancelButton.setVisibility(b ? View.VISIBLE : View.GONE);
		homeButton.setVisibility(b ? View.GONE : View.VISIBLE);
	}

	public void setSearchListener(TreeData.ResourceFile searchListener) {
		this.searchListener = searchListener;
	}

	public void searchTrees(String searchToken, SearchView.BackCallback backCallback, TreeFragmentBase treeFragmentBase) {
		searchView.show(searchToken, backCallback);
	}

	public void showSearchView() {
		findViewById(R.id.main_search_view).setVisibility(View.VISIBLE);
	}

	/**
	 * Empties the back stack, then toggles listMode. Leaving mode 1 picks a list by location type:
	 * current or selected location gives the location list, a selected park gives that park's
	 * list, and none gives all trees. Leaving mode 0 opens the personal list.
	 */
	public void switchTreeList() {
		// Clear all fragment backstacks.
    	while (fragmentManager.getBackStackEntryCount() > 0) {
			// The loop repeats until the count is zero, so the stack ends empty however many
			// entries one call removes.
			fragmentManager.popBackStackImmediate(0, 1);
		}
		
        if (BaseApp.getContainer().treeNavigator.listMode == 1) {
            switchButton.setBackground(getResources().getDrawable(R.drawable.quick_switch_list));
            BaseApp.getContainer().treeNavigator.listMode = 0;

            switch (BaseApp.getContainer().getLocationType()) {
                case CURRENT_LOCATION:
                case SELECTED_LOCATION:
                    showFragment(new LocationTreeListFragment(), "LocationTreeList");
                    break;
                case SELECTED_PARK:
                    GamesParksTreesFragment gptl = new GamesParksTreesFragment();
                    gptl.setParkId(BaseApp.getContainer().selectedPark.parkId);
                    showFragment(gptl, "GamesParksTreesFragment");
                    break;
                case NONE:
                    showFragment(new AllTreesFragment(), "AllTreesFragment");
                    break;
            }
        } else {
            switchButton.setBackground(getResources().getDrawable(R.drawable.quick_switch_mylist));
            BaseApp.getContainer().treeNavigator.listMode = 1;

            showFragment(new MyTreesFragment(), "MyTreesFragment");
        }

	}

	public void showLicensingInfo() {
        showFragment(new LicensingInfoFragment(true, false), "LicensingInfoHtmlFragment");
    }


	/**
	 * Checks run in order: the screen's handler first, then the session rule, then the default
	 * pop. With a session whose token is the empty string, back is blocked except on the
	 * enter-token and licensing info screens. That branch reads currentFragment, so a screen must
	 * already be shown.
	 */
	@Override
	public void onBackPressed() {
		if (backButtonHandler != null && backButtonHandler.consumeBack()) {
			Log.i(TAG, "backbuttonhandler consuming button");
			return;
		}
		// if session invalid back requests not allowed
		// note it may not yet be set - ignore null
		else if (BaseApp.getContainer().session != null &&
				 !(currentFragment.getClass() == UpgradeEnterTokenFragment.class |
				  currentFragment.getClass() == LicensingInfoFragment.class) &&
				 BaseApp.getContainer().session.getToken() == "") {
			return;
		}

		super.onBackPressed();


    }

	/**
	 * Turns the timer on and creates the callback and request once. The last known location, which
	 * may be null, is reported at once before subscribing. A SecurityException leaves
	 * locationUpdatesActive false, so onConnected or onResume will try again.
	 */
	protected void startLocationUpdates() {

		locationTimeout.setActive(true);
		if (locationCallback == null) {

			locationCallback = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					MainActivity.this.onLocationChanged(location);
				}
			};
		}

		if (locationRequest == null) {
			createLocationRequest();
		}
		try {
			FusedLocationProviderApi locationProvider = LocationServices.FusedLocationApi;
			Location lastLocation = locationProvider.getLastLocation(googleApiClient);
			onLocationChanged(lastLocation);
			locationProvider.requestLocationUpdates(googleApiClient, locationRequest, locationCallback);
			locationUpdatesActive = true;
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null while an earlier fix exists in current-location mode counts as a lost fix. For
	 * example, after a fix at (-25.7, 28.2) the timeout pins those coordinates as the selected
	 * location, switches the type to SELECTED_LOCATION and shows an urgent banner. lastLocation
	 * then becomes null, so a second null does not repeat the switch.
	 */
	private void onLocationChanged(Location location) {
		Log.d(TAG, "Location updated to " + location);
		if (location == null && lastLocation != null && treeContainer.getLocationType() == LocationType.CURRENT_LOCATION) {
			LatLng last = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
			treeContainer.setSelectedLocation(last, true);
			treeContainer.setLocationType(LocationType.SELECTED_LOCATION, true);
			showWarning("Location lost! Using last known.", true, null);
		}
		lastLocation = location;
		if (location != null) {
			treeContainer.setCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
			// Each real fix pushes the two-minute timeout back.
			locationTimeout.requestReset();
		} else {
			treeContainer.setCurrentLocation(null);
		}
		// Every registered listener receives the same value, including null.
		for (LocationUpdateListener l : locationListeners.values())
			l.onLocationChanged(location);
	}

	protected void stopLocationUpdates() {
		// Disabling the timer first stops it from reporting a lost fix while paused. Removal runs
		// only if a request was actually made.
		locationTimeout.setActive(false);
		if (locationUpdatesActive) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationCallback);
			locationUpdatesActive = false;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (!locationUpdatesActive)
			startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once after a suspension.
		googleApiClient.connect();
	}

	/**
	 * There are three cases. During an ongoing resolution, the failure is ignored. A resolvable
	 * failure starts the resolution activity, whose result returns as REQUEST_RESOLVE_ERROR, and
	 * the client reconnects if the intent cannot be sent. An unresolvable failure shows its error
	 * code and sets the flag, so onStart stops reconnecting.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
		if (resolvingError) {
			return;
		} else if (result.hasResolution()) {
			try {
				resolvingError = true;
				result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				googleApiClient.connect();
			}
		} else {
			Toast.makeText(this, "Error " + result.getErrorCode(), Toast.LENGTH_LONG).show();
			resolvingError = true;
		}
	}

	public void hideSearchView() {
		findViewById(R.id.main_search_view).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "resultvode = " + resultCode);
		switch (requestCode) {
		case REQUEST_RESOLVE_ERROR:
			resolvingError = false;
			if (resultCode == RESULT_OK) {
				// Make sure the app is not already connected or attempting to connect
				if (!googleApiClient.isConnecting() && !googleApiClient.isConnected())
					googleApiClient.connect();
			}
			break;
		// Photo results for adding or editing a sighting go to the fragment set through
		// setSightingsFragment, and only when the result is RESULT_OK.
		case REQUEST_SIGHTING_ADD:
		case REQUEST_SIGHTING_EDIT:
			if (resultCode == RESULT_OK && sightingsFragment != null) {
				sightingsFragment.handlePhotoResult(data);
			}
			break;
		}
	}

	protected synchronized void buildGoogleApiClient() {
		// Builds the client with only the location services API, with this activity receiving both
		// the connection and the failure callbacks.
		googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	protected void createLocationRequest() {
		locationRequest = new LocationRequest();
		// The normal interval is 60 * 1000 = 60000 ms, and the fastest is 100 * 60 = 6000 ms, six
		// seconds.
		locationRequest.setInterval(60 * 1000);
		locationRequest.setFastestInterval(100 * 60);
		locationRequest.setPriority(100);
	}

	/**
	 * A null listener removes the tag's entry instead of storing null.
	 */
	public void registerLocationListener(String tag, LocationUpdateListener l) {
		if (l == null)
			locationListeners.remove(tag);
		else
			locationListeners.put(tag, l);
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * An urgent warning uses opaque red-orange 0xFFFF2200; any other uses the c6_h1 colour. The
	 * new listener replaces any earlier one, so only the latest caller's action runs.
	 */
	public void showWarning(CharSequence message, boolean urgent, WarningListener listener) {
		warningListener = listener;
		warningText.setText(message);
		warningView.setBackgroundColor(urgent ? 0xFFFF2200 : getResources().getColor(R.color.c6_h1));
		warningView.setVisibility(View.VISIBLE);
	}

	public void hideWarning(WarningListener listener) {
		// Hides the banner only if the caller's listener is the current one, so one screen cannot
		// dismiss another screen's warning.
		if (warningListener == listener) {
			warningListener = null;
			warningView.setVisibility(View.GONE);
		}
	}

	/**
	 * The back stack is emptied and home is shown without an entry, so home becomes the root and
	 * back from it falls to the default behaviour.
	 */
	public void showHomeFragment() {
		while (fragmentManager.getBackStackEntryCount() > 0)
			fragmentManager.popBackStackImmediate(0, 1);
		showFragment(new HomeFragment(), null);
	}
}
