/*
 * Keeps an activated flag for the fragment and drives it from the lifecycle and the user-visible
 * hint: onStart and onResume activate unless activation is pending, onStop always deactivates, and
 * setUserVisibleHint activates or deactivates directly. On activation, setActivated runs
 * onActivated and then pushes title, footer text, subtitle, menu state and search setup into
 * MainActivity through overridable hooks. On deactivation it runs onDeactivated and hides the soft
 * keyboard.
 */
package za.co.dravidex.thetreeapp.ui.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.ui.view.SearchView;

public abstract class FragmentBase extends Fragment implements ActivatableFragment
{
	private static final String TAG = "FragmentBase";
	/**
	 * Shared no-op callbacks that getSearchCallbacks returns unless a subclass overrides it: back
	 * clicks do nothing, there is no back label, and search is not resettable.
	 */
	private static SearchView.BackCallback emptySearchCallbacks = new SearchView.BackCallback()
	{

		@Override
		public void onBackClick(boolean pause, View searchButton)
		{

		}

		@Override
		public String getBackLabel()
		{
			return null;
		}

		@Override
		public boolean isResettable()
		{
			return false;
		}
	};
	/**
	 * isActivated is the state that setActivated compares against. pendingActivation is true while
	 * the user-visible hint is false, and it stops onStart and onResume from activating. isStarted
	 * follows onStart and onStop.
	 */
	private boolean isActivated, pendingActivation, isStarted;

	public void onVisibilityChanged(boolean visible)
	{
	}

	/**
	 * Hides the soft keyboard of whichever view in the activity holds focus; with no focused view
	 * there is nothing to hide.
	 */
	private void hideKeyboard()
	{
		MainActivity activity = ((MainActivity) getMainActivity());

		View view = activity.getCurrentFocus();
		if (view != null)
		{
			InputMethodManager manager = (InputMethodManager) getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void setTitleFromRes(int titleResourceId)
	{
		CharSequence titleText = getText(titleResourceId);
		Spannable title1 = new SpannableStringBuilder(titleText);
		setSpannedTitle(title1);
	}

	private void setToolbarState(int titleResourceId, boolean subTitleVisible)
	{
		MainActivity activity = (MainActivity) getActivity();
		activity.setTitleFromResource(titleResourceId, subTitleVisible);
	}

	private void setActivitySubtitle(String subText, boolean subTitleVisible)
	{
		((MainActivity) getActivity()).setTitleHtml(subText, subTitleVisible);
	}

	@Override
	public void setUserVisibleHint(boolean isVisible)
	{
		super.setUserVisibleHint(isVisible);
		// A false hint marks activation as pending, so a later onStart or onResume does not
		// activate a page that is not shown. Before the fragment is attached the activity is null,
		// and only this flag is recorded.
		pendingActivation = !isVisible;

		MainActivity activity = getMainActivity();

		if (activity != null)
		{
			setActivated(activity, isVisible);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (pendingActivation)
		{
			return;
		}

		setActivated(getMainActivity(), true);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		isStarted = true;

		if (pendingActivation)
		{
			return;
		}

		setActivated(getMainActivity(), true);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		isStarted = false;

		// Stopping deactivates whatever pendingActivation holds, so onDeactivated runs and the
		// keyboard is hidden.
		setActivated(getMainActivity(), false);
	}

	protected SearchView.BackCallback getSearchCallbacks()
	{
		return emptySearchCallbacks;
	}

	protected MainActivity getMainActivity()
	{
		return ((MainActivity) getActivity());
	}

	/**
	 * called for host to determine if the fragment is active or not (i.e. should do updates etc)
	 */
	protected boolean isActive()
	{
		return isActivated;
	}

	protected String getFooterText(View footerTextView)
	{
		return null;
	}

	public final void setActivated(MainActivity activity, boolean isVisible)
	{
		// Calls with an unchanged state are ignored, so onStart followed by onResume activates
		// only once.
		if (isActivated == isVisible)
		{
			return;
		}

		isActivated = isVisible;

		if (isVisible)
		{
			onActivated();

			CharSequence title = getTitleText();

			Log.d(TAG, String.format("Class %s got title: %s and activated", this, title));

			// A null title hides the title box and sets no title. Spanned is checked before
			// String, and any other CharSequence type is not applied as a title.
			activity.setTitleBoxVisible(title != null);

			if (title instanceof Spanned)
			{
				setSpannedTitle((Spanned) title);
			}
			else if (title instanceof String)
			{
				setPlainTitle((String) title);
			}
			activity.setSearchAltText(getFooterText(activity.searchAltButton));
			activity.setSubheading(getSubtitle());
			activity.updateMenuButtons(isSearchEnabled());
			activity.setCancelButtonVisible(isSearchVisible());
			// The hooks are read after onActivated has run, so subclasses can prepare state there.
			// setupSearchView's result, the search callbacks and getTreeFragment go to
			// activity.searchTrees together.
			activity.searchTrees(setupSearchView(activity.searchView), getSearchCallbacks(), getTreeFragment());
			activity.setOfferUpgradeVisible(showsBackButton());
		}
		else
		{
			Log.d(TAG, String.format("Class %s with title: %s got deactivated", this, getTitleText()));
			onDeactivated();
			hideKeyboard();
		}
	}

	protected void setSpannedTitle(Spanned title)
	{
		((MainActivity) getActivity()).setTitleSpanned(title);
	}

	protected void setPlainTitle(String title)
	{
		getActivity().setTitle(title);
	}

	protected String setupSearchView(SearchView searchTextView)
	{
		return null;
	}

	/**
	 * override if search should be possible
	 */
	protected boolean isSearchEnabled()
	{
		return false;
	}

	/**
	 * override if search visibility should be toggled; e.g. search button should show and hide
	 */
	protected boolean isSearchVisible()
	{
		return false;
	}

	protected void onActivated()
	{

	}

	protected void onDeactivated()
	{

	}

	protected CharSequence getSubtitle()
	{
		return null;
	}

	protected abstract CharSequence getTitleText();

	/**
	 * some fragments can contain tree searches
	 */
	protected TreeFragmentBase getTreeFragment()
	{
		return null;
	}

	protected boolean showsBackButton()
	{
		return false;
	}
}
