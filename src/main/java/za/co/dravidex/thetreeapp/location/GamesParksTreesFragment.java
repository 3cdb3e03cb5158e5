/*
 * Lists the trees of one game park through the list machinery of TreeFragmentBase. Both index
 * overrides read fields set from outside: indexByGuid filters by park name and indexById by park
 * id. setParkName and setParkId therefore need to be called before the view is created, because
 * onCreateView calls onAction while building the view.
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
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

/**Shows a list of trees for a particular game park.*/
public class GamesParksTreesFragment extends TreeFragmentBase {
    public static final String TAG = "GamesParksTreesFragment";
    /**
     * Name passed to TreeService.loadParkTrees; it stays null if setParkName is never called.
     */
    private String parkName;
    /**
     * Id passed to TreeService.loadParkTreesById; it stays 0 if setParkId is never called.
     */
    private int parkId;

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public void setParkId(int id) {
        this.parkId = id;
    }

    @Override
    protected HashMap<String, FullTreeInformation> indexByGuid(ArrayList<FullTreeInformation> fullTreeInformationList) {
        // The GUID-keyed map selects the park's trees by name, while the id-keyed map below
        // selects them by id, so both setters must describe the same park.
        return new TreeService().loadParkTrees(this.parkName, fullTreeInformationList);
    }

    @Override
    protected HashMap<Integer, FullTreeInformation> indexById(ArrayList<FullTreeInformation> fullTreeInformationList) {
        return new TreeService().loadParkTreesById(this.parkId, fullTreeInformationList);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inner = inflater.inflate(R.layout.fragment_treeslist, container, false);

        listView = (StickyListHeadersListView)inner.findViewById(R.id.sticky_headers_list);
        loadingLayout = (LinearLayout)inner.findViewById(R.id.llHeaderProgress);
        // The progress layout is made visible before onAction runs.
        loadingLayout.setVisibility(View.VISIBLE);

        // If onAction, the upgrade notice or the menu setup throws, the exception is logged and
        // the view is still returned, so the screen appears without its data.
        try {
            onAction();
            bindUpgradeNotice(inner);
            setHasOptionsMenu(true);
        }
        catch (Exception ex){
            ErrorHandler.logExceptionWithMessage(getActivity(), ex, "Error loading game parks data");
        }

        return inner;
    }

}
