/*
 * Loads the tree list in the background whenever the fragment is activated, orders it by the
 * current structure tree, can group it into fuzzy-score buckets, and shows it in a sticky-header
 * list with search filtering. onActivated starts a LoadTreeDataTask and registers for location
 * updates. onDeactivated cancels the task and saves selection level, scroll position and search
 * parameters into the shared AppContainer.TreeNavigator. The next onPostExecute reads them back to
 * restore the list. A location change can raise a warning whose action reloads with a fresh count.
 */
package za.co.dravidex.thetreeapp.ui.utils;

import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.adapters.GenericArrayAdapter;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.enums.LocationType;
import za.co.dravidex.thetreeapp.listitems.FuzzyItem;
import za.co.dravidex.thetreeapp.listitems.TreeListItem;
import za.co.dravidex.thetreeapp.ui.home.FreemiumFragment;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.ui.view.SearchView;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ManyManyLinkage;

public abstract class TreeFragmentBase extends FragmentBase implements MainActivity.LocationUpdateListener, MainActivity.WarningListener
{
	private static final String TAG = "TreeFragmentBase";
	public int lastPosition;
	/**
	 * Count passed to setTreeCountTitle; while it is 0, the next applied load sets it.
	 */
	public int treeCount;
	/**
	 * Most recent load task; onAction and resumeLoad replace it, and onDeactivated cancels only
	 * the one held here.
	 */
	LoadTreeDataTask loadTask;
	/**
	 * Compared with the adapter's minimum level in isAtSelectedIndex.
	 */
	public int selectedIndex;

	protected GenericArrayAdapter adapter;

	/**
	 * Passed to adapter.updateSections when a load's result is applied.
	 */
	private boolean keepOrder;

	protected StickyListHeadersListView listView;
	protected LinearLayout loadingLayout;
	protected SearchView searchView;
	protected View upgradeNoticeView;

	/**
	 * Results are applied only while the fragment is active and getActivity() is non-null, because
	 * onPostExecute casts and uses getActivity().
	 */
	private boolean isReady()
	{
		return isActive() && getActivity() != null;
	}

	/**
	 * Orders the trees by walking the structure tree, linking nodes to trees by GUID;
	 * trees not linked to any node are appended as "Unordered".
	 */
	private ArrayList<FullTreeInformation> sortByGuidOrder(HashMap<String, FullTreeInformation> treeMap, ArrayList<FullTreeInformation> data)
	{
		StructureNode root = SettingsStore.getCurrentStructureNode();

		// With no current structure node the list passed in is returned unchanged and no headers
		// are set.
		if (root == null)
		{
			return data;
		}

		ManyManyLinkage.LinkMap links = BaseApp.getContainer()
											   .getGuidLinkage()
											   .getReverse();
		ArrayList<FullTreeInformation> sorted = new ArrayList<>(treeMap.size());
		ArrayList<StructureNode> nodes = new ArrayList<>();
		ArrayList<String> linkedGuids = new ArrayList<>();
		TreeMap ordered = new TreeMap<>();

		root.addAllDescLeftBottom(nodes, true);

		for (StructureNode node : nodes)
		{
			String heading = node.description;
			linkedGuids.clear();
			links.addLinked(node.GUID, linkedGuids);
			ordered.clear();

			for (String guid : linkedGuids)
			{
				// Removing the tree from treeMap places a tree linked to several nodes only under
				// the first node in walk order. Whatever remains afterwards is exactly the set of
				// unlinked trees.
				FullTreeInformation info = treeMap.remove(guid);

				if (info != null)
				{
					// Within one node the TreeMap orders the linked trees by ascending
					// dbOrderSequence, and the node's description becomes each tree's header.
					ordered.put(info.dbOrderSequence, info);
					info.setHeaderText(heading);
				}
			}

			for (FullTreeInformation info : (Collection<FullTreeInformation>) ordered.values())
			{
				sorted.add(info);
			}
		}

		// Leftover trees come after every structured group, in the HashMap's iteration order.
		for (FullTreeInformation info : treeMap.values())
		{
			sorted.add(info);
			info.setHeaderText("Unordered");
		}

		return sorted;
	}

