/*
 * Supplies one page for each direct child of the structure tree's root. Each page is a
 * StructureListFragment told its index. Page titles and custom tab views use that child's
 * description. Before the tree has a root with children, the count is zero and titles and tab
 * views are null.
 */
package za.co.dravidex.thetreeapp.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureListFragment;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class FreeFlowPagerAdapter extends FragmentPagerAdapter {
    final static String TAG = "FreeFlowPagerAdapter";


    public FreeFlowPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        // Both the root and its child list must exist; otherwise zero pages are reported and an
        // error is logged.
        if(BaseApp.getContainer().getStructureTree().root != null && BaseApp.getContainer().getStructureTree().root.children !=null)
            return BaseApp.getContainer().getStructureTree().root.children.size();

        Log.e(TAG, "getCount() ... creating a fragment before the data is initialized");
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The index is bounds-checked against the root's children as well, so out-of-range
        // positions get a null title.
        if(BaseApp.getContainer().getStructureTree().root != null && BaseApp.getContainer().getStructureTree().root.children !=null && position < BaseApp.getContainer().getStructureTree().root.children.size())
            return BaseApp.getContainer().getStructureTree().root.children.get(position).description;

        Log.e(TAG, "getPageTitle() ... Trying to get a title while the StructureTree isn't initialized");
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; FragmentPagerAdapter calls this only when it holds
        // no fragment for that position, and the fragment uses the index to pick its root child.
        Fragment f = new StructureListFragment();
        ((StructureListFragment) f).setPosition(position);
        return f;
    }

    /**
     * Inflates the tab layout with no parent, so the caller must attach it, and fills it with the
     * same description used for the page title; returns null under the same conditions as
     * getPageTitle.
     */
    public View createTabView(Context context, int position) {
        View v = null;
        if(BaseApp.getContainer().getStructureTree().root != null && BaseApp.getContainer().getStructureTree().root.children !=null && position < BaseApp.getContainer().getStructureTree().root.children.size()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v =  inflater.inflate(R.layout.tab_free_flow, null);

            TextView tv = (TextView) v.findViewById(R.id.tab_free_flow_text);
            tv.setText(BaseApp.getContainer().getStructureTree().root.children.get(position).description);

            return v;
        }

        Log.e(TAG, "getPageTitle() ... Trying to get a title while the StructureTree isn't initialized");
        return null;
    }

}
