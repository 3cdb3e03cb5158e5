/*
 * Lays a tile overlay over a Google map and switches between it and Google's own tiles. attach()
 * calls initialize() on the shared instance. initialize() builds the overlay, positions and limits
 * the camera, shows the offline tiles and plugs in a location source fed by the main activity.
 * Each camera change arms the map-loaded callback and restarts a delayed retry task. From then on,
 * onMapLoaded() and the retry task work through the shared mapLoaded flag and tileOverlay.
 * initialize() must run before any camera or load callback, since both use map and tileOverlay.
 */
package za.co.dravidex.thetreeapp.offlinemaps;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.containers.AppConfig;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;
import za.co.dravidex.thetreeapp.utils.ThreadTask;

/**
 * One shared instance wraps a single map. onMapLoaded() hides the offline overlay and switches to the normal
 * map type. Every camera change schedules a task that shows the offline map again 3 seconds later,
 * unless onMapLoaded() runs first or a newer camera change replaces the task.
 */
public class MapOverlayManager implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener
{
	// instance fields

	public static MapOverlayManager INSTANCE = new MapOverlayManager();

	/**
	 * The wrapped map, replaced only when initialize() receives a different map instance.
	 */
	private GoogleMap map;
	private TileOverlay tileOverlay;
	/**
	 * True from a camera change until the next onMapLoaded(); the retry task re-shows the offline
	 * tiles only while it is still true.
	 */
	private boolean mapLoaded = true;
	/**
	 * Only the newest task can act, because each camera change cancels this one and stores a fresh
	 * one.
	 */
	private OverlayRetryTask retryTask = new OverlayRetryTask();

	// static fields
	private static final String LOG_TAG = "MapUtils";
	static final int TILE_SIZE = 256;
	/**
	 * A z-index of -1 draws the offline tiles below overlays left at the default index of 0.
	 */
	static final int NO_Z_INDEX = -1;

	// instance methods

	private void addOfflineOverlay()
	{
		OfflineTileProvider tileProvider = new OfflineTileProvider();

		TileOverlayOptions options = new TileOverlayOptions();
		options.tileProvider(tileProvider);
		options.visible(true);
		options.zIndex(NO_Z_INDEX);
		options.fadeIn(true);
		// Kept so the show and hide methods can later toggle this same overlay.
		this.tileOverlay = map.addTileOverlay(options);
	}

	public static void attach(GoogleMap mapToWrap, Context context)
	{
		INSTANCE.initialize(mapToWrap, context);
	}

	private void showOfflineMap()
	{
		Log.d(LOG_TAG, "showing offline map");
		try
		{
			tileOverlay.setVisible(true);
			// MAP_TYPE_NONE stops Google's base tiles from drawing, so only the offline overlay is
			// visible.
			map.setMapType(GoogleMap.MAP_TYPE_NONE);
		}
		catch (Exception e)
		{
			ErrorHandler.handleError(e, "error showing offline map");
		}
	}

	private void resetRetryTask()
	{
		// cancel any old retry tasks, then start a new one
		retryTask.cancel();
		retryTask = new OverlayRetryTask();
		retryTask.scheduleRetry();
	}

