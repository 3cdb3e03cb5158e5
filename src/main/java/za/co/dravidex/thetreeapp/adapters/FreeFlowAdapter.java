/*
 * Binds StructureNode items to list rows in one of two modes, picked by selectionMode. In
 * selection mode a row shows only a reset icon. Otherwise it shows a ruler icon or a toggle, plus
 * a children indicator. Row clicks and controls call the IndexListener with the row's position.
 * Each row's picture is read from the structure image zip by the node's ID. It is kept in a static
 * cache keyed by position and checked against the node's GUID. A generation counter lets getView
 * return a recycled row untouched when it already shows the same node and incrementGeneration has
 * not been called since.
 */
package za.co.dravidex.thetreeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.TreeMap;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.db.services.StructureService;
import za.co.dravidex.thetreeapp.dialogs.InfoHotSpotDialog;
import za.co.dravidex.thetreeapp.listeners.IndexListener;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.TreeData;
import za.co.dravidex.thetreeapp.utils.ZipFileReader;

public class FreeFlowAdapter extends ArrayAdapter<StructureNode> {

    private static final String TAG = "FreeFlowAdap";

    /**
     * When true, rows hide the icon, toggle and children indicator and show only the reset icon;
     * when false the row's controls depend on isChildCountable.
     */
    private boolean selectionMode;

    private Context context;
    private IndexListener listener;
    /**
     * Static, so every adapter instance shares it. Each position holds at most one entry, replaced
     * whenever a different GUID is bound at that position.
     */
    private static TreeMap<Integer, CachedBitmap> bitmapCache = new TreeMap<>();

    /**
     * Copied into each holder on bind; incrementGeneration makes every holder's copy stale, so the
     * next getView rebinds instead of returning early.
     */
    private int generation;
    /**
     * Read once from resources in the constructor; only takes effect together with selectionMode,
     * where it prefixes the parent's description.
     */
    private boolean monthlyMap;

    static private class CachedBitmap {
        String key;
        Bitmap bitmap;

        public CachedBitmap(String key, Bitmap bitmap) {
            this.key = key;
            this.bitmap = bitmap;
        }
    }
    /**
     * Returns the entry only when its stored key equals the requested GUID, so a position reused
     * by another node counts as a miss.
     */
    private static CachedBitmap findCached(int position, String key) {
        CachedBitmap cached = bitmapCache.get(position);
        if(cached != null && cached.key.equals(key) ) {
            return cached;
        }
        return null;
    }

    private static void cacheBitmap(int position, String key, Bitmap bitmap) {
        bitmapCache.put(position, new CachedBitmap(key, bitmap));
    }

    public FreeFlowAdapter(Context context, IndexListener listener) {
        super(context,0);

        this.context = context;
        this.listener = listener;
        monthlyMap = context.getResources().getBoolean(R.bool.map_monthly);
    }