	/**
	 * Orders the trees by walking the structure tree, linking nodes to trees by id;
	 * trees not linked to any node are appended as "Unordered".
	 */
	private ArrayList<FullTreeInformation> sortByIdOrder(HashMap<Integer, FullTreeInformation> treeMap, ArrayList<FullTreeInformation> data)
	{
		StructureNode root = SettingsStore.getCurrentStructureNode();

		if (root == null)
		{
			return data;
		}

		ManyManyLinkage.LinkMap links = BaseApp.getContainer()
											   .getIdLinkage()
											   .getReverse();
		ArrayList<FullTreeInformation> sorted = new ArrayList<>(treeMap.size());
		ArrayList<StructureNode> nodes = new ArrayList<>();
		ArrayList<Integer> linkedIds = new ArrayList<>();
		TreeMap<Integer, ArrayList<FullTreeInformation>> ordered = new TreeMap<>();

		root.addAllDescLeftBottom(nodes, true);

		for (StructureNode node : nodes)
		{
			String heading = node.description;
			linkedIds.clear();
			links.addLinked(node.ID, linkedIds);
			ordered.clear();

			for (Integer id : linkedIds)
			{
				// As in sortByGuidOrder, removal places each tree under the first node that links
				// it.
				FullTreeInformation info = treeMap.remove(id);

				if (info != null)
				{
					// The key is dbOrderSequence; trees with equal sequences within one node keep
					// their link order.
					ArrayList<FullTreeInformation> same = ordered.get(info.dbOrderSequence);
					if (same == null)
					{
						same = new ArrayList<>();
						ordered.put(info.dbOrderSequence, same);
					}
					same.add(info);
					info.setHeaderText(heading);
				}
			}

			// Example: a node linking ids 5, 7 and 9 with sequences 3, 1 and 3 yields 7 first,
			// then 5 and 9 in link order. An unlinked id 12 comes after all nodes, under
			// Unordered.
			for (ArrayList<FullTreeInformation> same : ordered.values())
			{
				sorted.addAll(same);
			}
		}

		for (FullTreeInformation info : treeMap.values())
		{
			sorted.add(info);
			info.setHeaderText("Unordered");
		}

		return sorted;
	}

	/**
	 * Orders items by fuzzy score, highest first, and assigns each item to one of four buckets by
	 * where its score falls in the observed range. The list must be non-empty, because firstKey
	 * and lastKey throw NoSuchElementException on an empty TreeMap; buildTreeItems checks for this
	 * before calling.
	 */
	public static <T extends FuzzyItem> ArrayList<T> bucketByFuzzyScore(ArrayList<T> list)
	{
		ArrayList<T> data = new ArrayList<>(list.size());
		TreeMap<Integer, ArrayList<T>> sorted_map = new TreeMap<>();

		// build map
		for (T fuzzyItem : list)
		{
			int score = fuzzyItem.getFuzzyScore();

			ArrayList<T> array = sorted_map.get(score);

			if (array == null)
			{
				array = new ArrayList<>();
				sorted_map.put(score, array);
			}

			array.add(fuzzyItem);
		}

		int max = sorted_map.lastKey();
		int min = sorted_map.firstKey();

		// split the score range into quarters
		int minima = (max + min) >> 1;

		int centerFirstHalf = (min + minima) >> 1;
		int centerSecondHalf = (max + minima) >> 1;
		// Sort by values

		String baseName = BaseApp.getInstance()
								 .getString(R.string.species_name_base);
		FuzzyBucket topBucket = new FuzzyBucket(FuzzyBucket.Type.Best, baseName);
		FuzzyBucket upper = new FuzzyBucket(FuzzyBucket.Type.Second, baseName);
		FuzzyBucket lower = new FuzzyBucket(FuzzyBucket.Type.Third, baseName);
		FuzzyBucket bottom = new FuzzyBucket(FuzzyBucket.Type.Least, baseName);

		// descendingMap walks the scores from highest to lowest; items with equal scores keep
		// their input order.
		for (ArrayList<T> arrayList : sorted_map.descendingMap()
												.values())
		{
			data.addAll(arrayList);
		}

		FuzzyBucket bucket;

		for (FuzzyItem fuzzyItem : data)
		{
			int score = fuzzyItem.getFuzzyScore();

			if (score >= minima)
			{
				if (score >= centerSecondHalf)
				{
					bucket = topBucket;
				}
				else
				{
					bucket = upper;
				}
			}
			else
			{
				if (score >= centerFirstHalf)
				{
					bucket = lower;
				}
				else
				{
					bucket = bottom;
				}
			}

			// Each bucket counts its members so describe() can report them. Buckets are created
			// per call, so counts never carry over.
			bucket.increment();
			fuzzyItem.setBucket(bucket);
		}

		return data;
	}

