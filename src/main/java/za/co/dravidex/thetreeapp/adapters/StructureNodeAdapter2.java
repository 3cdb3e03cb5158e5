/*
 * Renders StructureNode rows for a smart-search list. Each row shows a description with an
 * optional size limit, a ruler icon, a toggle and an image loaded from StructureService. Row
 * clicks and toggle changes go to the IndexListener with the row position. When the node has a
 * hotspot, an image tap stores the hotspot's guid and name in the app container and opens
 * InfoHotSpotDialog. Rows are recycled through ViewHolder, so each bind resets the listeners, tags
 * and visibility it sets.
 */
package za.co.dravidex.thetreeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.services.StructureService;
import za.co.dravidex.thetreeapp.dialogs.InfoHotSpotDialog;
import za.co.dravidex.thetreeapp.listeners.IndexListener;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class StructureNodeAdapter2 extends ArrayAdapter<StructureNode> {

    private int[] depthPalette;
    private Context context;
    private IndexListener listener;

    public StructureNodeAdapter2(Context context, IndexListener listener) {
        // Created with no layout resource because getView inflates its own row layout. Nodes are
        // added by callers.
        super(context, 0);
        this.depthPalette =
                BaseApp.getInstance().getResources().getIntArray(R.array.structure_depth_palette);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        StructureNode item = getItem(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.list_item_smart_search,
                            parent, false);
            viewHolder = new ViewHolder(convertView, item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.node = item;
            // The old listener is removed before setChecked runs below. Otherwise restoring a
            // recycled toggle's state would fire the previous row's listener and report
            // onIndexRemoved for the wrong position.
            viewHolder.switchView.setOnCheckedChangeListener(null);
        }

        String sizeDescription = "";
        // Example: a countable node described "Leaf" with sizeLimit 5 shows "Leaf (5)". A negative
        // limit shows no suffix.
        if(item.isChildCountable && item.sizeLimit >= 0) {
            sizeDescription = " (" + item.sizeLimit + ")";
        }
        viewHolder.descriptionView.setText(item.description + sizeDescription);

        if(item.isChildCountable) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageResource(R.mipmap.ic_ruler_48dp);
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
        }

        // Marked nodes always show a checked toggle. Unmarked nodes with children, or jump nodes,
        // hide it. Other unmarked nodes show it unchecked.
        if (item.isMarked) {
            viewHolder.switchView.setVisibility(View.VISIBLE);
            viewHolder.switchView.setChecked(true);
        } else {
            viewHolder.switchView.setChecked(false);
            if(item.children != null || item.isJump) {
                viewHolder.switchView.setVisibility(View.GONE);
            } else {
                viewHolder.switchView.setVisibility(View.VISIBLE);
            }
        }
        viewHolder.switchView.setTag(item);
        // Any change of the toggle, whether on or off, reports onIndexRemoved with the position
        // captured at bind time.
        viewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (listener != null) {
                    listener.onIndexRemoved(position);
                }
            }
        });
        // A click anywhere on the row reports onIndexSelected for this position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onIndexSelected(position);
                }
            }
        });

        // The image is queried and decoded on every bind, on the thread that calls getView.
        byte[] imageBytes = new StructureService().getImage(item.GUID);
        // Clears click state left by a recycled row, so a row without a hotspot cannot open the
        // previous row's dialog.
        viewHolder.imageView.setOnClickListener(null);
        viewHolder.imageView.setClickable(false);
        viewHolder.imageView.setTag(null);
        if(imageBytes != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            viewHolder.imageView.setImageBitmap(bitmap);

            String hotspotGUID = item.hotspotGUID;
            if(hotspotGUID != null && !hotspotGUID.isEmpty()) {
                // The node is stored as the tag and read back on click, which ties the click to
                // the node bound here.
                viewHolder.imageView.setTag(item);
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StructureNode node = (StructureNode) view.getTag();
                        BaseApp.getContainer().selectedHotspotGuid = node.hotspotGUID;
                        BaseApp.getContainer().selectedHotspotName = node.description;
                        new InfoHotSpotDialog(getContext()).show();
                    }
                });
            }
        } else {
            // there is no image for this structure, show empty
            viewHolder.imageView.setImageBitmap(null);
        }

        return convertView;
    }


    class ViewHolder {

        TextView descriptionView;
        ToggleButton switchView;
        ImageView iconView;
        ImageView imageView;

        StructureNode node;

        /**
         * Looks up the four child views once per inflated row. getView updates node on each reuse.
         */
        public ViewHolder(View view, StructureNode item) {
            this.node = item;

            this.descriptionView = (TextView) view.findViewById(R.id.list_item_description);
            this.switchView = (ToggleButton) view.findViewById(R.id.list_item_switch);
            this.iconView = (ImageView) view.findViewById(R.id.list_item_icon);
            this.imageView = (ImageView) view.findViewById(R.id.list_item_image);
        }
    }
}
