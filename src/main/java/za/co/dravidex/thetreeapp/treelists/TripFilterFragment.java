package za.co.dravidex.thetreeapp.treelists;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.models.Trip;
import za.co.dravidex.thetreeapp.db.services.TripService;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.ui.view.Font1View;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class TripFilterFragment extends FragmentBase
{
	// instance fields

	private LayoutInflater inflater;

	// static fields
	public static final String LOG_TAG = "FilterByTrip";

	// instance methods

	@Override
	protected CharSequence getTitleText()
	{
		return "Sightings List";
	}

	@Override
	protected boolean isSearchVisible()
	{
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		// Kept for the adapter, which inflates its item views after this method returns.
		this.inflater = inflater;
		View root = inflater.inflate(R.layout.fragment_choose_trip, parent, false);
		final Spinner spinner = (Spinner) root.findViewById(R.id.trip_chooser_spinner);

		TripSpinnerAdapter adapter = new TripSpinnerAdapter(spinner);
		spinner.setAdapter(adapter);
		// Runs after setAdapter so the spinner has items to select.
		adapter.syncSelection();

		View clear = root.findViewById(R.id.trip_chooser_clear);
		clear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// set the selected trip to nothing
				BaseApp.getContainer().selectedTrip = null;
				// Going back leaves this screen with the filter cleared.
				getMainActivity().onBackPressed();
			}
		});

		View syncGuide = root.findViewById(R.id.trip_chooser_open_website);
		syncGuide.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Uri uri = Uri.parse(BaseApp.getInstance().getResources().getString(R.string.sync_register));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		return root;
	}

	private class TripSpinnerAdapter implements SpinnerAdapter, AdapterView.OnItemSelectedListener
	{
		// instance fields
		private Spinner spinner;
		/**
		 * The position chosen by syncSelection(); onItemSelected() leaves the screen only when a
		 * selection differs from it.
		 */
		private int selectedPosition;
		private TreeMap<Integer, String> positionToTrip = new TreeMap<>();
		private TreeMap<String, Integer> tripToPosition = new TreeMap<>();

		HashSet<DataSetObserver> observers = new HashSet<>();

		// constructor
		TripSpinnerAdapter(Spinner spinner)
		{
			this.spinner = spinner;
			// retrieve the list of trips
			TreeMap<Integer, Trip> allTrips = TripService.getAllTrips();

			// now put them into an alphabetical tree set
			TreeSet<String> tripNames = new TreeSet<>();
			for (Trip trip : allTrips.values())
				tripNames.add(trip.name);

			// add items for the default
			this.positionToTrip.put(0, "<none>");

			// now fill the maps
			int position = 1;
			for (String tripName : tripNames)
			{
				this.tripToPosition.put(tripName, position);
				this.positionToTrip.put(position, tripName);
				position++;
			}
		}

		private View createItemView(View view, int position, boolean isDropDown, ViewGroup parent)
		{
			TextView inner;
			// A recycled view is reused only when it is a Font1View; anything else gets a freshly
			// inflated list_item_trip view.
			if (!(view instanceof Font1View))
			{
				inner = (TextView) TripFilterFragment.this.inflater.inflate(
						R.layout.list_item_trip, parent, false);
			}
			else
				inner = (TextView) view;
			inner.setText(this.positionToTrip.get(position));
			return inner;
		}

		@Override
		public String getItem(int position)
		{
			if (position > 0 && position < this.positionToTrip.size())
				return this.positionToTrip.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position)
		{
			// Ids equal positions, which is what lets hasStableIds() report true.
			return position;
		}

		@Override
		public int getItemViewType(int position)
		{
			return 0;
		}

		@Override
		public View getDropDownView(int position, View view, ViewGroup parent)
		{
			return createItemView(view, position, true, parent);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			return createItemView(view, position, false, parent);
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public boolean isEmpty()
		{
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
			this.observers.add(observer);
		}

		public void syncSelection()
		{
			// turn off the listener
			this.spinner.setOnItemSelectedListener(null);
			String tripName = BaseApp.getContainer().selectedTrip;
			Integer position = null;
			if (tripName != null)
				position = this.tripToPosition.get(tripName);
			if (position == null)
				position = 0;
			this.selectedPosition = position;

			spinner.setSelection(position);

			// Observers registered through the adapter are told to refresh.
			for (DataSetObserver observer : this.observers)
				observer.onChanged();
			this.spinner.setOnItemSelectedListener(this);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			this.observers.remove(observer);
		}

		@Override
		public int getCount()
		{
			return this.positionToTrip.size();
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int which, long id)
		{
			// Position 0 maps to a null filter. For example, if synced at 2, a callback for 2 only
			// rewrites the same name and stays here, while picking 1 stores "Baobab" and goes
			// back.
			BaseApp.getContainer().selectedTrip = which == 0 ? null : this.getItem(which);
			if (selectedPosition != which)
				getMainActivity().onBackPressed();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			// Having nothing selected also clears the filter, but does not leave the screen.
			BaseApp.getContainer().selectedTrip = null;
			Log.d(LOG_TAG, "on nothing selected");
		}

	} // end of inner class
}