	@Override
	protected void onActivated()
	{
		Log.d(TAG, "activated " + this);
		// load trees
		onAction();

		AppContainer container = BaseApp.getContainer();

		container.useCurrentLocation = usesCurrentLocation();
		LocationType locationType = container.getLocationType();
		boolean requested = locationType == LocationType.CURRENT_LOCATION;
		// The load has already been started. The listener is registered only for CURRENT_LOCATION;
		// otherwise passing null under the same key clears it.
		getMainActivity().registerLocationListener("TreeFragmentBase", requested ? this : null);
	}

	@Override
	public void onDeactivated()
	{
		getMainActivity().hideWarning(this);
		getMainActivity().registerLocationListener("TreeFragmentBase", null);

		// A cancelled task's result is not applied, since onPostExecute checks isCancelled().
		if (loadTask != null)
		{
			if (!loadTask.isCancelled())
			{
				loadTask.cancel(true);
			}
		}

		AppContainer container = BaseApp.getContainer();
		AppContainer.TreeNavigator navigator = container.treeNavigator;

		// selectionCount, lastIndex and offset go to the shared navigator, and onPostExecute
		// restores lastIndex and offset through setSelectionFromTop.
		if (listView != null)
		{
			if (adapter != null)
			{
				navigator.selectionCount = adapter.getMinLevel();
			}

			int scrollY = 0;
			navigator.lastIndex = listView.getFirstVisiblePosition();
			View vv = listView.getListChildAt(0);
			if (vv != null)
			{
				// The offset is the top child's pixel distance from the list's top padding; it is
				// negative when the first row is partly scrolled off.
				scrollY = vv.getTop() - listView.getPaddingTop();
			}
			navigator.offset = scrollY;
		}

		if (searchView != null)
		{
			// Parameters are saved before hiding, so the next load can reuse the query text as its
			// initial filter.
			navigator.searchParams = searchView.getParams();
			searchView.hide();
		}
	}

