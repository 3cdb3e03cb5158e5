/*
 * Lists the user's own trees, optionally narrowed to those sighted on the trip whose name is held
 * in the shared container's selectedTrip. The search bar's back action opens TripFilterFragment,
 * which sets that name, and the back label shows the current filter. A settings button opens
 * SightingSyncFragment. indexById() does the filtering: it maps the trip name to trip ids, then
 * trip ids to tree ids through sightings, and then prunes the caller's result list to those trees.
 */
package za.co.dravidex.thetreeapp.treelists;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.models.Trip;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.db.services.TripService;
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingSyncFragment;
import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;
import za.co.dravidex.thetreeapp.ui.view.SearchView;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

public class MyTreesFragment extends TreeFragmentBase implements SearchView.BackCallback
{
	// static fields
	public static final String LOG_TAG = "MyTreesFragment";

	@Override
	public boolean isResettable()
	{
		return false;
	}

	@Override
	public void onBackClick(boolean longClick, View source)
	{
		TripFilterFragment tripChooser = new TripFilterFragment();
		// Both short and long clicks open the trip chooser.
		getMainActivity().showFragment(tripChooser, TripFilterFragment.LOG_TAG);
	}

	@Override
	public String getBackLabel()
	{
		// Read on each call, so the label follows whatever the trip chooser last stored.
		String trip = BaseApp.getContainer().selectedTrip;
		if (trip == null)
			return "Filter List";
		else
			return "Filtered By: " + trip;
	}

	@Override
	protected HashMap<String, FullTreeInformation> indexByGuid(ArrayList<FullTreeInformation> resultTrees)
	{
		return new TreeService().loadMyTrees(resultTrees);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// inflate the fragment
		View root = inflater.inflate(R.layout.fragment_treeslist, container, false);

		this.loadingLayout = (LinearLayout) root.findViewById(R.id.llHeaderProgress);
		this.listView = (StickyListHeadersListView) root.findViewById(R.id.sticky_headers_list);

		// show the settings button of the list view
		View viewSwitcher = root.findViewById(R.id.list_mytree_settings);
		viewSwitcher.setVisibility(View.VISIBLE);
		BaseApp.getContainer().treeNavigator.listMode = 1;
		viewSwitcher.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyTreesFragment.this.getMainActivity().showFragment(
						new SightingSyncFragment(), "SightSync");
			}
		});

		try
		{
			// The loading indicator and kept order are set before onAction() starts loading the
			// list.
			this.setLoading(true);
			this.setKeepOrder(true);

			bindUpgradeNotice(root);

			this.onAction();
		}
		catch (Exception e)
		{
			ErrorHandler.logExceptionWithMessage(this.getContext(), e,
					"Error loading mytrees tree data");
		}

		return root;
	}

	@Override
	protected HashMap<Integer, FullTreeInformation> indexById(ArrayList<FullTreeInformation> result)
	{
		String selectedTrip = BaseApp.getContainer().selectedTrip;
		// Loads the trees joined on TreeId whose M rows are not flagged deleted; this map is
		// returned as-is when no trip is chosen.
		HashMap<Integer, FullTreeInformation> treesMap = new TreeService().loadTreesById(result,
				"  where M.TreeId = T.TreeId  and M.deleted=0 ");

		if (selectedTrip == null)
			return treesMap;
		else
		{
			// Trips are matched by name, so every trip that shares the selected name adds its id.
			TreeMap<Integer, Trip> allTrips = TripService.loadTrips(false);
			HashSet<Integer> tripIds = new HashSet<>();
			HashSet<Integer> treeIds = new HashSet<>();
			for (Trip trip : allTrips.values())
			{
				String name = trip.name;
				if (name != null && name.equals(selectedTrip))
					tripIds.add(trip.id);
			}

			// Sightings without a trip id never match.
			for (Sighting sighting : SightingService.getSightings("id"))
			{
				Integer tripId = sighting.getTripId();
				if (tripId != null && tripIds.contains(tripId))
					treeIds.add(sighting.getTreeId());
			}

			HashMap<Integer, FullTreeInformation> resultMap = new HashMap<>();
			ArrayList<FullTreeInformation> filtered = new ArrayList<>();
			for (FullTreeInformation tree : result)
			{
				// Trees with no sighting on a matching trip are dropped.
				Integer treeId = tree.getTreeId();
				if (treeIds.contains(treeId))
				{
					resultMap.put(treeId, tree);
					filtered.add(tree);
				}
			}

			// The caller's list is rewritten in place so it holds the same trees as the returned
			// map, in their original order. For example, result [A(1), B(2), C(3)] with trip
			// sightings for trees 1 and 3 becomes [A, C], and the map becomes {1: A, 3: C}.
			result.clear();
			result.addAll(filtered);

			return resultMap;
		}
	}

	@Override
	protected SearchView.BackCallback getSearchCallbacks()
	{
		// This fragment itself supplies the search view's back action and label.
		return MyTreesFragment.this;
	}

	@Override
	protected boolean alwaysRecount()
	{
		return true;
	}

	@Override
	protected boolean isLenient()
	{
		return true;
	}
}
