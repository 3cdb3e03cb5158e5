/*
 * Adapts a TreeInfo row into a list entry for choosing a park, binding a section header and a
 * clickable name row into recycled views. Each bind method is given a row view that is either null
 * or one built earlier, and finds its child views through a holder stored as the row's tag. A
 * click on the row body records the chosen park in the app container, then either leaves the
 * screen in pick mode or opens GamesParksTreesFragment for that park. The inherited fragment field
 * must be set before a row is clicked, since the click handler reaches the activity through it.
 */
package za.co.dravidex.thetreeapp.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.db.models.TreeInfo;
import za.co.dravidex.thetreeapp.location.GamesParksTreesFragment;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class GameParksListItem extends BaseListItem
{
    private String name;
    private final int id;
    private String description;
    private String region;
    private String sectionLetter;
    private boolean favourite;
    private boolean pickMode;

    /**
     * Values are copied once from TreeInfo: code becomes name, count becomes id, name becomes
     * description, family becomes region, species becomes section letter and flagged becomes
     * favourite.
     */
    public GameParksListItem(TreeInfo treeInfo, boolean pickMode)
    {
        name = treeInfo.getCode();
        id = treeInfo.getCount();
        description = treeInfo.getName();
        region = treeInfo.getFamily();
        sectionLetter = treeInfo.getSpecies();
        favourite = treeInfo.isFlagged();
        this.pickMode = pickMode;
    }

    public boolean isFavourite()
    {
        return favourite;
    }

    public void setFavourite(boolean favourite)
    {
        this.favourite = favourite;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public void setSectionLetter(String sectionLetter)
    {
        this.sectionLetter = sectionLetter;
    }

    public String getRegion()
    {
        return region;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public int getId()
    {
        return id;
    }

    public String getSectionLetter()
    {
        return sectionLetter;
    }

    @Override
    public String getDetail()
    {
        return getDescription();
    }

    @Override
    public View bindHeaderView(Context context, View rowView, ViewGroup parent, BaseListItem item)
    {
        final GameParksListItem gameParksListItem = (GameParksListItem) item;
        HeaderHolder holder;
        // A non-null rowView must carry a HeaderHolder tag from an earlier call here, or the cast
        // fails.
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
        rowView.setTag(holder);
        // Header text comes from this instance rather than the item argument, so the two agree
        // only when the item is this object.
        holder.headerText.setText(getHeaderText());
        return rowView;
    }

    @Override
    public String getTitle()
    {
        return getDescription();
    }

    @Override
    public View bindItemView(Context context, View rowView, ViewGroup parent, BaseListItem item)
    {
        final GameParksListItem gameParksItem = (GameParksListItem) item;
        ItemHolder holder;
        if (rowView != null)
        {
            holder = (ItemHolder) rowView.getTag();
        }
        else
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.list_item_gameparks, parent, false);
            holder = new ItemHolder(rowView);
            // Unlike the header path, the tag is set only when the row is first inflated; a reused
            // row keeps the holder it already has.
            rowView.setTag(holder);
        }
        holder.nameView.setText(gameParksItem.getDescription());

        // A new listener is attached on every bind, so a recycled row acts on the item it
        // currently shows.
        holder.bodyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Here fragment is still the inherited field, because the local variable of the
                // same name is declared only afterwards.
                MainActivity mainActivity = (MainActivity) fragment.getActivity();
                BaseApp.getContainer().treeNavigator.reset();
                GamesParksTreesFragment fragment = new GamesParksTreesFragment();
                // The third argument is true only outside pick mode.
                BaseApp.getContainer().setSelectedPark
                        (
                                gameParksItem.getId(),
                                gameParksItem.getTitle(),
                                !pickMode
                        );
                fragment.setParkId(gameParksItem.getId());
                // In pick mode the selection stored above is the result and the screen is simply
                // popped; otherwise the new fragment, already given the park id, is shown.
                if(pickMode)
                {
                    mainActivity.onBackPressed();
                }
                else
                {
                    mainActivity.showFragment(fragment, "GamesParksTreesFragment");
                }
            }
        });
        return rowView;
    }

    @Override
    public String getHeaderText()
    {
        return getSectionLetter();
    }

    public class ItemHolder
    {
        TextView nameView;
        LinearLayout bodyLayout;

        public ItemHolder(View view)
        {
            nameView = (TextView) view.findViewById(R.id.tvName);
            bodyLayout = (LinearLayout) view.findViewById(R.id.llBody);
        }
    }

    public class HeaderHolder
    {
        TextView headerText;

        public HeaderHolder(View pView)
        {
            headerText = (TextView) pView.findViewById(R.id.tvHeader);
        }
    }

}