    /**
     * Looks up the image bytes by GUID through StructureService and decodes them; returns null
     * when the service yields no bytes.
     */
    private Bitmap loadBitmapFromDb(String guid) {
        Log.d(TAG, "getView about to get bitmap from db ");
        byte [] bytes = (new StructureService()).getImage(guid);
        if(bytes != null) {
            Log.d(TAG, "got bitmap from db, size= "+ bytes.length);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    /**
     * The bytes come from the zip entry at the given index; null or the shared
     * ZipFileReader.EMPTY_BYTES array (compared by reference) both mean no image, so null is
     * returned.
     */
    private Bitmap loadBitmapFromZipById(int entryIndex) {
        byte [] bytes = TreeData.structureImageFiles.readEntry(entryIndex);
        if(bytes != null && bytes != ZipFileReader.EMPTY_BYTES) {
            Log.d(TAG, "got bitmap from zip, size= "+ bytes.length);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    /**
     * Same decoding as the entry-index loader, but the bytes are read as a named blob from the
     * structure table.
     */
    private Bitmap loadBitmapFromZipByName(String name) {
        Log.d(TAG, "getView about to get bitmap from zip ");
        byte [] bytes = TreeData.structureTable.readBlob(name);
        if(bytes != null && bytes != ZipFileReader.EMPTY_BYTES) {
            Log.d(TAG, "got bitmap from zip, size= "+ bytes.length);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    /**
     * Makes the image open an InfoHotSpotDialog for the node when it has a hotspot, and returns
     * whether a click was attached so callers can show an info indicator.
     */
    public static boolean bindHotspotClick(ImageView imageView, StructureNode node) {
        // Parsed as (non-empty GUID) OR (hotspotID > 0), so either one alone enables the click;
        // for example a null GUID with hotspotID 7 still attaches it.
        if(node.hotspotGUID != null && !node.hotspotGUID.isEmpty() || node.hotspotID > 0) {
            imageView.setTag(node);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The node is read from the view's tag at click time rather than captured, so
                    // a rebind that replaces the tag changes which node the dialog shows.
                    StructureNode node = (StructureNode) view.getTag();

                    // launch dialog
                    new InfoHotSpotDialog(BaseApp.getContainer().activity, node).show();
                }
            });
            return true;
        } else {
            // Clearing is needed because recycled image views would otherwise keep the previous
            // node's dialog listener.
            imageView.setOnClickListener(null);
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FreeFlowItemHolder holder;
        StructureNode item = getItem(position);

        // unique case: an item that only shows the selection options
        if(item instanceof StructureNode.DummyForListDisplay) {
            View optionLayout = LayoutInflater.from(context).inflate(R.layout.list_item_selection_options, parent, false);
            TextView textBlock = (TextView) optionLayout.findViewById(R.id.free_flow_selection_options);
            textBlock.setText(item.description);
            optionLayout.setMinimumHeight(400);
            return optionLayout;
        }

        // A recycled view from the selection-options layout carries no FreeFlowItemHolder tag, so
        // it must be replaced by a newly inflated smart-search row.
        if (convertView == null || ! (convertView.getTag() instanceof FreeFlowItemHolder) || convertView == null || ! (convertView.getTag() instanceof FreeFlowItemHolder) ) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_smart_search, parent, false);

            holder = new FreeFlowItemHolder(convertView, item);
            convertView.setTag(holder);
        } else {
            holder = (FreeFlowItemHolder) convertView.getTag();
            // Both the same node object and an unchanged generation are needed to skip the rebind;
            // after incrementGeneration every visible row is bound again.
            if(holder.node == item && generation == holder.generation) {
                Log.d(TAG, "Getting called again? returning same thing");
                return convertView; // nothing changed
            }
            holder.node = item;
            // The old listener is removed before setChecked runs later, so restoring the new
            // node's state does not report a change for the old position.
            holder.toggle.setOnCheckedChangeListener(null);
        }
        holder.generation = generation;
        String desc = item.description;
        // For example a node "Simple" under parent "Leaves" is shown as "Leaves > Simple" when
        // both selectionMode and monthlyMap are set.
        if(selectionMode && item.parent != null && monthlyMap) {
            desc = item.parent.description + " > " + desc;
        }
        // Countable nodes with a limit of 0 or more get it in brackets, e.g. "Thorns (3)"; a
        // negative limit such as -1 shows the plain description.
        String mappedSizeLimit = item.isChildCountable && item.sizeLimit >=0 ? desc+ " ("+item.sizeLimit+")" : desc;
        holder.description.setText(mappedSizeLimit);

        // set up the show/hide etc icons
        holder.resetIcon.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        if(selectionMode) {
            holder.icon.setVisibility(View.GONE);
            holder.toggle.setVisibility(View.GONE);
            holder.childrenIcon.setVisibility(View.GONE);

            // position is captured when the row is bound, so the listener reports the index this
            // row had at that time.
            holder.resetIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIndexRemoved(position);
                    }
                }
            });
        } else {
            // Countable nodes show the ruler icon instead of the toggle, and the rest show the
            // toggle instead of the icon, so exactly one of the two is visible.
            holder.icon.setVisibility(item.isChildCountable ? View.VISIBLE : View.GONE);
            holder.toggle.setVisibility(item.isChildCountable ? View.GONE : View.VISIBLE);
            if (item.isChildCountable) {
                holder.icon.setImageResource(R.mipmap.ic_ruler_48dp);
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onIndexRemoved(position);
                        }
                    }
                });
            } else {
                // Only non-countable rows set the toggle state, which is why the old listener was
                // cleared earlier for recycled rows.
                holder.toggle.setChecked(item.isMarked);
            }
            // Countable nodes never show the children indicator even if they have children.
            final boolean hasChildren = item.children != null && !item.isChildCountable;
            holder.childrenIcon.setVisibility(hasChildren ? View.VISIBLE : View.INVISIBLE); // hide ==> preserve size
            holder.toggle.setTag(item);
            // Set after setChecked so that binding the row does not trigger it; only user toggles
            // reach the listener.
            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (listener != null) {
                        listener.onIndexRemoved(position);
                    }
                }
            });
        }

        // A tap on the row itself reports selection, unlike the controls, which report removal.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onIndexSelected(position);
                }
            }
        });

        // bitmap loading, cached per position
        CachedBitmap cached = findCached(position, item.GUID);
        String key = item.GUID;
        // A miss loads from the zip by item.ID and caches the result even when it is null, so a
        // node with no image is not re-read while it stays at that position.
        if(cached == null) {
            cached = new CachedBitmap(key, loadBitmapFromZipById(item.ID));
            cacheBitmap(position, key, cached.bitmap);
        }

        if(cached != null && cached.bitmap != null) {
            holder.image.setImageBitmap(cached.bitmap);
        } else {
            holder.image.setImageBitmap(null);
        }
        // Runs for every bind so a recycled image loses a stale hotspot click, and the info icon
        // follows the returned flag.
        boolean clickHookedUp = bindHotspotClick(holder.image, item);
        holder.infoIcon.setVisibility(clickHookedUp ? View.VISIBLE : View.GONE);

        Log.d(TAG, "done with getview ");
        return convertView;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void incrementGeneration() {
        generation++;
    }

    class FreeFlowItemHolder {
        public ImageView infoIcon;

        StructureNode node;
        TextView description;
        ImageView icon;
        ToggleButton toggle;
        ImageView image;

        public ImageView childrenIcon;
        public ImageView resetIcon;
        int generation;

        public FreeFlowItemHolder(View v, StructureNode initialNode) {
            resetIcon = (ImageView) v.findViewById(R.id.list_item_reset);
            childrenIcon = (ImageView) v.findViewById(R.id.list_item_toChildren);

            node = initialNode;
            description = (TextView) v.findViewById(R.id.list_item_description);
            toggle = (ToggleButton) v.findViewById(R.id.list_item_switch);
            icon = (ImageView) v.findViewById(R.id.list_item_icon);
            image = (ImageView) v.findViewById(R.id.list_item_image);
            infoIcon = (ImageView) v.findViewById(R.id.list_item_info);
        }
    }
}
