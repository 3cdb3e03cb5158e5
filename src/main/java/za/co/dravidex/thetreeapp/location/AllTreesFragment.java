/*
 * Supplies the full tree set to TreeFragmentBase. Both index hooks switch the app container to
 * LocationType.NONE and then load every tree from TreeService, passing the matched trees through;
 * one returns them keyed by guid and the other keyed by numeric id.
 */
package za.co.dravidex.thetreeapp.location;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.enums.LocationType;
import za.co.dravidex.thetreeapp.listeners.ActionCallback;
import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class AllTreesFragment extends TreeFragmentBase implements ActionCallback {

    public static String TAG = "All SA";

    @Override
    protected HashMap<String, FullTreeInformation> indexByGuid(ArrayList<FullTreeInformation> matchedTrees) {
        // Both hooks reset the location type before querying, so whichever one runs leaves the
        // container at NONE.
        BaseApp.getContainer().setLocationType(LocationType.NONE, true);

        Log.d(TAG, "reset tree list to get all trees");

        TreeService srv = new TreeService();
        HashMap<String, FullTreeInformation> allTrees = srv.loadAllTrees(matchedTrees);

        Log.d(TAG, "done getting all trees from db");
        return allTrees;
    }

    @Override
    protected HashMap<Integer, FullTreeInformation> indexById(ArrayList<FullTreeInformation> matchedTrees) {
        BaseApp.getContainer().setLocationType(LocationType.NONE, true);
        Log.d(TAG, "reset tree list to get all trees");

        TreeService srv = new TreeService();
        HashMap<Integer, FullTreeInformation> allTrees = srv.loadAllTreesById(matchedTrees);

        Log.d(TAG, "done getting all trees from db");
        return allTrees;

    }
}
