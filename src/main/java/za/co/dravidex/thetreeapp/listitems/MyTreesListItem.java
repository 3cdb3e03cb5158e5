/*
 * Presents one stored Sighting as a list row showing its date, note and trip name, under a section
 * header whose text depends on the sighting order setting. Binding reuses a tagged holder when a
 * row view is passed in and inflates a new one otherwise. Tapping a row puts the sighting in the
 * app container as the current sighting and opens SightingFragment through the activity of the
 * item's fragment, which must be set beforehand. The trip name is resolved lazily through
 * TripService and used by both the row text and the trip header.
 */
package za.co.dravidex.thetreeapp.listitems;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.db.models.Trip;
import za.co.dravidex.thetreeapp.db.services.TripService;
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingFragment;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class MyTreesListItem extends BaseListItem
{
  private static final String TAG = "MyTreesItemVM";

  private Sighting sighting;
  private String tripName;

  public MyTreesListItem(Sighting sighting)
  {
    this.sighting = sighting;
  }

  private int getSightingId()
  {
    return sighting.getSightingId();
  }

  private String getNote()
  {
    return sighting.getDescription();
  }

  private String getDate()
  {
    return sighting.getFormattedDate();
  }

  @Override
  public String getDetail()
  {
    return sighting.getDescription();
  }


  @Override
  public View bindHeaderView(final Context context, View rowView, ViewGroup parent, BaseListItem item)
  {
    HeaderHolder holder;
    if (rowView != null)
    {
      holder = (HeaderHolder) rowView.getTag();
    }
    else
    {
      LayoutInflater inflater = LayoutInflater.from(context);
      rowView = inflater.inflate(R.layout.list_generic_header, parent, false);
      holder = new HeaderHolder(rowView);
    }
    // The tag is written again for reused rows; the header text comes from this instance rather
    // than the item argument.
    rowView.setTag(holder);
    holder.headerText.setText(getHeaderText());
    return rowView;
  }

  @Override
  public String getTitle()
  {
    return sighting.getFormattedDate();
  }

  @Override
  public View bindItemView(final Context context, View rowView, ViewGroup parent, BaseListItem item)
  {
    final MyTreesListItem myTreesItem = (MyTreesListItem) item;
    ItemHolder holder;
    if (rowView != null)
    {
      holder = (ItemHolder) rowView.getTag();
    }
    else
    {
      LayoutInflater inflater = LayoutInflater.from(context);
      rowView = inflater.inflate(R.layout.fragment_mytrees_item, parent, false);
      holder = new ItemHolder(rowView, myTreesItem);
      rowView.setTag(holder);
    }
    holder.dateView.setText(myTreesItem.getDate());
    holder.noteView.setText(myTreesItem.getNote());
    // The trip line uses this instance's trip name while date and note come from the item
    // argument; a null trip name leaves the view empty.
    holder.tripView.setText(getTripName());

    // The listener is replaced on each bind; it stores this instance's sighting and takes the
    // activity from the item's fragment.
    rowView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        MainActivity mainActivity = (MainActivity) myTreesItem.getFragment().getActivity();
        BaseApp.getContainer().currentSighting = sighting;
        // display sightings fragment
        SightingFragment fragment = new SightingFragment();
        mainActivity.showFragment(fragment, "SightingsFragment");
      }
    });

    return rowView;
  }

  @Override
  public String getHeaderText()
  {
    String headerText;

    // Order 1 groups by trip name, 2 by description and any other value by formatted date; under
    // order 1 a sighting with no trip id above zero gives a null header.
    switch (SettingsStore.getSightingOrder())
    {
    case 1:
      headerText = getTripName();
      break;
    case 2:
      headerText = sighting.getDescription();
      break;
    default:
      headerText = sighting.getFormattedDate();
      break;
    }
    return headerText;
  }

  /**
   * The name is looked up once and cached. A null trip id, -1 (stored locally) or 0 (from the
   * server) leaves it null, so the lookup runs again on each call. An id missing from the loaded trips caches "" and logs an error.
   */
  public String getTripName()
  {
    if (tripName == null)
    {
      Integer tripId = sighting.getTripId();

      if (tripId != null && tripId > 0)
      {
        Map<Integer, Trip> trips = TripService.loadTrips(false);
        Trip trip = trips.get(tripId);
        if (trip != null)
        {
          this.tripName = trip.name;
        }
        else
        {
          // Caching the empty string stops later calls from loading trips and logging again for
          // the same missing id.
          this.tripName = "";
          String error = "no trip found for tripid " + tripId;
          Log.e(TAG, error);
        }
      }
    }
    return this.tripName;
  }

  /**
   * Static, so a holder kept as a row tag holds no reference to an item instance.
   */
  public static class ItemHolder
  {
    TextView dateView;
    TextView noteView;
    TextView tripView;

    public ItemHolder(View view, MyTreesListItem myTreesListItem)
    {
      dateView = (TextView) view.findViewById(R.id.tvDate);
      noteView = (TextView) view.findViewById(R.id.tvNote);
      tripView = (TextView) view.findViewById(R.id.tvTrip);
    }
  }

  public class HeaderHolder
  {

    TextView headerText;

    public HeaderHolder(View view)
    {
      headerText = (TextView) view.findViewById(R.id.tvHeader);
    }
  }


}
