package za.co.dravidex.thetreeapp.ui.utils;

/**
 * FragmentBase under the names the home and freemium screens use: the subtitle comes from
 * getSubtitleText and the visible state is the activated state.
 */
public abstract class BaseFragment extends FragmentBase
{
	protected CharSequence getSubtitleText()
	{
		return null;
	}

	@Override
	protected CharSequence getSubtitle()
	{
		return getSubtitleText();
	}

	protected boolean isBackAllowed()
	{
		return true;
	}

	protected boolean isFragmentVisible()
	{
		return isActive();
	}
}
