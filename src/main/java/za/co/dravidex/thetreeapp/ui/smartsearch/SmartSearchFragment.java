/*
 * Shows tree search results narrowed by the structure search state held in the app container, by
 * overriding the list hooks of TreeFragmentBase. Each index builder loads trees through
 * TreeService, either for the IDs or GUIDs that a score card reports as matches or for the
 * container's ID and GUID lists, and stamps every tree with a matching score. indexById and
 * indexByGuid set topScore and selectedScore, which newIdIndex and newGuidIndex copy onto their
 * results; if a new index is built before either has run, selectedScore is still zero. The back
 * button either leaves the fragment or clears the search state.
 */
package za.co.dravidex.thetreeapp.ui.smartsearch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;
import za.co.dravidex.thetreeapp.ui.view.SearchView;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;
import za.co.dravidex.thetreeapp.utils.ListJoiner;
import za.co.dravidex.thetreeapp.utils.ManyManyLinkage;

public class SmartSearchFragment extends TreeFragmentBase implements SearchView.BackCallback {
	public static final String LOG_TAG = "SmartSearchTreeFragment";
	/**
	 * topScore and selectedScore are set only by the two index methods, and selectedScore is
	 * always one below topScore (for example 100 and 99), so score-card matches carry a score just
	 * under the full one. resultCount holds the list size from the last index load.
	 */
	private int topScore, selectedScore, resultCount;
	
	@Override
	protected boolean useFuzzySort() {
		// Fuzzy sort needs both the map_monthly resource flag and checks in the structure tree;
		// with the flag off the tree is not consulted.
		if (!getResources().getBoolean(R.bool.map_monthly))
			return false;
		
		StructureTree tree = BaseApp.getContainer().getStructureTree();
		
		return tree.hasChecks();
	}
	
	protected int getSelectionCount()
	{
		StructureTree tree = BaseApp.getContainer().getStructureTree();
		
		// The count is the number of filter nodes the structure tree holds.
		return tree.getFilterNodesInOrderAdded().size();
	}

	@Override
	public void onBackClick(boolean isClearState, View rootView)
	{
		// SearchView passes isClearState; with nothing selected, the back click leaves this
		// fragment.
		if (isClearState)
		{
			// state is clear and we want to navigate back to parent fragment
			getMainActivity().onBackPressed();
		} else {
			// Otherwise the selections are dropped: reset the shared structure tree, call
			// setReachableNodes(true), refresh through onWarningAction and hide the search view.
			StructureTree state = BaseApp.getContainer().getStructureTree();
			state.reset();
			
			state.setReachableNodes(true);
			
			this.onWarningAction();
			
			rootView.setVisibility(View.GONE);
		}
	}

	@Override
	public String getBackLabel() {
		int count = getSelectionCount();
		boolean useSpinner = BaseApp.getContainer().usesSpinner();
		// A label is built only for one or more selections when no spinner is used; for example 1
		// gives "< Search: 1 selection" and 3 gives "< Search: 3 selections".
		if (count > 0 && !useSpinner)
		{
			String suffix = count > 1? "s": "";
			return String.format("< Search: %d selection%s", count, suffix);			
		}
		
		return null;
	}

	@Override
	public boolean isResettable() {
		return true;
	}
	
