/*
 * Shows a tree list whose contents follow the app-wide location type read from AppContainer each
 * time an index is built. The two index hooks use the same switch, so the GUID map and the id map
 * always cover the same set of trees. onCreateView only binds the list, progress layout and
 * upgrade notice. Unlike the park list, it neither calls onAction nor shows the progress layout
 * itself.
 */
package za.co.dravidex.thetreeapp.location;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class LocationTreeListFragment extends TreeFragmentBase {
	public static final String TAG = "LocationTreeList";

    @Override
    protected HashMap<String,FullTreeInformation> indexByGuid(ArrayList<FullTreeInformation> fullTreeInformationList) {
        AppContainer app = BaseApp.getContainer();
        TreeService treeService = new TreeService();

        // Selected location, current location and selected park use the selected-tree set. NONE
        // and any other type fall back to all trees.
        switch (app.getLocationType()) {
            case SELECTED_LOCATION:
            case CURRENT_LOCATION:
            case SELECTED_PARK:
                return treeService.loadSelectedTrees(fullTreeInformationList);

            case NONE:
            default:
                return treeService.loadAllTrees(fullTreeInformationList);
        }
    }

    @Override
	protected HashMap<Integer, FullTreeInformation> indexById( ArrayList<FullTreeInformation> fullTreeInformationList) {
        AppContainer app = BaseApp.getContainer();
        TreeService treeService = new TreeService();

        switch (app.getLocationType()) {
            case SELECTED_LOCATION:
            case CURRENT_LOCATION:
            case SELECTED_PARK:
                return treeService.loadSelectedTreesById(fullTreeInformationList);

            case NONE:
            default:
                return treeService.loadAllTreesById(fullTreeInformationList);
        }
    }

    @Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Both tree list fragments inflate the same layout, which supplies the sticky-header list
		// and the progress layout.
		View view = inflater.inflate(R.layout.fragment_treeslist, container, false);
		loadingLayout = (LinearLayout)view.findViewById(R.id.llHeaderProgress);
		listView = (StickyListHeadersListView)view.findViewById(R.id.sticky_headers_list);
        bindUpgradeNotice(view);

		return view;
	}

}
