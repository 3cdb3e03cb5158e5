/*
 * Supplies four fixed location tabs to a ViewPager and builds a new fragment whenever the pager
 * asks for a position. Selecting the second page first sets the app container's location type to
 * the current location, then creates its fragment. The latest fragment returned is kept in
 * currentFragment. The titles and TabLayout are stored through setters for use by the tab setup
 * code.
 */
package za.co.dravidex.thetreeapp.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.enums.LocationType;
import za.co.dravidex.thetreeapp.location.AllTreesFragment;
import za.co.dravidex.thetreeapp.location.GameParksFragment;
import za.co.dravidex.thetreeapp.location.LocationTreeListFragment;
import za.co.dravidex.thetreeapp.location.SelectLocationFragment;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ErrorHandler;

public class LocationPagerAdapter extends FragmentPagerAdapter 
{
	private TabLayout tabLayout;
	private String[] titles;
	
	private Bundle args;
	/**
	 * Matches the four cases 0–3 in getItem.
	 */
	final int pageCount = 4;//getCount
	/**
	 * The fragment most recently built by getItem. The pager may build neighbouring pages ahead of
	 * time, so this is not always the page on screen.
	 */
	Fragment currentFragment;
	
	public LocationPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	public LocationPagerAdapter(FragmentManager fm, Context context, Bundle args) {
		super(fm);
		this.args = args;
	}
	
	@Override
	public int getCount() {
		return pageCount;
	}

	
	@Override
	public Object instantiateItem(ViewGroup container, int position){
		return super.instantiateItem(container, position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// -1 is PagerAdapter.POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages
		// where they are instead of recreating them.
		return -1;
	}
	
	@Override
	public Fragment getItem(int position) {
		try{			
			switch (position) {
				case 0:
					currentFragment = new SelectLocationFragment(false);
					break;
				case 1:
					// Writes shared container state before the fragment exists, so that fragment
					// is built after the location type has been changed.
					BaseApp.getContainer().setLocationType(LocationType.CURRENT_LOCATION,true);
					currentFragment = new LocationTreeListFragment();
					break;
				case 2:
					currentFragment = new AllTreesFragment();
					break;
				case 3:
					currentFragment = new GameParksFragment(false);
					break;
				default:
					// Positions outside 0–3 fall back to the select-location fragment.
					currentFragment = new SelectLocationFragment(false);
					break;
			}
		}catch (Exception e) {
			// Any failure while building a fragment is reported through ErrorHandler, and null is
			// returned to the pager.
			ErrorHandler.handleError(e, "error getting location tab");
			return null;
		}
		return currentFragment;
	}
	
	public void setTitles(String[] titles) {
		this.titles = titles;
	}
	
	public void setTabLayout(TabLayout tluk) {
		tabLayout = tluk;
	}
	
	private void configureTab(int position){
		// A null TabLayout or a missing tab throws here. It is caught and only logged as a
		// warning.
		try {
			switch (position) {
				case 0:tabLayout.getTabAt(0)
								.setCustomView(R.layout.tab_current_location);
					break;
				case 1:tabLayout.getTabAt(1)
								.setCustomView(R.layout.tab_select_location);
					break;
				case 2:tabLayout.getTabAt(2)
								.setCustomView(R.layout.tab_kruger_trees);
					break;
				case 3:tabLayout.getTabAt(3)
								.setCustomView(R.layout.tab_other_reserves);
					break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.w("Adapter", "little exception, not end of world" + e);
		}
	}
}