	@Override
	protected HashMap<String, FullTreeInformation> newGuidIndex(ArrayList<FullTreeInformation> list)
	{
		TreeService service = new TreeService();
		
		// getMatches(null) gives the GUIDs the GUID score card matched; an empty list falls back
		// to the base index.
		List ids = BaseApp.getContainer().getStructureGuidCard().getMatches(null);
				
		if (ids.size() > 0)
		{
			String idList = ListJoiner.toGuidList(ids);
			
			HashMap<String, FullTreeInformation> index = service.loadTreesByGuids(idList, list);
			
			// Every loaded tree gets selectedScore, one below the topScore that indexByGuid set.
			for (FullTreeInformation fti : index.values())
				fti.matchingScore = selectedScore;
			
			return index;
		}
		else {
			return super.newGuidIndex(list);
		}
				
	}
	@Override
	protected HashMap<Integer, FullTreeInformation> newIdIndex(ArrayList<FullTreeInformation> list)
	{
		TreeService service = new TreeService();
		
		ManyManyLinkage.ScoreCard scoreCard = BaseApp.getContainer().getStructureIdCard();
		
		// Same flow as newGuidIndex but for the integer ID score card; an empty match list falls
		// back to the base index.
		List ids = scoreCard.getMatches(null);
		
		if (ids.size() > 0)
		{
			String idList = ListJoiner.toIdList(ids);
			// If the joiner returns null the where clause is empty, so loadTreesById runs with no
			// TreeId filter.
			String where = idList != null ? String.format("where T.TreeId in(%s)", idList) : "";
			HashMap<Integer, FullTreeInformation> index = service.loadTreesById(list, where);
			
			for (FullTreeInformation fti : index.values())
				fti.matchingScore = selectedScore;
			
			return index;
		}
		else {
			return super.newIdIndex(list);
		}		
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.title_tree_search);
	}
	
	@Override
	@Deprecated
	protected HashMap<String, FullTreeInformation> indexByGuid(ArrayList<FullTreeInformation> list) {
		TreeService service = new TreeService();
		
		// The GUID card's maxScore becomes the top score; for example maxScore 5 gives topScore 5
		// and selectedScore 4.
		topScore = BaseApp.getContainer().getStructureGuidCard().maxScore;
		
		selectedScore = topScore - 1;
		
		String ids = BaseApp.getContainer().getSpeciesGuidList();
		HashMap<String, FullTreeInformation> index = service.loadTreesByGuids(ids, list);
		
		resultCount = list.size();
		
		// Unlike indexById, every tree here gets the same topScore rather than a score of its own.
		for (FullTreeInformation fti : list)
			fti.matchingScore = topScore;
		
		return index;
	}
	
	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Only the views are bound here; no tree data is loaded in onCreateView.
		View rootView = inflater.inflate(R.layout.fragment_treeslist, container, false);
		
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.llHeaderProgress);		
		
		listView = (StickyListHeadersListView)rootView.findViewById(R.id.sticky_headers_list);
				
		try {
			setHasOptionsMenu(true);
			
			bindUpgradeNotice(rootView);
			
			Log.d(LOG_TAG, "in createview, about to NOT populate data " + this);
		} catch (Exception e) {
			// Setup errors are logged with a message rather than thrown, so the inflated view is
			// still returned.
			ErrorHandler.logExceptionWithMessage(getActivity(), e, "Error loading tree data");
		}
		
		return rootView;
	}
	
	@Override
	protected HashMap<Integer, FullTreeInformation> indexById(ArrayList<FullTreeInformation> list)
	{
		TreeService service = new TreeService();
		
		AppContainer app = BaseApp.getContainer();
		
		ManyManyLinkage.ScoreCard scoreCard = app.getStructureIdCard();
		
		// The ID path uses a fixed scale of 100, so selectedScore is 99.
		topScore = 100;
		selectedScore = topScore - 1;
		
		String ids = app.getTreeIdList();

		// Restrict the query to the container's tree ID list; with null the query has no TreeId
		// filter.
		String where = ids != null ? String.format("where T.TreeId in(%s)", ids) : ""; 

		HashMap<Integer, FullTreeInformation> index = service.loadTreesById(list, where);
		
		resultCount = list.size();
		boolean normalise = scoreCard.weightSum == 0;
		
		float normaliseFactor = 100f / scoreCard.weightSum;
		
		// Each tree's card score is scaled to a share of weightSum and truncated; for example
		// score 3 with weightSum 4 gives factor 25 and matchingScore 75, and score 1 with
		// weightSum 3 gives 33. When weightSum is 0 every tree gets 100.
		for (FullTreeInformation fti : list) {
			int score = scoreCard.getScore(fti.getTreeId());
			fti.matchingScore = normalise ? 100: (int)(score * normaliseFactor);
		}
		
		return index;
	}

	@Override
	protected SearchView.BackCallback getSearchCallbacks() {
		// This fragment handles the search view's back clicks itself through onBackClick.
		return this;
	}

	@Override
	protected boolean usesCurrentLocation() {
		return true;
	}

	@Override
	protected FullTreeInformation getDefaultItem() {
		return null;
	}
}