	@Override
	protected String setupSearchView(final SearchView mSearch)
	{
		searchView = mSearch;

		// Typing and submitting both filter the adapter at once. A query that arrives before any
		// load has finished is ignored, because adapter is still null.
		mSearch.setOnQueryTextListener(new SearchView.QueryListener()
		{
			@Override
			public boolean onQueryTextChange(String newText)
			{
				if (adapter != null)
				{
					adapter.getFilter()
						   .filter(newText, null);
				}

				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
			{
				if (adapter != null)
				{
					adapter.getFilter()
						   .filter(query, null);
				}

				return false;
			}
		});

		// The returned string reaches activity.searchTrees through setActivated.
		return getString(R.string.hint_tree_search);
	}

	public void onAction()
	{
		// A new task is made for each call because an AsyncTask instance can run only once;
		// doInBackground does not read the string argument.
		loadTask = new LoadTreeDataTask();
		loadTask.execute("loadtreedata");
	}

	protected void bindUpgradeNotice(View fragView)
	{
		upgradeNoticeView = fragView.findViewById(R.id.list_upgrade_notice);

		boolean visible = BaseApp.isUpgradeAvailable();
		upgradeNoticeView.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The click listener is attached only when an upgrade is available; otherwise the notice
		// is GONE.
		if (visible)
		{
			upgradeNoticeView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MainActivity activity = (MainActivity) getActivity();
					FreemiumFragment fragment = new FreemiumFragment(true);
					activity.showFragment(fragment, "FreemiumFragment");
				}
			});
		}
	}

	@Override
	public void onWarningAction()
	{
		// Zeroing treeCount makes the reload's onPostExecute take the new size instead of keeping
		// the old count.
		treeCount = 0;
		onAction();
	}

	protected void setLoading(boolean loading)
	{
		// loadingLayout must be assigned before this is called.
		loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	public GenericArrayAdapter getAdapter()
	{
		return adapter;
	}

	@Deprecated
	protected abstract HashMap<String, FullTreeInformation> indexByGuid(final ArrayList<FullTreeInformation> list);

	protected abstract HashMap<Integer, FullTreeInformation> indexById(final ArrayList<FullTreeInformation> list);

	@Override
	public void onLocationChanged(Location location)
	{
		if (isActive() && location != null)
		{
			AppContainer container = BaseApp.getContainer();
			String summaryGps = container.getLocationSummary(true);
			String summaryTree = container.getLocationSummary(false);
			// Equal summaries mean the list already matches the GPS position, so no prompt is
			// shown. This fragment is passed as the warning listener, and its onWarningAction
			// reloads.
			boolean alreadyCaptured = summaryGps.equals(summaryTree);

			if (!alreadyCaptured)
			{
				getMainActivity().showWarning("Show new trees for current location?", false, this);
			}
		}
	}

	protected HashMap<String, FullTreeInformation> newGuidIndex(final ArrayList<FullTreeInformation> list)
	{
		// Returns an empty map for a subclass to fill; the list argument is not read here.
		return new HashMap<>();
	}

	protected HashMap<Integer, FullTreeInformation> newIdIndex(final ArrayList<FullTreeInformation> list)
	{
		return new HashMap<>();
	}

	@Override
	protected String getTitleText()
	{
		return getString(R.string.title_trees_fragment);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		Log.d(TAG, "onCreateOptionsMenu called");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_search_in_list, menu);
	}

	public boolean isAtSelectedIndex()
	{
		// False until a load has produced an adapter.
		return adapter != null && adapter.getMinLevel() == selectedIndex;
	}

	public void resumeLoad()
	{
		Log.d(TAG, "onResume, starting new populate data task");
		// Runs FragmentBase.onResume, which may activate the fragment, then starts a new load the
		// same way onAction does.
		super.onResume();
		loadTask = new LoadTreeDataTask();
		loadTask.execute("loadtreedata");
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		if (!hidden)
		{
			Log.d(TAG, "coming out of hiding");
		}
	}

	public void setKeepOrder(boolean value)
	{
		keepOrder = value;
	}

	protected boolean alwaysRecount()
	{
		return false;
	}

	protected FullTreeInformation getDefaultItem()
	{
		return null;
	}

	@Override
	protected TreeFragmentBase getTreeFragment()
	{
		return this;
	}

	protected boolean isLenient()
	{
		return false;
	}

	@Override
	protected boolean isSearchEnabled()
	{
		return true;
	}

	protected Fragment getListFragment()
	{
		return this;
	}

	protected boolean usesCurrentLocation()
	{
		return false;
	}

	protected boolean useFuzzySort()
	{
		return false;
	}

	class LoadTreeDataTask extends AsyncTask<String, Integer, ArrayList<TreeListItem>>
	{
		private ArrayList<TreeListItem> buildTreeItems()
		{
			ArrayList<FullTreeInformation> data = new ArrayList<>();
			HashMap<Integer, FullTreeInformation> treeMap = indexById(data);
			// sortByIdOrder builds the result from treeMap's values, or returns data itself when
			// no structure node is set.
			data = sortByIdOrder(treeMap, data);

			boolean fuzzyMode = useFuzzySort();

			if (fuzzyMode && !data.isEmpty())
			{
				data = bucketByFuzzyScore((ArrayList) data);
			}

			ArrayList<TreeListItem> treeItems = new ArrayList<>();

			// The ordered list is published to the shared navigator before items are built, on the
			// background thread.
			BaseApp.getContainer().treeNavigator.trees = data;

			int i = 0;

			boolean lenient = isLenient();

			if (data != null && !data.isEmpty())
			{
				StringBuilder builder = new StringBuilder("species ids:");
				TreeSet<Integer> unique = new TreeSet<>();

				for (FullTreeInformation fullTreeInformation : data)
				{
					// A cancel stops building and returns the items made so far; the task's result
					// is then not applied.
					if (isCancelled())
					{
						break;
					}

					TreeListItem newItem;
					// The CONTROL_SHOW_LENIENT marker becomes a header row and does not advance i,
					// so item positions count only real trees.
					if (fullTreeInformation == FullTreeInformation.CONTROL_SHOW_LENIENT)
					{
						newItem = new TreeListItem.MatchingHeaderItem(TreeFragmentBase.this);
					}
					else
					{
						newItem = new TreeListItem(fullTreeInformation, i, lenient, fuzzyMode);
						i++;
					}

					Integer localId = newItem.getOptionalId();
					builder.append(localId)
						   .append(",");
					unique.add(localId);
					newItem.setFragment(getListFragment());
					treeItems.add(newItem);
				}

				Log.d(TAG, builder.toString());
				// unique holds distinct ids, so a difference between the two numbers shows an id
				// listed more than once.
				Log.d(TAG, "num records:" + treeItems.size() + " num unique:" + unique.size());
			}

			return treeItems;
		}

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground; the layout may not be bound yet, hence
			// the null check.
			if (loadingLayout != null)
			{
				loadingLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected ArrayList<TreeListItem> doInBackground(String... params)
		{
			Log.d(TAG, "background task getting tree list");

			return buildTreeItems();
		}

		@Override
		protected void onPostExecute(final ArrayList<TreeListItem> treeListItems)
		{
			if (!isCancelled() && isReady())
			{
				MainActivity mainActivity = (MainActivity) getActivity();

				mainActivity.setCurrentTreeFragment(TreeFragmentBase.this);
				// The first count stays across loads unless alwaysRecount() is true; onWarningAction()
				// clears it.
				if (treeCount == 0 || alwaysRecount())
				{
					treeCount = treeListItems.size();
				}

				mainActivity.setTreeCountTitle(treeCount);
				Log.d(TAG, "Setting treecount to " + treeCount);
				// Example: a first load of 40 items sets treeCount to 40. A later load of 12
				// leaves it at 40 unless alwaysRecount() is true or onWarningAction reset it. A
				// count of 0 under CURRENT_LOCATION also shows a toast.
				if (treeCount == 0)
				{
					if (BaseApp.getContainer()
							   .getLocationType() == LocationType.CURRENT_LOCATION)
					{
						Toast.makeText(getActivity(), R.string.error_no_provider, Toast.LENGTH_SHORT)
							 .show();
					}
				}

				AppContainer container = BaseApp.getContainer();
				AppContainer.TreeNavigator navigator = container.treeNavigator;
				// update, but add filtered restore
				String filterString = null;
				SearchView.SearchParams params = navigator.searchParams;

				if (params != null)
				{
					// The saved query text becomes the adapter's initial filter only when a search
					// view is present, and that view is given the saved parameters.
					if (searchView != null)
					{
						filterString = params.getText2();
						searchView.set(navigator.searchParams);
					}
				}
				adapter = new GenericArrayAdapter<>(getActivity(), treeListItems, 0, filterString);
				adapter.updateSections(keepOrder);
				adapter.setFuzzy(true);

				if (loadingLayout != null)
				{
					loadingLayout.setVisibility(View.GONE);
				}

				if (listView != null)
				{
					listView.setAdapter(adapter);

					int firstVisible = navigator.lastIndex;

					// A lastIndex of -1 skips restoring the scroll position.
					if (firstVisible != -1)
					{
						listView.setSelectionFromTop(firstVisible, navigator.offset);
					}
				}
			}
		}
	}

	/**
	 * Names one of four relevance groups and counts its members; each item keeps a reference to
	 * its bucket.
	 */
	public static class FuzzyBucket
	{
		private int matchCount;
		private String label;
		private String noun;
		private String pluralNoun;

		Type type;

		enum Type
		{
			Best,Second,Third,Least
		}
		public FuzzyBucket(Type type, String noun)
		{
			this.type = type;
			this.noun = noun;
			// The plural is formed by appending s to the noun.
			this.pluralNoun = noun + "s";

			switch (type)
			{
				case Best:
					label = "Best";
					break;
				case Second:
					label = "2nd best";
					break;
				case Third:
					label = "3rd best";
					break;
				case Least:
					label = "Least likely";
					break;
			}
		}
		public String describe()
		{
			// A count of exactly 1 uses noun and any other count uses pluralNoun; Locale.ENGLISH
			// keeps the digits independent of the device locale.
			return String.format(Locale.ENGLISH,"%s match with search criteria (%d %s)",label,matchCount, matchCount == 1 ? noun : pluralNoun);
		}

		public void increment()
		{
			matchCount++;
		}
	}
}
