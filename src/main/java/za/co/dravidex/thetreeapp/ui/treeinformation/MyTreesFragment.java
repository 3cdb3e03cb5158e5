/*
 * Lists the saved sightings for the tree currently selected in the container's navigator, with a
 * button to add a new one. Loading runs on an AsyncTask: loadMyTrees shows the progress layout and
 * starts MyTreesLoadTask, which reads sightings from SightingService off the main thread and hands
 * the items to a GenericArrayAdapter in onPostExecute. A local "refreshmytrees" broadcast, sent
 * after a sighting is saved, starts a fresh load; the receiver is registered in onCreateView and
 * removed in onDestroyView, where the current task is also cancelled.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.adapters.GenericArrayAdapter;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.listitems.MyTreesListItem;
import za.co.dravidex.thetreeapp.ui.utils.TreeviewFragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

public class MyTreesFragment extends TreeviewFragmentBase {
	StickyListHeadersListView listView;
	protected LinearLayout progressLayout;
	GenericArrayAdapter<MyTreesListItem> adapter;
	protected TextView resultsText;
	private ImageView iconImage;
	/**
	 * Holds the latest load task so onDestroyView can cancel it; each load replaces it.
	 */
	MyTreesLoadTask loadTask;
	
	/**
	 * Reloads the list whenever a "refreshmytrees" broadcast arrives while the receiver is
	 * registered.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMyTrees();
		}
		
	};
	private void setAddClickListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// no sighting selected.
				BaseApp.getContainer().currentSighting = null;
				
				// SightingFragment opens with currentSighting cleared just above, under the tag
				// "SightingsFragment".
				SightingFragment fragment = new SightingFragment();
				
				String tag = "SightingsFragment";
				
				getMainActivity().showFragment(fragment, tag);
			}
		});
	}
	
	@Override
	protected void refreshContent() {
		// Reload the icon for the navigator's current tree, then restart the sighting load.
		FullTreeInformation tree = BaseApp.getContainer().treeNavigator.currentTree;
		
		loadImage(iconImage, tree.getIconImageId());
		
		startLoadingSafely();
	}

	private void startLoadingSafely()
	{
		// Errors while starting the load are logged with the my-tree error string rather than
		// thrown; fast scroll is switched on only if the load starts without throwing.
		try
		{
			loadMyTrees();
			
			listView.setFastScrollEnabled(true);
			
        } catch (Exception e) {
        	ErrorHandler.logException(getActivity(), e, R.string.error_loading_my_tree);
        }
	}
	public void loadMyTrees() {
		progressLayout.setVisibility(View.VISIBLE);
		
		// Each call creates a new task, and loadTask then refers only to the newest one, so
		// onDestroyView cancels only that task.
		loadTask = new MyTreesLoadTask();
		loadTask.execute(new String[] {"getmytrees"});
	}


	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setHasOptionsMenu(true);
		
		// Inflate the layout
		View view = inflater.inflate(R.layout.fragment_mytrees, container,
				false);
		listView = (StickyListHeadersListView)view.findViewById(R.id.sticky_headers_list);
 		resultsText = (TextView) view.findViewById(R.id.tvResults);
		
		progressLayout = (LinearLayout) view.findViewById(R.id.llHeaderProgress);
		
		setAddClickListener(view.findViewById(R.id.mytrees_add));
				
		iconImage = (ImageView)view.findViewById(R.id.mytrees_icon);
		
		sizeImageToScreen(iconImage);
		
		// reload the list when a refresh is broadcast
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("refreshmytrees"));
						
		// Loading starts as soon as the views are bound and the receiver is registered.
		startLoadingSafely();
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the list and
		// progress views are not touched after the view is gone.
		if (loadTask !=null && !loadTask.isCancelled())
			loadTask.cancel(true);
		
		// Unregister the receiver added in onCreateView so no broadcast reloads a destroyed view.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
		
		super.onDestroyView();
	}

	class MyTreesLoadTask extends AsyncTask<String, Integer, ArrayList<MyTreesListItem>> {
		
		@Override
        protected void onPreExecute() {
			// show progress bar
			progressLayout.setVisibility(View.VISIBLE);
        }

		@Override
		protected ArrayList<MyTreesListItem> doInBackground(String... params) {

			// Results start empty, so a failed query still yields an empty list for the adapter.
			ArrayList<MyTreesListItem> results = new ArrayList<MyTreesListItem>();
						
			try
			{
				SightingService service = new SightingService();
				
				for (Sighting sighting : service.getSightingsForTree(BaseApp.getContainer().treeNavigator.currentTree.getTreeId()))
				{
					// After cancellation the loop keeps iterating but adds no more items.
					if (!this.isCancelled())
					{
						MyTreesListItem item = new MyTreesListItem(sighting);
						
						// Each item keeps a reference to this fragment through getFragment.
						item.setFragment(getFragment());
						
						results.add(item);
						
					}
				}
				
			} catch (Exception e) {
				// Errors are logged and the items gathered so far are returned.
				ErrorHandler.logException(getActivity(), e, R.string.error_loading_my_tree);
			}
			
			return results;
		}
		@Override
        protected void onPostExecute(ArrayList<MyTreesListItem> results) {
			
			// The adapter is always built, but it is attached and the progress layout hidden only
			// when the task was not cancelled.
			adapter = new GenericArrayAdapter<MyTreesListItem>(getActivity(), results, false);
			adapter.setVisibleFlag(true);
			
			if (!this.isCancelled())
			{
				listView.setAdapter(adapter);
				// remove progress bar
				progressLayout.setVisibility(View.GONE);
			}
		}			
	}


	/**
	 * Lets the inner load task hand the outer fragment to each list item.
	 */
	protected Fragment getFragment() {
		return this;
	}


}
