/*
 * Works out layout sizes for icons from the screen when the object is built. An icon side is 20dp
 * in pixels plus 8% of the display width, and the small size is 35% of that. The LayoutParams
 * factories then reuse these fixed values, or convert a given dp value.
 */
package za.co.dravidex.thetreeapp.ui.utils;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.widget.LinearLayout;

public class IconSizer
{
	private Activity activity;
	private int iconSize;
	private int smallSize;

	public IconSizer(Activity activity)
	{
		this.activity = activity;
		Display display = activity.getWindowManager()
								  .getDefaultDisplay();
		Point size = new Point();
		final int unit = TypedValue.COMPLEX_UNIT_DIP;
		DisplayMetrics metrics = activity.getResources()
										 .getDisplayMetrics();
		display.getSize(size);
		float px = TypedValue.applyDimension(unit, 20.0f, metrics);
		// Example: density 2.0 on a 1080-px-wide display gives 40 + 86.4 = 126.4, so iconSize is
		// 126 and smallSize is (int) 44.24 = 44.
		float proportional = px + (size.x * 0.08f);
		iconSize = (int) proportional;
		smallSize = (int) (proportional * 0.35f);
	}

	public LinearLayout.LayoutParams createIconParams()
	{
		return new LinearLayout.LayoutParams(iconSize, iconSize);
	}

	public LinearLayout.LayoutParams createParamsForDp(int dp)
	{
		int unit = TypedValue.COMPLEX_UNIT_DIP;
		DisplayMetrics metrics = activity.getResources()
										 .getDisplayMetrics();
		float px = TypedValue.applyDimension(unit, dp, metrics);
		int size = (int) px;
		return new LinearLayout.LayoutParams(size, size);
	}

	public LinearLayout.LayoutParams createParamsForOrientation(boolean vertical)
	{
		// A vertical bar is smallSize wide and 1 px tall; otherwise it is 1 px wide and smallSize
		// tall.
		return new LinearLayout.LayoutParams(vertical?smallSize:1,!vertical?smallSize:1);
	}
}
