package za.co.dravidex.thetreeapp.listitems;

import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;

/**
 * Interface to be implemented by classes that want to be used in the list header fuzzy indexer
 */

public interface FuzzyItem {
  /**
   * Score the header indexer reads. BaseListItem returns its score field.
   */
  public int getFuzzyScore();
  public void setBucket(TreeFragmentBase.FuzzyBucket b);
}
