/*
 * Tree list screen covering all trees. It gives TreeFragmentBase its id-keyed and guid-keyed
 * indexes from TreeService's loadAllTreesById and loadAllTrees. It inflates the sticky-header list
 * layout and stores the progress layout and list in the base class fields before loading starts.
 */
package za.co.dravidex.thetreeapp.trees;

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
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

public class AllTreesFragment extends TreeFragmentBase {
    public static final String TAG = "AllTreesFragment";

    @Override
    protected HashMap<Integer, FullTreeInformation> indexById(ArrayList<FullTreeInformation> trees) {
        // A new TreeService is created for each index request.
        return new TreeService().loadAllTreesById(trees);
    }

    @Override
    protected HashMap<String, FullTreeInformation> indexByGuid(ArrayList<FullTreeInformation> trees) {
        return new TreeService().loadAllTrees(trees);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_treeslist, container, false);
        loadingLayout = (LinearLayout) v.findViewById(R.id.llHeaderProgress);
        listView = (StickyListHeadersListView) v.findViewById(R.id.sticky_headers_list);
        // Sets the shared navigator's listMode to 0 each time the view is created, before onAction
        // runs.
        BaseApp.getContainer().treeNavigator.listMode = 0;

        // A failure in menu setup, the upgrade notice or loading is logged with a message, and the
        // view is still returned, so the screen appears even when the list fails to load.
        try {
            setHasOptionsMenu(true);
            bindUpgradeNotice(v);
            onAction();
        } catch (Exception ex) {
            ErrorHandler.logExceptionWithMessage(getActivity(), ex, "Error loading tree list data");
        }
        return v;
    }
}
