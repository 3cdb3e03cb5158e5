/*
 * Shows the flattened structure node list as a collapsible checklist in which only visible and
 * reachable nodes become rows. A sorted index array maps row positions to indexes in the full
 * list. It is rebuilt on every notifyDataSetChanged. Tapping a row or its toggle checks leaf
 * nodes, expands or collapses parent nodes, or opens a measuring dialog for countable nodes. Leaf
 * and size-limit changes go to the shared StructureTree, which recomputes reachability. A
 * "structure_tree_changed" broadcast then goes out. Row colours follow node depth, and images are
 * read from StructureService on each bind.
 */
package za.co.dravidex.thetreeapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.db.services.StructureService;
import za.co.dravidex.thetreeapp.dialogs.InfoHotSpotDialog;
import za.co.dravidex.thetreeapp.dialogs.MeasureController;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureTree;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class StructureNodeAdapter extends ArrayAdapter<StructureNode> {

    private static final String TAG = "FreeFlowStrAd";

    /**
     * Holds indexes into nodes in ascending order, because they are filled while scanning the list
     * front to back; only the first visibleCount slots are valid.
     */
    private int[] visiblePositions;
    private int visibleCount;
    private ArrayList<StructureNode> nodes;
    /**
     * Palette indexed by node depth; deeper nodes than the palette covers are drawn white.
     */
    private int[] depthColors = BaseApp.getInstance().getResources().getIntArray(R.array.structure_depth_palette);
    private Context context;

    /**
     * Taken from the container when the adapter is constructed; onNodeClicked also asks the
     * container directly, so both are assumed to be the same tree.
     */
    StructureTree tree = BaseApp.getContainer().getStructureTree();

    public StructureNodeAdapter(Context context, ArrayList<StructureNode> nodes) {
        super(context, 0, nodes);

        this.context = context;
        this.nodes = nodes;
        updateVisibleNodes();
    }

    /**
     * Branches on node kind: no children means a real leaf, children without isChildCountable
     * means a show/hide node, and countable means a size dialog.
     */
    private void onNodeClicked(StructureNode node) {
        Log.d(TAG, "itemClicked() ... ");

        if (node.children == null) { //real node
            long beginTime = System.currentTimeMillis();
            // Do something in response to the click
            node.isChecked = !node.isChecked;
            // The tree is updated before reachability is recomputed, so setReachableNodes sees the
            // new check state.
            tree.handleChangedNode(node);
            Log.d(TAG, "execution of nodeCheckChanged: "+(System.currentTimeMillis() - beginTime));

            long beginTime1 = System.currentTimeMillis();
            BaseApp.getContainer().getStructureTree().setReachableNodes(false);
            Log.d(TAG, "execution of setReachableNodes: "+(System.currentTimeMillis() - beginTime1));
            // Other listeners learn of the change through this local broadcast name.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("structure_tree_changed"));

        } else {
            // Checking a visibility node expands only its direct children, while unchecking hides
            // its whole subtree.
            if (!node.isChildCountable) { //visibility node
                node.isChecked = !node.isChecked;

                if (node.isChecked)
                    BaseApp.getContainer().getStructureTree().showDirectChildren(node);
                else
                    BaseApp.getContainer().getStructureTree().hideAllChildren(node);
            } else {
                final StructureNode fNode = node;
                // The dialog's value arrives later through the callback, not during this call.
                new MeasureController((MainActivity) getContext(), node, new MeasureController.ValueListener() {
                    @Override
                    public void onValueSelected(int value) {
                        updateSizeLimit(fNode, value);
                    }
                });
            }
        }

        // Rebuilds the visible index first, since expanding or collapsing changes which nodes are
        // rows.
        notifyDataSetChanged();
    }

    /**
     * A value above zero checks the node and zero or less unchecks it; for example 4 sets
     * isChecked true and sizeLimit 4. Non-countable or null nodes are ignored.
     */
    private void updateSizeLimit(StructureNode node, int value) {
        if (node != null && node.isChildCountable) {
            boolean initialState = node.isChecked;
            node.isChecked = value > 0;
            node.sizeLimit = value;
            tree.handleChangedNode(node);
            tree.setReachableNodes(false);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("structure_tree_changed"));
        }
    }

    /**
     * Turns edited text into a size limit and reports it only when it differs from the node's
     * current limit.
     */
    class SizeLimitWatcher implements TextWatcher {
        StructureNode node;
        SizeLimitListener listener;

        SizeLimitWatcher(StructureNode node, SizeLimitListener listener) {
            this.node = node;
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty or non-numeric text counts as 0, so clearing a field holding 5 reports 0,
            // while typing "12" over an existing 12 reports nothing.
            int newSizeLimit = 0;
            try {
                newSizeLimit = Integer.parseInt(charSequence.toString());
            } catch(Exception e) {
                newSizeLimit = 0;
            }

            if(node.sizeLimit != newSizeLimit && listener != null) {
                listener.onSizeLimitChanged(node, newSizeLimit);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    public interface SizeLimitListener {
        void onSizeLimitChanged(StructureNode node, int value);
    }

    // Rebuilds the index of the visible, reachable nodes
    public void updateVisibleNodes() {
        visibleCount = 0;
        // For example visible flags true, true, false, true where the second node is unreachable
        // give visiblePositions 0, 3 and visibleCount 2.
        visiblePositions = new int[nodes.size()];
        if (nodes != null && nodes.size() != 0) {
            for (int i = 0; i < nodes.size(); i++) {
                // count the visible nodes and store their positions
                if (nodes.get(i).visible && !nodes.get(i).isUnreachable) {
                    visiblePositions[visibleCount++] = i;
                }
            }
        }
    }

    @Override
    public StructureNode getItem(int position) {
        // position is a row index, 0 to visibleCount - 1, translated to the node's index in the
        // full list.
        return nodes.get(visiblePositions[position]);
    }

    @Override
    public int getPosition(StructureNode item) {
        // The superclass searches the same list object passed to the constructor, so this is the
        // node's index in the full list, not its row.
        int position = super.getPosition(item);

        // now just some searching for the index
        int min = 0;
        int max = visibleCount - 1;
        int mid;

        // Binary search is valid because visiblePositions is ascending; with 0, 2, 3 a node at
        // full index 3 maps to row 2, and a hidden node returns -1.
        while(min <= max) {
            mid = min + ((max-min)/2);
            if(position<visiblePositions[mid]) {
                max = mid -1;
            } else if(position > visiblePositions[mid]) {
                min = mid + 1;
            } else {
                return mid;
            }
        }

        //not found
        return -1;
    }

    @Override
    public int getCount() {
        return visibleCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StructureItemHolder holder;
        StructureNode item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_smart_search, parent, false);

            holder = new StructureItemHolder(convertView, item);
            convertView.setTag(holder);
        } else {
            holder = (StructureItemHolder) convertView.getTag();
            holder.node = item;
        }

        // change background color to match depth of hierarchy
        int depth = item.depth;
        // A depth of 0 takes the palette's first colour; a depth equal to or beyond the palette
        // length falls back to white.
        int backColor = (depth < depthColors.length) ? depthColors[depth] : Color.WHITE;
        convertView.setBackgroundColor(backColor);

        String sizeLimit = (item.isChildCountable && item.sizeLimit >= 0) ? " (" + item.sizeLimit + ")" : "" ;

        // now fill with descr and check status
        holder.description.setText(item.description + sizeLimit);

        // The listener is detached before setChecked so binding a recycled row does not call
        // onNodeClicked for the new node.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(item.isChecked);
        // Only leaf nodes show the toggle; parent and countable rows are driven by the row click.
        holder.toggle.setVisibility(item.children==null ? View.VISIBLE : View.GONE);
        holder.toggle.setTag(item);
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                StructureNode node = (StructureNode) compoundButton.getTag();
                onNodeClicked(node);
            }
        });

        // for numbered nodes
        if (item.isChildCountable) {
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.expandIcon.setImageResource(R.mipmap.ic_ruler_48dp);
        } else if (item.children != null) {
            // for parent nodes
            holder.expandIcon.setVisibility(View.VISIBLE);
            // A checked parent is expanded, so its arrow points left; a collapsed one points down.
            if (item.isChecked) {
                holder.expandIcon.setImageResource(R.mipmap.ic_keyboard_arrow_left_black_48dp);
            } else {
                holder.expandIcon.setImageResource(R.mipmap.ic_keyboard_arrow_down_black_48dp);
            }
        } else {
            // leaf node
            holder.expandIcon.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The node comes from the holder at click time, so a recycled row always acts on
                // the node it currently shows.
                StructureItemHolder holder = (StructureItemHolder) v.getTag();
                onNodeClicked(holder.node);
            }
        });

        StructureService service = new StructureService();
        // The image is fetched and decoded on every bind, with no caching.
        byte[] bytes = service.getImage(item.GUID);
        // Cleared first so a recycled image view without a hotspot does not keep the previous
        // node's dialog.
        holder.image.setOnClickListener(null);
        if(bytes != null) {
            Bitmap bm =  BitmapFactory.decodeByteArray(bytes,0,bytes.length);
            holder.image.setImageBitmap(bm);

            // Setup click-event
            if (item.hotspotGUID != null && !item.hotspotGUID.isEmpty()) {
                holder.image.setTag(item);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StructureNode node = (StructureNode) view.getTag();

                        // launch dialog
                        BaseApp.getContainer().selectedHotspotGuid = node.hotspotGUID;
                        BaseApp.getContainer().selectedHotspotName = node.description;
                        new InfoHotSpotDialog(getContext()).show();
                    }
                });
            }
        } else {
            holder.image.setImageBitmap(null);
        }

        // setup mark
        holder.markIcon.setVisibility(item.isMarked ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The visible index is rebuilt before the superclass notifies observers, so getCount and
        // getItem already reflect the change when the list re-queries.
        updateVisibleNodes();
        super.notifyDataSetChanged();
    }

    class StructureItemHolder {
        StructureNode node;
        TextView description;
        ImageView expandIcon;
        ToggleButton toggle;
        ImageView image;
        ImageView markIcon;

        public StructureItemHolder(View v, StructureNode initialNode) {
            node = initialNode;
            description = (TextView) v.findViewById(R.id.list_item_description);
            toggle = (ToggleButton) v.findViewById(R.id.list_item_switch);
            image = (ImageView) v.findViewById(R.id.list_item_image);
            expandIcon = (ImageView) v.findViewById(R.id.list_item_toChildren);
            markIcon = (ImageView) v.findViewById(R.id.list_item_reset);
        }
    }
}
