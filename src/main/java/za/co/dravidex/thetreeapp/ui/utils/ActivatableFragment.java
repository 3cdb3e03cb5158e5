package za.co.dravidex.thetreeapp.ui.utils;

import za.co.dravidex.thetreeapp.MainActivity;

/**
 * A screen that MainActivity shows: it is told when it becomes or stops being the current one.
 */
public interface ActivatableFragment
{
	void setActivated(MainActivity activity, boolean isVisible);
}
