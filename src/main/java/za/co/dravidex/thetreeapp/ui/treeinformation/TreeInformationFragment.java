/*
 * Shows one tree's details as a tabbed pager, with a remove button, an optional search match score
 * and previous/next arrows. onCreateView finds the views and sets the button and score visibility
 * from the shared container. It then picks a pager adapter according to whether the sounds tab is
 * enabled, and selects either the first or the last tab. Each page change updates the adapter's
 * current position and restyles every tab, so only the selected tab gets the highlight colour.
 */
package za.co.dravidex.thetreeapp.ui.treeinformation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.adapters.TreeInfoPagerAdapter;
import za.co.dravidex.thetreeapp.adapters.TreePagerAdapter;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.listitems.TreeListItem;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

public class TreeInformationFragment extends FragmentBase {
    public static final String TAG = "TreeInformationFragment";
    public static final String SHORT_TAG = "TreeInformationFrg";

    TabLayout tabLayout;
    CustomSwipeViewPager viewPager;

    private View removeButton;
    private TextView matchScoreText;

    private TreeInfoPagerAdapter adapter;

    /**
     * Set before the view is created to open on the last tab instead of the first.
     */
    private boolean openOnLastTab;
    private boolean hasSoundsTab;


    /**
     * The styling order must match the adapter's pages. With sounds enabled it is images,
     * distribution, technical, sounds; otherwise it is images, technical, distribution. The
     * tab_mytrees layout comes last in both cases.
     */
    private void updateTabColors(int selectedPosition) {
        Log.d(TAG, "tab view position changed to " + selectedPosition);
        int index = 0;
        styleTab(index++, selectedPosition, R.layout.tab_images);
        if (hasSoundsTab) {
            styleTab(index++, selectedPosition, R.layout.tab_distribution);
            styleTab(index++, selectedPosition, R.layout.tab_technical);
            styleTab(index++, selectedPosition, R.layout.tab_sounds);
        } else {
            styleTab(index++, selectedPosition, R.layout.tab_technical);
            styleTab(index++, selectedPosition, R.layout.tab_distribution);
        }
        styleTab(index++, selectedPosition, R.layout.tab_mytrees);
    }

    private void setupRemoveButton() {

        // The click listener is attached only when the button is shown at setup time.
        if (!updateRemoveVisibility())
            return;

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is rechecked after removal, so the button hides once no filter nodes
                // remain.
                BaseApp.getContainer().treeNavigator.removeCurrent();
                updateRemoveVisibility();
            }
        });
    }

    private boolean updateRemoveVisibility() {
        AppContainer container = BaseApp.getContainer();

        // ensure visiblity
        boolean shouldShow = container.getStructureTree().getFilterNodesInOrderAdded().size() >= 1;
        removeButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

        return shouldShow;
    }

    private void styleTab(int tabIndex, int selectedTabIndex, int viewId) {
        TabLayout.Tab tab;
        tab = tabLayout.getTabAt(tabIndex);
        if (tab == null)
            return;
        View tabView = tab.getCustomView();
        // A custom view is created from the given layout the first time a tab is styled, then
        // reused.
        if (tabView == null) {
            tab.setCustomView(viewId);
            tabView = tab.getCustomView();
        }
        if (tabView == null)
            return;
        if (tabIndex == selectedTabIndex)
            tabView.setBackgroundResource(R.color.c6_h1);
        else
            tabView.setBackgroundResource(R.color.c1_h5);
    }

    private void selectTab(int index) {
        // Binds the tabs to the pager first, so the tabs exist when updateTabColors styles them.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(index);
        adapter.setCurrentPosition(index);
        updateTabColors(index);
    }

    public void setOpenOnLastTab(boolean openOnLastTab) {
        this.openOnLastTab = openOnLastTab;
    }

    public void showMatchScore(int score) {
        matchScoreText.setText(score + "% Match with search criteria");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // This resource flag picks both the adapter class and the tab order used in
        // updateTabColors.
        hasSoundsTab = getResources().getBoolean(R.bool.tab_sounds);

        View rootView = inflater.inflate(R.layout.fragment_treeinformation, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (CustomSwipeViewPager) rootView.findViewById(R.id.viewpager);
        removeButton = rootView.findViewById(R.id.info_remove_from_list);
        matchScoreText = (TextView) rootView.findViewById(R.id.info_smartsearch_score);
        AppContainer container1 = BaseApp.getContainer();
        // Must run after removeButton is found, because updateRemoveVisibility sets its
        // visibility. The score shows only when the button is visible and the structure tree has
        // checks.
        boolean showMatchScore = updateRemoveVisibility() && container1.getStructureTree().hasChecks();
        matchScoreText.setVisibility(showMatchScore ? View.VISIBLE : View.GONE);
        if (showMatchScore) {
            showMatchScore(container1.treeNavigator.currentTree.matchingScore);
        }

        setupRemoveButton();

        // add listeners for tree navigation
        View left = rootView.findViewById(R.id.treeinfo_left);
        View right = rootView.findViewById(R.id.treeinfo_right);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // left means less, or previous
                TreeNavigator.navigateTree(false);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // right means more, or next
                TreeNavigator.navigateTree(true);
            }
        });

        // Any failure while building the pager or the title is logged, and the root view is still
        // returned.
        try {

            TreeListItem treeItem = new TreeListItem(BaseApp.getContainer().treeNavigator.currentTree, 0, false);

            // A new adapter is created only when the pager has none yet.
            if (viewPager.getAdapter() == null) {
                // ensure correct pager adpater
                if (hasSoundsTab)
                    this.adapter = new TreePagerAdapter(getChildFragmentManager(), getActivity().getApplicationContext(), getArguments());
                else
                    this.adapter = new TreeInfoPagerAdapter(getChildFragmentManager(), getActivity().getApplicationContext(), getArguments());
                viewPager.setAdapter(adapter);
            } else {
                Log.d(TAG, "found old adapter");
            }

            // ensure refresh with new data
            adapter.notifyDataSetChanged();
            viewPager.refresh();

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    adapter.setCurrentPosition(position);
                    updateTabColors(position);
                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageScrollStateChanged(int state) {}
            });

            setSpannedTitle(treeItem.getTreeInformation().getPrimaryTextSpan());
            // The last tab is index 4 with sounds enabled (five tabs) and 3 without (four);
            // otherwise index 0 is selected.
            selectTab(openOnLastTab ? hasSoundsTab ? 4 : 3 : 0);


        } catch (Exception e) {
            ErrorHandler.logExceptionWithMessage(getActivity(), e, "Error tree information tabs and views");
        }

        return rootView;
    }

    @Override
    protected String getTitleText() {
        // Empty because the title is set as spanned text from the current tree's primary text in
        // onCreateView.
        return "";
    }
}
