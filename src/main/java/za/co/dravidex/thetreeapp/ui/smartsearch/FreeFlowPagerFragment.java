/*
 * Hosts tabs over the structure tree for a free-flow tree search and keeps the activity title
 * showing how many trees are selected. Building the view sets up the tab pages, sets the title and
 * registers a local receiver. The reset button clears the structure tree and broadcasts a change,
 * and the receiver then recomputes the title. The menu item resets the tree navigator and opens
 * SmartSearchFragment.
 */
package za.co.dravidex.thetreeapp.ui.smartsearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.adapters.FreeFlowPagerAdapter;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.ui.utils.BaseFragment;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaButton;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class FreeFlowPagerFragment extends BaseFragment {

    private static final String LOG_TAG = "FreeFlowPagFr";
    public static final String TAG = "FreeFlowPagerFragment";

    TabLayout tabLayout;
    ViewPager  viewPager;
    FreeFlowPagerAdapter pagerAdapter;
    AlegreyaButton resetButton;

    /**
     * Builds a fresh pager adapter on each call, attaches it and links the tabs to the pager, then
     * replaces each tab's default view with the adapter's custom one. setupWithViewPager must run
     * first so the tabs exist for getTabAt.
     */
    private void populateTabs() {

        Log.e(LOG_TAG, "populateData()");

        // The structure tree is fetched before the adapter is built; the returned value is not
        // kept here.
        BaseApp.getContainer().getStructureTree();

        pagerAdapter = new FreeFlowPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < pagerAdapter.getCount(); i++) {

            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(getActivity(), i));
        }
    }

    private void updateTitle() {

        // The count both picks the plural form and fills in the number, so 1 selects the singular
        // text and 5 the plural.
        int selectedTreesNo = (new TreeService()).getSelectedCount();

        getActivity().setTitle(getResources().getQuantityString(R.plurals.title_trees_with_count,
                selectedTreesNo, selectedTreesNo));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_free_flow_pager, container, false);

        tabLayout = view.findViewById(R.id.free_flow_tabLayout);
        viewPager = view.findViewById(R.id.viewpager);
        resetButton = view.findViewById(R.id.guided_search_button_reset);

        setHasOptionsMenu(true);

        // Registered on each view creation, so onDestroyView must unregister it. Otherwise receivers pile up
        // and the title updates repeat. The action string must match the one broadcast by the
        // reset button.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(treeChangedReceiver,
                new IntentFilter("structure_tree_changed"));

        populateTabs();

        updateTitle();

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tree is reset before the broadcast goes out, so listeners react to the
                // already reset tree.
                BaseApp.getContainer().getStructureTree().reset();

                LocalBroadcastManager.getInstance(getActivity())
                        .sendBroadcast(new Intent("structure_tree_changed"));
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the same receiver instance that onCreateView registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(treeChangedReceiver);

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_for_trees, menu);

        // Resets the navigator before showing the search, so the search opens from the navigator's
        // reset state.
        menu.findItem(R.id.menu_view_trees).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                BaseApp.getContainer().treeNavigator.reset();
                ((MainActivity) getActivity()).showFragment(new SmartSearchFragment(), "SmartSearchTreeFragment");
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * One receiver object per fragment instance, so registering and unregistering refer to the
     * same object.
     */
    private BroadcastReceiver treeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTitle();
        }
    };

    @Override
    protected String getTitleText() {
        return null;  // this fragment does not have one because the title must change dynamically
    }
}
