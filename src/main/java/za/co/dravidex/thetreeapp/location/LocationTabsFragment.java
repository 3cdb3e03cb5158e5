/*
 * Hosts a swipeable pager of location modes whose selected page drives the app-wide location type
 * kept in the shared AppContainer. onCreateView attaches the adapter, sets CURRENT_LOCATION as the
 * starting mode and registers the page listener. setupTabs then links the TabLayout to the pager
 * and applies custom tab views. On every page change the listener updates the location type,
 * refreshes the adapter and reapplies the tab views. The order of calls matters because linking
 * and refreshing tabs discards earlier custom views.
 */
package za.co.dravidex.thetreeapp.location;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.adapters.LocationPagerAdapter;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.enums.LocationType;
import za.co.dravidex.thetreeapp.ui.treeinformation.CustomSwipeViewPager;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

public class LocationTabsFragment extends FragmentBase {
    public static final String TAG = "LocationFragment";

    TabLayout tabLayout;
    CustomSwipeViewPager viewPager;
    private LocationPagerAdapter pagerAdapter;

    /**
     * Custom tab layouts are applied by fixed index: 0 select location, 1 current location, 2
     * Kruger trees, 3 other reserves. If a tab is missing, getTabAt returns null and the resulting
     * exception is only logged. Any tabs already set keep their custom views.
     */
    private void setupTabIcons() {
        try {
            tabLayout.getTabAt(1).setCustomView(R.layout.tab_current_location);
            tabLayout.getTabAt(0).setCustomView(R.layout.tab_select_location);
            tabLayout.getTabAt(2).setCustomView(R.layout.tab_kruger_trees);
            tabLayout.getTabAt(3).setCustomView(R.layout.tab_other_reserves);
        }
        catch (Exception ex) {
            Log.w("Adapter", "little exception, not end of world" + ex);
        }
    }


    /**
     * The adapter receives the TabLayout before setupWithViewPager creates the tabs from the
     * adapter. Icons are set last because creating the tabs replaces any custom views applied
     * before it.
     */
    private void setupTabs() {
        pagerAdapter.setTabLayout(this.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_location);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Options menu participation is requested before the layout is inflated.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_location, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (CustomSwipeViewPager) view.findViewById(R.id.viewpager);

        try {
            pagerAdapter = new LocationPagerAdapter(getChildFragmentManager(), getActivity());
            viewPager.setAdapter(pagerAdapter);

            // default is current location mode
            BaseApp.getContainer().setLocationType(LocationType.CURRENT_LOCATION, true);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int state) {
                    // Despite its name, the parameter is the index of the selected page, not a
                    // scroll state.
                    Log.d(TAG, "Page selected callback:" + state);
                    AppContainer app = BaseApp.getContainer();
                    // Maps page 0 to SELECTED_LOCATION, page 1 to CURRENT_LOCATION and page 2 to
                    // NONE. Page 3 and any higher index fall through to default and leave the
                    // location type unchanged.
                    switch (state) {
                        // selected
                        case 0:
                            app.setLocationType(LocationType.SELECTED_LOCATION, true);
                            break;

                        // current location
                        case 1:
                            // setLocationType returns the mode that actually became active. If
                            // current location cannot be provided, the result differs from
                            // CURRENT_LOCATION and a toast reports that no provider is available.
                            LocationType activeModeforLocationType = app.setLocationType(LocationType.CURRENT_LOCATION, true);
                            if (activeModeforLocationType == LocationType.CURRENT_LOCATION) {
                                // noop
                            } else {
                                // give message to user
                                Toast.makeText(getActivity(), R.string.error_no_provider, Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 2:
                            app.setLocationType(LocationType.NONE, true);
                            break;

                        default:
                    }

                    // Refreshing the adapter makes the linked TabLayout rebuild its tabs from the
                    // adapter, which drops the custom views. setupTabIcons must follow this call.
                    pagerAdapter.notifyDataSetChanged();
                    // restore tab icons
                    setupTabIcons();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            setupTabs();

        }
        catch (Exception ex) {
            // A failure anywhere in adapter, listener or tab setup is logged, and the partly
            // configured view is still returned.
            ErrorHandler.logExceptionWithMessage(getActivity(), ex, "Error loading location tabs and views");
        }
        return view;
    }

}
