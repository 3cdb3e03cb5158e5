/*
 * Lists game parks and reserves from ParkService in a sticky-header list that the search box can
 * filter. Loading starts in onAction, which onActivated calls, so every activation starts a new
 * GameParksLoadTask; onCreateView only inflates the layout and shows the progress area. The search
 * state is saved when the fragment is deactivated and restored into the search view when it is set
 * up again. A finished load applies the saved text to the new adapter. navigationEnabled controls
 * whether the search view is visible and is also passed to each list item.
 */
package za.co.dravidex.thetreeapp.location;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.adapters.GenericArrayAdapter;
import za.co.dravidex.thetreeapp.db.models.TreeInfo;
import za.co.dravidex.thetreeapp.db.services.ParkService;
import za.co.dravidex.thetreeapp.listeners.ActionCallback;
import za.co.dravidex.thetreeapp.listitems.BaseListItem;
import za.co.dravidex.thetreeapp.listitems.GameParksListItem;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.ui.view.SearchView;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

public class GameParksFragment extends FragmentBase implements ActionCallback {

    public final static String TAG = "GameParksFragment";
    private GenericArrayAdapter adapter;

    StickyListHeadersListView listView;
    protected LinearLayout progressLayout;
    TextView resultsView;
    GameParksLoadTask loadTask;

    /**
     * Holds the search state between a deactivation and the next search setup or load; null until
     * something saves it.
     */
    private SearchView.SearchParams searchParams;
    private SearchView searchView;
    private boolean navigationEnabled;

    public GameParksFragment(boolean navigationEnabled) {
        this.navigationEnabled = navigationEnabled;
    }

    @Override
    protected void onActivated() {
        super.onActivated();

        onAction();
    }

    @Override
    protected void onDeactivated() {
        super.onDeactivated();
        // The search view is known only after setupSearchView has run, so it can still be null
        // here.
        if (this.searchView != null) {
            this.searchParams = searchView.getParams();
            this.searchView.hide();
        }
    }

    @Override
    protected String setupSearchView(SearchView searchView) {
        this.searchView = searchView;
        // searchParams stays null until the first deactivation or a query typed before the first load.
        this.searchView.set(this.searchParams);
        this.searchView.setOnQueryTextListener(new SearchView.QueryListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the first load there is nothing to filter; the load applies the query.
                if (adapter == null) {
                    // Saving the params lets onPostExecute apply the text once the adapter exists.
                    searchParams = searchView.getParams();
                    return false;
                }

                // Filtering is asynchronous, so the results count is read from the adapter only
                // once filtering has finished.
                adapter.getFilter().filter(newText, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        resultsView.setText(getString(R.string.results_with_count, adapter.getCount()));
                    }
                });
                return false;
            }
        });
        // Returned as the search box hint.
        return getString(R.string.hint_search_other_reserves);
    }

    @Override
    protected boolean isSearchVisible() {
        return this.navigationEnabled;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_select_reserve);
    }

    @Override
    public void onAction() {
        // A new task is created every time because an AsyncTask runs only once; the field then
        // refers to the latest task, which is the one onDestroyView checks.
        loadTask = new GameParksLoadTask();
        loadTask.execute("gameparks");
    }

    class GameParksLoadTask extends AsyncTask<String, Integer, ArrayList<GameParksListItem>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<GameParksListItem> doInBackground(String... foo) {

            // A raw list, so the items held as BaseListItem can be added and still returned as the
            // declared list type.
            ArrayList parks = new ArrayList<>();
            try {
                List<TreeInfo> gameParks = ParkService.getParks();
                for (TreeInfo next : gameParks) {
                    // Checked for each park, so a cancelled load stops early and returns what it
                    // has built; onPostExecute then ignores that result.
                    if (isCancelled()) {
                        return parks;
                    }
                    BaseListItem item = new GameParksListItem(next, navigationEnabled);
                    item.setFragment(getFragment());
                    parks.add(item);
                }

            }
            catch (Exception ex) {
                // On failure the error is logged and the parks built so far are returned, so a
                // partial list can still be shown.
                ErrorHandler.logExceptionWithMessage(getActivity(), ex, getString(R.string.error_loading_parks));
            }
            return parks;
        }


        @Override
        protected void onPostExecute(ArrayList<GameParksListItem> parks) {
            if (isCancelled()) {
                return;
            }
            if (parks != null) {
                // Built with the application context rather than the activity.
                adapter = new GenericArrayAdapter<>(BaseApp.getInstance(), parks, false);
                listView.setAdapter(adapter);

                // Reapplies search text saved earlier; getText2 supplies the constraint.
                if (searchParams != null) {
                    adapter.setConstraint(searchParams.getText2());
                }

                // Read after the saved constraint is applied, so the count matches the rows that
                // are shown.
                resultsView.setText(getString(R.string.results_with_count, adapter.getCount()));
                resultsView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_game_parks, container, false);
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.sticky_headers_list);

        resultsView = (TextView) rootView.findViewById(R.id.tvResults);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.llHeaderProgress);
        // Stays visible until a load completes and onPostExecute hides it.
        progressLayout.setVisibility(View.VISIBLE);

        try {
            setHasOptionsMenu(true);
        } catch (Exception ex) {
            ErrorHandler.logExceptionWithMessage(getActivity(), ex, "Error loading game parks view");
            return rootView;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {

        //cancel any remaining tasks
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Only a running task is cancelled, so its result is not applied to the views being
            // destroyed.
            loadTask.cancel(true);
        }

        super.onDestroyView();
    }

    protected Fragment getFragment() {
        return this;
    }
}
