/*
 * Shows the glossary as a list with sticky headers. Each time the view is created, a background
 * task loads the entries from GlossaryService and fills the list when it finishes. Every entry is
 * wrapped in a list item that shares selectionListener, so an item can ask the fragment to scroll
 * to another entry by id and expand it. A local broadcast collapses every entry except the one
 * being opened, and the search box filters the adapter and updates a results count. A glossary id
 * preselected in the app container is expanded and scrolled to after loading, and is cleared when
 * the view is destroyed.
 */
package za.co.dravidex.thetreeapp.glossary;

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
import android.view.Menu;
import android.view.MenuInflater;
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
import za.co.dravidex.thetreeapp.db.models.Glossary;
import za.co.dravidex.thetreeapp.db.services.GlossaryService;
import za.co.dravidex.thetreeapp.listeners.TextCallback;
import za.co.dravidex.thetreeapp.listitems.GlossaryListItem;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaTextView;
import za.co.dravidex.thetreeapp.ui.view.SearchView;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

public class GlossaryFragment extends FragmentBase {

    protected TextView resultsView;
    public static final String TAG = "GlossaryFragment";
    StickyListHeadersListView listView;
    GenericArrayAdapter adapter;
    /**
     * Replaced on the background thread at the start of every load and read by the selection
     * listener and the broadcast receiver. It is null until the first load starts, and both
     * callbacks check for that.
     */
    ArrayList<GlossaryListItem> glossaryItems;
    GlossaryLoadTask loadTask;
    protected LinearLayout progressLayout;

    /**
     * Shared by every list item. Given a glossary id, it scrolls to the first entry whose id
     * matches, ignoring case, expands it and stops searching. Nothing happens if the list has not
     * been created yet or if no id matches.
     */
    TextCallback selectionListener = new TextCallback() {

        @Override
        public void onText(String glossId) {
            if (glossaryItems == null) {
                return;
            }
            for (int i = 0; i < glossaryItems.size(); ++i) {
                GlossaryListItem item = glossaryItems.get(i);
                if (item.getGlossId().equalsIgnoreCase(glossId)) {
                    listView.setSelection(i);
                    item.setExpanded(true);
                    break;
                }
            }
        }
    };

    @Override
    protected String getTitleText() {
        return getString(R.string.title_glossary);
    }

    @Override
    protected String setupSearchView(SearchView searchView) {

        searchView.setOnQueryTextListener(new SearchView.QueryListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // No adapter exists until the load task finishes, so text typed earlier is ignored
                // rather than filtered.
                if (adapter == null) {
                    return false;
                }
                // Filtering runs asynchronously, so the count is read from the adapter in the
                // completion callback and reflects only the rows that are still shown.
                adapter.getFilter().filter(newText, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        resultsView.setText(getString(R.string.results_with_count, adapter.getCount()));
                    }
                });
                return false;
            }
        });
        // The returned string becomes the search box hint.
        return getString(R.string.hint_search_glossary);

    }

    /**
     * Loads every glossary entry off the main thread. selectedPosition carries the index of the
     * preselected entry from the background work to onPostExecute.
     */
    class GlossaryLoadTask extends AsyncTask<String, Integer, Void> {
        /**
         * Index of the preselected entry, or null when no entry matched.
         */
        Integer selectedPosition = null;

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... args) {
            // A new list is created on every run, so entries from an earlier load are discarded.
            glossaryItems = new ArrayList<>();

            try {
                // Read once per load from the shared container; onDestroyView resets it to null.
                String openGlossary = BaseApp.getContainer().selectedGlossaryId;
                GlossaryService srv = new GlossaryService();
                List<Glossary> allGlossaries = srv.getGlossaries();

                for (Glossary dbEntry : allGlossaries) {
                    GlossaryListItem next = new GlossaryListItem(dbEntry, selectionListener);
                    next.setFragment(getFragment());
                    glossaryItems.add(next);

                    // Exact, case-sensitive match against the preselected id. If several entries
                    // match, the last one sets the scroll position. For example, if the id matches
                    // the third entry, selectedPosition becomes 2.
                    if (openGlossary != null && openGlossary.equals(next.getGlossId())) {
                        next.setExpanded(true);
                        selectedPosition = glossaryItems.size() - 1;
                    }
                }

            } catch (Exception ex) {
                // A failure is logged, and the entries built before it are still shown by
                // onPostExecute.
                ErrorHandler.logExceptionWithMessage(getActivity(), ex, "Error loading glossary data");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task leaves the views alone, since the task is cancelled in onDestroyView.
            if (isCancelled()) {
                return;
            }
            // A fresh adapter is built for every completed load, and the search listener filters
            // whichever adapter is current.
            adapter = new GenericArrayAdapter<>(getActivity(), glossaryItems, false);
            listView.setAdapter(adapter);
            if (selectedPosition != null) {
                listView.setSelection(selectedPosition);
            }

            progressLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_in_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected Fragment getFragment() {
        return this;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called to inflate the search menu.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_glossary, container, false);

        listView = (StickyListHeadersListView) rootView.findViewById(R.id.sticky_headers_list);

        resultsView = (AlegreyaTextView) rootView.findViewById(R.id.tvResults);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.llHeaderProgress);

        if (loadTask != null) {
            loadTask = null;
        }
        // A new load runs every time the view is created, so returning to this fragment reloads
        // the glossary.
        loadTask = new GlossaryLoadTask();
        loadTask.execute("getglossary");

        //scroll bar icon
        listView.setFastScrollEnabled(true);

        // Registered each time the view is created and unregistered in onDestroyView. The sender uses the
        // action "glossary item open" with a "glossary_id" extra.
        LocalBroadcastManager.getInstance(BaseApp.getInstance()).registerReceiver(
                openItemReceiver, new IntentFilter("glossary item open"));


        return rootView;
    }

    @Override
    public void onDestroyView() {
        //cancel any remaining tasks
        if (loadTask != null && !loadTask.isCancelled()) {
            // Cancelling makes onPostExecute skip the views that are being torn down.
            loadTask.cancel(true);
        }

        //deregister receiver
        LocalBroadcastManager.getInstance(BaseApp.getInstance()).unregisterReceiver(openItemReceiver);

        //if this fragment unloaded then pre-selected glossary no longer required
        BaseApp.getContainer().selectedGlossaryId = null;
        super.onDestroyView();
    }

    /**
     * Collapses every expanded entry except the one whose id equals the glossary_id extra, then
     * redraws the list. For example, with entries A, B (expanded) and C and an extra of A, B is
     * collapsed and A keeps whatever state it had.
     */
    BroadcastReceiver openItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (glossaryItems == null) {
                return;
            }

            try {
                String openId = extras.getString("glossary_id");
                for (int i = 0; i < glossaryItems.size(); ++i) {
                    GlossaryListItem next = glossaryItems.get(i);
                    if (next.getGlossId().equals(openId)) {
                        continue;
                    }
                    if (next.getExpanded()) {
                        next.setExpanded(false);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    };
}
