/*
 * Provides a fixed set of five tree-information pages: image, distribution, details, sounds and
 * the user's trees. Every page gets the same arguments bundle. Each created fragment is kept in an
 * array by page index. When setCurrentPosition moves to a new page, the fragment stored there, if
 * any, is told it has become visible.
 */
package za.co.dravidex.thetreeapp.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import za.co.dravidex.thetreeapp.ui.treeinformation.MyTreesFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.SoundsFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.TreeDetailsFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.TreeDistributionFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.TreeImageFragment;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.ui.utils.TreeviewFragmentBase;

/**
 * This class provides the implementation of the ViewPagerAdapter
 */
public class TreePagerAdapter extends TreeInfoPagerAdapter {
    private final int pageCount2 = 5;
    private Bundle args2;
    /**
     * Filled by getItem, so a slot stays null until that page's fragment has been created.
     */
    private FragmentBase[] fragments = new FragmentBase[pageCount2];
    /**
     * Starts at -1 so the first call with any valid page counts as a change.
     */
    private int currentPosition2 = -1;

    public TreePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageCount2;
    }

    @Override
    public void setCurrentPosition(int newPosition) {
        // Repeated calls for the same page do nothing; newPosition must be 0 to 4, since it
        // indexes the fragment array.
        if(newPosition == currentPosition2) return;

        // Only the incoming fragment is notified, and only if getItem has already created it.
        if(fragments[newPosition] != null) {
            fragments[newPosition].onVisibilityChanged(true);
        }

        currentPosition2 = newPosition;
    }

    @Override
    public Fragment getItem(int pos) {

        // Out-of-range positions are mapped to 1, so for example -1 or 7 yields the distribution
        // page.
        if(pos<0 || pos > 4) {
            pos = 1;
        }

        TreeviewFragmentBase f;
        switch (pos)
        {
            case 0:
                f = new TreeImageFragment();
                break;
            case 1:
                f = new TreeDistributionFragment();
                break;
            case 2:
                f = new TreeDetailsFragment();
                break;
            case 3:
                f = new SoundsFragment();
                break;
            case 4:
                f = new MyTreesFragment();
                break;
            default:
                f = new TreeDetailsFragment();
                break;
        }

        f.setArguments(args2);

        // The newest fragment for each index replaces any earlier one, so setCurrentPosition
        // always reaches the last one created.
        fragments[pos] = f;

        return f;
    }


    /**
     * Every page receives this bundle through setArguments; with the two-argument constructor
     * they receive null.
     */
    public TreePagerAdapter(FragmentManager fm, Context context, Bundle bundle) {
        super(fm);

        args2 = bundle;
    }
}
