package za.co.dravidex.thetreeapp.listitems;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;

/**
 * The 'base' class for list items that bind their own header and item views
 */

public abstract class BaseListItem implements FuzzyItem {

    // score used for fuzzy indexing
    public int score;
    public int sortOrder;
    public boolean selected;
    public TreeFragmentBase.FuzzyBucket bucket;
    // whether this item is collapsed or not
    public boolean collapsed = false;
    /**
     * Set through setFragment. Click handlers in the subclasses use it to reach the hosting
     * activity, so it must be set before a row can be clicked.
     */
    protected Fragment fragment;

    public int getScore() {
      return score;
    }

    /**
     * Default for items with no extra id: always -1 here.
     */
    public Integer getOptionalId() {
      return -1;
    }

    /**
     * Same value as getScore, exposed through FuzzyItem.
     */
    @Override
    public int getFuzzyScore() {
        return score;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Updates the selection flag and the score returned by getScore and getFuzzyScore in one call.
     */
    public void setSelectedAndScore(boolean sel, int sc) {
      selected = sel;
      score = sc;
    }

    abstract public String getDetail();

    // methods to be overridden
  abstract public View bindHeaderView(Context context, View rowView, ViewGroup parent, BaseListItem item);
  abstract public View bindItemView(Context context, View rowView, ViewGroup parent, BaseListItem item);
  abstract public String getHeaderText();
  abstract public String getTitle();


  public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setBucket(TreeFragmentBase.FuzzyBucket btt) {
      bucket = btt;
    }

}