	@Override
	public void onMapLoaded()
	{
		try
		{
			// Clearing the flag makes any retry task that is already sleeping skip re-showing the
			// offline map.
			mapLoaded = false;
			Log.d(LOG_TAG, "on google map done loading");
			tileOverlay.setVisible(false);
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		catch (Exception e)
		{
			ErrorHandler.handleError(e, "error hiding offline map");
		}
	}

	public void initialize(GoogleMap mapToWrap, Context context)
	{
		// Re-attaching the same map does nothing. A different map makes the old one clear() its
		// markers and overlays before this instance switches over.
		if (this.map != null)
		{
			if (this.map == mapToWrap)
				return;
			else
				this.map.clear();
		}

		try
		{
			// Assigned first because addOfflineOverlay() adds the overlay to this map.
			this.map = mapToWrap;
			this.addOfflineOverlay();

			map.setOnCameraChangeListener(this);
			map.setIndoorEnabled(false);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(AppConfig.getMapCenter(context),
					AppConfig.getMapZoom(context)));
			// Keeps the camera target inside the app's default bounds and stops the user zooming
			// out past level 4.5.
			map.setLatLngBoundsForCameraTarget(AppConfig.DEFAULT_BOUNDS);
			map.setMinZoomPreference(4.5F);

			// The offline tiles start visible and stay so until Google reports its map as loaded.
			this.showOfflineMap();

			map.getUiSettings().setRotateGesturesEnabled(false);
			map.getUiSettings().setTiltGesturesEnabled(false);

			AppContainer container = BaseApp.getContainer();
			Log.d(LOG_TAG, "do we have current location? " + container.currentLocation.hasLatLng());

			// setMyLocationEnabled throws SecurityException when location permission is missing;
			// catching it here lets the rest of the UI setup still run.
			try
			{
				map.setLocationSource(new LocationSourceWrapper(container.activity));
				map.setMyLocationEnabled(true);
				Log.d(LOG_TAG, "location indicator should now be enabled");
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}

			// Only the button is hidden; the location dot driven by the source above still shows.
			map.getUiSettings().setMyLocationButtonEnabled(false);
		}
		catch (Exception e)
		{
			ErrorHandler.handleError(e, "error creating map helper");
		}
	}

	@Override
	public void onCameraChange(CameraPosition position)
	{
		Log.d(LOG_TAG, "camera changed");
		mapLoaded = true;
		// Registered again on every move so that the next finished Google load hides the offline
		// tiles.
		map.setOnMapLoadedCallback(this);
		resetRetryTask();
	}

	// inner classes

	// =========================

	private class OverlayRetryTask implements ThreadTask
	{
		// instance fields
		boolean cancelled;

		@Override
		public void onFinished()
		{
			// Runs only if no onMapLoaded() call came after the camera change that scheduled this task.
			if (mapLoaded && !cancelled)
				showOfflineMap();
		}

		public void cancel()
		{
			this.cancelled = true;
		}

		@Override
		public void doWork()
		{
			try
			{
				// This 3 second pause is how long Google's tiles get to load before the offline
				// map can return.
				Thread.sleep(3000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		public void scheduleRetry()
		{
			ThreadTask.ThreadTaskRunner.start2(this, true);
		}
	}

	// =========================

	static class LocationSourceWrapper implements LocationSource, MainActivity.LocationUpdateListener
	{
		// instance fields
		private Location lastLocation;
		/**
		 * Non-null only between activate() and deactivate(), so updates arriving outside that
		 * window are only cached.
		 */
		private LocationSource.OnLocationChangedListener listener;
		private MainActivity activity;

		// static fields
		private static String LOG_TAG = "LocationSourceWrapper";

		// instance methods

		public LocationSourceWrapper(MainActivity activity)
		{
			this.activity = activity;
			// Seeded from the activity so activate() can place the location dot at once instead of
			// waiting for a new fix.
			this.lastLocation = activity.getLastLocation();
		}

		@Override
		public void deactivate()
		{
			listener = null;
			// Registering null under this class's tag detaches it from the activity's location
			// updates.
			activity.registerLocationListener(LOG_TAG, null);
		}

		@Override
		public void activate(LocationSource.OnLocationChangedListener listener)
		{
			this.listener = listener;
			activity.registerLocationListener(LOG_TAG, this);
			if (lastLocation != null)
				listener.onLocationChanged(lastLocation);
		}

		@Override
		public void onLocationChanged(Location location)
		{
			// A null fix is ignored, so the last known location is kept.
			if (location == null)
				return;
			this.lastLocation = location;
			if (listener != null)
				listener.onLocationChanged(location);
		}
	}
}
