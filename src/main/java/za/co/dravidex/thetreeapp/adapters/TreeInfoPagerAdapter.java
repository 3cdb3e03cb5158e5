/*
 * Supplies four tree-information fragments to a ViewPager: images, details, distribution and the
 * user's trees. Each page receives the same args bundle. setCurrentPosition records a position but
 * never changes which pages are built.
 */
package za.co.dravidex.thetreeapp.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import za.co.dravidex.thetreeapp.ui.treeinformation.MyTreesFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.TreeDetailsFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.TreeDistributionFragment;
import za.co.dravidex.thetreeapp.ui.treeinformation.TreeImageFragment;

public class TreeInfoPagerAdapter extends FragmentPagerAdapter
{
	private Bundle args;
	private final int pageCount = 4;
	/**
	 * -1 means no position has been recorded, so the first setCurrentPosition call with any
	 * non-negative position stores it.
	 */
	private int currentPosition = -1;

	public TreeInfoPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public TreeInfoPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	public TreeInfoPagerAdapter(FragmentManager fm, Context context, Bundle args) {
		super(fm);
		this.args = args;
	}


	@Override
	public Fragment getItem(int position) {

		// Out-of-range positions are forced to 1. Example: position 7 becomes 1 and yields
		// TreeDetailsFragment, so the default case below is never reached.
		if (position < 0 || position > 3){
			position = 1;
		}

		Fragment fragment = null;

		switch (position) {
			case 0: TreeImageFragment infoImageFragment = new TreeImageFragment();
				fragment = infoImageFragment;
				break;
			case 1: TreeDetailsFragment detailFragment = new TreeDetailsFragment();
				fragment = detailFragment;
				break;
			case 2:
				TreeDistributionFragment distroFragment = new TreeDistributionFragment();
				fragment = distroFragment;
				break;
			case 3:
				MyTreesFragment listFragment = new MyTreesFragment();
				fragment = listFragment;
				break;
			default:fragment = new TreeDetailsFragment();
				break;
		}

		// Every page gets the same Bundle instance, which is null when the constructor received no
		// args.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return pageCount;
	}


	public void setCurrentPosition(int currentPosition) {

		// ignore the same position
		if(this.currentPosition == currentPosition)
			return;

		// Only stored when it differs from the current value.
		this.currentPosition = currentPosition;
	}
}
