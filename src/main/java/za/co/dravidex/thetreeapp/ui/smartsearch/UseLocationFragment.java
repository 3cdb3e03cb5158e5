/*
 * First step of smart search: it sets how results relate to location. All locations and current
 * location record a LocationType in the container and open SearchTypeFragment directly. Select
 * location opens the map picker, which records SELECTED_LOCATION itself. The Next menu item skips
 * these choices and opens FreeFlowPagerFragment without changing the location type.
 */
package za.co.dravidex.thetreeapp.ui.smartsearch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.enums.LocationType;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaButton;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class UseLocationFragment extends FragmentBase {

    public static final String TAG = "SmartSearchSelectLocationTypeFragment";
    AlegreyaButton allLocationsButton;
    AlegreyaButton currentLocationButton;
    AlegreyaButton selectLocationButton;

    public UseLocationFragment() {
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_nexttext, menu);

        // Next opens the pager directly and leaves the stored location type as it was.
        menu.findItem(R.id.menuNext).setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ((MainActivity) getActivity()).showFragment(
                                new FreeFlowPagerFragment(),
                                "Smart search");
                        return true;
                    }
                });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_smartsearch_uselocation,
                container, false);

        allLocationsButton = (AlegreyaButton) root
                .findViewById(R.id.button_all_locations);
        currentLocationButton = (AlegreyaButton) root
                .findViewById(R.id.button_current_location);
        selectLocationButton = (AlegreyaButton) root
                .findViewById(R.id.button_select_location);

        allLocationsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With NONE, SearchTypeFragment treats the location as ready at once and
                        // starts no location load.
                        BaseApp.getContainer().setLocationType(LocationType.NONE, true);
                        ((MainActivity) getActivity()).showFragment(
                                new SearchTypeFragment(),
                                "FreeFlowPagerFragment");
                    }

                });

        currentLocationButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Current location is accepted only when the container already has
                        // coordinates; otherwise a toast is shown and the screen stays.
                        if (BaseApp.getContainer().currentLocation.hasLatLng()) {
                            BaseApp.getContainer().setLocationType(LocationType.CURRENT_LOCATION, true);
                            ((MainActivity) getActivity()).showFragment(
                                    new SearchTypeFragment(),
                                    "FreeFlowPagerFragment");
                        } else {
                            Toast.makeText(getActivity(), R.string.error_no_provider,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                });

        selectLocationButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).showFragment(
                                new SelectLocationFragment(),
                                SelectLocationFragment.FRAGMENT_TAG);
                    }

                });

        return root;
    }
}
