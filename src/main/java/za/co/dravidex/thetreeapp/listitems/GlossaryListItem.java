/*
 * Wraps a Glossary record as an expandable list row whose title toggles an HTML description and
 * whose optional info button opens a hotspot dialog. Rows are grouped under headers made from the
 * first letter of the title. Links inside the description are cut down to their last path segment
 * and handed to the TextCallback given at construction. Expand state lives on the item, not the
 * view, so a recycled row is redrawn from it on each bind, and each toggle is announced by a local
 * broadcast carrying the glossary id.
 */
package za.co.dravidex.thetreeapp.listitems;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.models.Glossary;
import za.co.dravidex.thetreeapp.dialogs.InfoHotSpotDialog;
import za.co.dravidex.thetreeapp.listeners.TextCallback;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.HtmlLinkifier;

public class GlossaryListItem extends BaseListItem
{
    private static final String TAG = "GlossaryItemVM";

    private String glossId;
    private String title;
    private String structureId;
    private String infoHotspotId;
    private String text;
    private TextCallback clickListener;
    /**
     * Boxed flag set to false in the constructor; the bind code unboxes it, so it must not be set
     * to null.
     */
    private Boolean expanded;

    public GlossaryListItem(Glossary glossary, TextCallback clickListener)
    {
        glossId = glossary.getGlossID();
        title = glossary.getGlossaryTitle();
        text = glossary.getGlossaryText();
        structureId = glossary.getStructureID();
        infoHotspotId = glossary.getInfoHotspotID();
        expanded = false;
        this.clickListener = clickListener;
    }

    public Boolean getExpanded()
    {
        return expanded;
    }

    public void setExpanded(Boolean expanded)
    {
        this.expanded = expanded;
    }

    public String getGlossId()
    {
        return glossId;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getTitle2()
    {
        return title;
    }

    public String getInfoHotspotId()
    {
        return infoHotspotId;
    }

    public String getStructureId()
    {
        return structureId;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setInfoHotspotId(String infoHotspotId)
    {
        this.infoHotspotId = infoHotspotId;
    }

    public void setStructureId(String structureId)
    {
        this.structureId = structureId;
    }

    @Override
    public String getDetail()
    {
        return getText();
    }

    @Override
    public View bindHeaderView(Context context, View rowView, ViewGroup parent, BaseListItem item)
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
        // The tag is written again even for a reused row, and the header text is this instance's,
        // not the item argument's.
        rowView.setTag(holder);
        holder.headerText.setText(getHeaderText());
        return rowView;
    }

    @Override
    public String getTitle()
    {
        return getTitle2();
    }

    @Override
    public View bindItemView(Context context, View rowView, ViewGroup parent, BaseListItem item)
    {
        final GlossaryListItem glossaryItem = (GlossaryListItem) item;
        ItemHolder holder;
        if (rowView != null)
        {
            holder = (ItemHolder) rowView.getTag();
        }
        else
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.list_item_glossary, parent, false);
            holder = new ItemHolder(rowView, glossaryItem);
            rowView.setTag(holder);
        }
        holder.titleView.setText(glossaryItem.getTitle2());

        // The description HTML is rendered with clickable links on every bind. A link such as
        // a/b/42 is split on slashes and only the trimmed last piece, 42, reaches clickListener;
        // when no listener was given the click does nothing.
        HtmlLinkifier.setHtmlWithLinks
                (
                        holder.descriptionView,
                        glossaryItem.getText(),
                        new TextCallback()
                        {
                            @Override
                            public void onText(String url)
                            {
                                String[] parts = url.split("/");
                                String glossaryID = parts[parts.length - 1].trim();

                                if (clickListener != null)
                                {
                                    clickListener.onText(glossaryID);
                                }
                            }
                        }
                );

        // Visibility and background both follow the stored expand flag: grey_300 when expanded,
        // White when collapsed, so a recycled row never keeps the previous item's look.
        holder.descriptionView.setVisibility((glossaryItem.getExpanded()) ? View.VISIBLE : View.GONE);

        holder.itemLayout.setBackgroundColor((glossaryItem.getExpanded()) ? context.getResources().getColor(R.color.grey_300) : context.getResources().getColor(R.color.White));

        // The info button shows only for a non-null, non-empty hotspot id; hiding it stops a
        // recycled row from showing the previous item's button.
        if (glossaryItem.getInfoHotspotId() == null || glossaryItem.getInfoHotspotId().isEmpty())
        {
            holder.infoButton.setVisibility(View.GONE);
        }
        else
        {
            holder.infoButton.setVisibility(View.VISIBLE);
            holder.infoButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The dialog reads the chosen hotspot from the shared container, so both
                    // values are stored before it is created; the fragment field must already be
                    // set for getActivity.
                    BaseApp.getContainer().selectedHotspotGuid = glossaryItem.getInfoHotspotId();
                    BaseApp.getContainer().selectedHotspotName = glossaryItem.getTitle2();
                    new InfoHotSpotDialog(fragment.getActivity()).show();
                }
            });
        }

        // The description view is kept in the title's tag so the click handler can reach it from
        // the clicked view alone.
        holder.titleView.setTag(holder.descriptionView);
        holder.titleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The toggle changes visibility at once but not the background, which follows on
                // the next bind. The broadcast is sent on both opening and closing.
                glossaryItem.setExpanded(!glossaryItem.getExpanded());
                TextView itemView = (TextView) view.getTag();
                itemView.setVisibility((glossaryItem.getExpanded()) ? View.VISIBLE : View.GONE);
                Intent intent = new Intent("glossary item open");
                intent.putExtra("glossary_id", glossaryItem.getGlossId());
                LocalBroadcastManager.getInstance(BaseApp.getInstance()).sendBroadcast(intent);
            }
        });

        return rowView;
    }

    @Override
    public String getHeaderText()
    {
        // First character of the title in upper case, so bark gives B; an empty title gives an
        // empty header, while a null title would throw here.
        return getTitle2().length() > 0 ? getTitle2().substring(0, 1).toUpperCase() : "";
    }

    public class ItemHolder
    {
        TextView titleView;
        TextView descriptionView;
        ImageView infoButton;
        LinearLayout itemLayout;

        public ItemHolder(View view, GlossaryListItem glossaryItem)
        {
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            descriptionView = (TextView) view.findViewById(R.id.tvDescription);
            infoButton = (ImageView) view.findViewById(R.id.imgBtnInformation);
            itemLayout = (LinearLayout) view.findViewById(R.id.llGlossaryItem);
        }
    }

    public class HeaderHolder
    {
        private final TextView headerText;

        public HeaderHolder(View pView)
        {
            headerText = (TextView) pView.findViewById(R.id.tvHeader);
        }
    }
}
