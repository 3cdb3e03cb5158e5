/*
 * Supplies the row and section-header views for one tree in a tree list, and the shared builders
 * that fill each row's badge strip. bindItemView reuses or inflates a row and fills a ViewHolder
 * with the tree's ids and texts. It then asks the static TreeBadgeBuilder for question icons, a
 * spacer and a status icon, and starts the picture load. Headers come from a fuzzy-match bucket
 * label when the item carries a matching score, otherwise from the tree's own header text, family
 * name or initial letter. Clicks on a row or its status icon open the tree's details in
 * MainActivity, and MatchingHeaderItem is a special row that toggles what the fragment's adapter
 * shows.
 */
package za.co.dravidex.thetreeapp.listitems;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.List;
import java.util.TreeMap;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.db.models.FullTreeInformation;
import za.co.dravidex.thetreeapp.db.services.SightingService;
import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.dialogs.InfoHotSpotDialog;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureTree;
import za.co.dravidex.thetreeapp.ui.utils.TreeFragmentBase;
import za.co.dravidex.thetreeapp.utils.BaseApp;
import za.co.dravidex.thetreeapp.utils.ImageLoader;
import za.co.dravidex.thetreeapp.utils.ManyManyLinkage;

/**
 * One row per tree: holds the tree, its list position and whether the details screen may select
 * it, and acts as the click and long-click listener for its own row view.
 */
public class TreeListItem extends BaseListItem implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "TreeListItem";
    private FullTreeInformation treeInformation;
    private int position;
    private boolean allowSelection;

    /**
     * Running tally of bindItemView calls and the summed elapsed time they took, shared by every
     * item and used only for the periodic debug log.
     */
    static int count;
    static long total;
    /**
     * A single builder shared by all rows; its addBadges is synchronized because it reuses its id
     * list and sorted map between calls.
     */
    private static TreeBadgeBuilder treeBadgeBuilder = new TreeBadgeBuilder();

    /**
     * Returns null, meaning use the tree's normal header, unless the item is selected or the tree
     * has a fuzzy bucket. The item's own bucket is chosen when its score is positive, otherwise
     * the tree's bucket when the tree's matchingScore is positive. A chosen but null bucket gives
     * the insignificant label. For example, an unselected item with score 0 whose tree has a
     * bucket and matchingScore 0 gets null.
     */
    private String getFuzzyBucketLabel() {
        FullTreeInformation t = treeInformation;
        if (!selected && t.fuzzyBucket == null)  return null;

        TreeFragmentBase.FuzzyBucket theBucket;
        if (score >0) theBucket = bucket;
    else if (treeInformation.matchingScore >0) {
        theBucket = treeInformation.fuzzyBucket;
        } else return null;

        if (theBucket == null) return insignificantBucketLabel;

        return  theBucket.describe();
    }

    static final String insignificantBucketLabel = "insignificant";

    @Override
    public String getDetail() {
        return treeInformation.getPrimaryText();
    }



    /**
     * Cached child views and identifying data for one recycled row, stored as the row view's tag
     * so bindItemView can skip the view lookups on reuse.
     */
    static public class ViewHolder  {
        public ViewHolder(View v) {
            primaryTextView = (TextView) v.findViewById(R.id.tvName);
            imageView = (ImageView) v.findViewById(R.id.imgTree);
            badgesLayout = (LinearLayout) v.findViewById(R.id.llBadges);
            secondaryTextView = (TextView) v.findViewById(R.id.tvSecondary);
        }
        LinearLayout badgesLayout;

        private TextView scoreView;

        TextView primaryTextView;
        TextView secondaryTextView;

        public ImageView imageView;
        public String imageGuid;
        public String guid;
        public String scientificName;
        public int score;
        public Integer treeId;
        private TreeListItem owner;


        /**
         * Rebuilds the badge strip from scratch, since a recycled row still holds the previous
         * tree's badges. A click on the status icon opens details with selection allowed. When the
         * tree is not one of the user's trees, it first resets the structure tree and clears the
         * current sighting, and passes that fact as the last argument.
         */
        void bindBadges(FullTreeInformation theTree, final boolean hasMyTree, boolean hasMyTreeWithTrip) {

            badgesLayout.removeAllViews();
            final View statusView = treeBadgeBuilder.addBadges(theTree.getTreeId(), badgesLayout, hasMyTree, hasMyTreeWithTrip);
            if (statusView != null) {
                statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isntSelection = hasMyTree == false;
                        if (isntSelection) {
                            BaseApp.getContainer().getStructureTree().reset();
                            BaseApp.getContainer().currentSighting = null;
                        }
                        ((MainActivity) owner.getFragment().getActivity()).showTreeDetails(owner.treeInformation, owner.position, true, isntSelection);

                    }
                });

                statusView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed, so on release Android
                        // still delivers a normal click to the status icon.
                        return false;
                    }
                });
            }
        }

        public void setOwner(TreeListItem listItem) {
            this.owner = listItem;
        }

        /**
         * Shows the percentage badge only for positive scores. Example: score 40 gives scaledScore
         * 102, so red 153 and green 102, colour 0xFF996600; score 100 gives pure green 0xFF00FF00.
         */
        public void setScore(int score) {
            Log.d(TAG, "Setting score in view to " + score);
            this.score = score;
            scoreView.setVisibility(score > 0? View.VISIBLE : View.GONE);
            // red fades out and green fades in as the score rises
            int scaledScore = score * 255 / 100;
            scoreView.setBackgroundColor(0xFF000000  | ((255 - scaledScore) << 16) | (scaledScore << 8));
            scoreView.setText(" " + score + "% ");
        }


        @Override
        public String toString() {
            return scientificName + " id:" + guid;
        }
    }

    private static QuestionIconBuilder questionBuilder;

    /**
     * Builds question icons from text GUIDs through the GUID linkage, in the same way that
     * TreeBadgeBuilder works from integer ids.
     */
    private static class QuestionIconBuilder {

        QuestionIconBuilder() {
            int size = (int) BaseApp.getInstance().getResources().getDimension(R.dimen.tree_list_icon_size);
            iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.rightMargin = 10;
        }
        LinearLayout.LayoutParams iconParams;

        /**
         * The linkage and the structure tree are fetched once, when the builder is created, so the
         * container must be available at that point.
         */
        ManyManyLinkage<String, String>.Linkage linkage = BaseApp.getContainer().getGuidLinkage().createLinkage();
        List<String> questionTreeIds;

        TreeMap<String,String> sortedNodes = new TreeMap<>();

        StructureTree structureTree = BaseApp.getContainer().getStructureTree();
        private View createQuestionIcon(String nodeGuid) {
                final String theGuid  = nodeGuid;
                ImageView view = newIconView();
                ImageLoader.loadQuestionIcon(view, theGuid);
                return view;
        }


        /**
         * Icons get a hardware layer with bitmap filtering and are centre-cropped into the square
         * size from tree_list_icon_size.
         */
        private ImageView newIconView() {
            ImageView  view = new ImageView(BaseApp.getInstance());

            Paint paint= new Paint(); // useful for reducing aliasing effect
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);


            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(iconParams);
            return view;
        }

        /**
         * Collects the GUIDs linked to the tree and keeps those whose structure node is a
         * question. It adds an icon for each in the map's key order, then a my-tree icon when the
         * user has the tree. The key is the node order joined with the id as a string, so the
         * ordering is textual and an identical key replaces the earlier entry.
         */
        synchronized void addQuestionIcons(String treeGuid, LinearLayout layout, boolean hasMyTree) {

            questionTreeIds = linkage.collectLinks(treeGuid, questionTreeIds); // reuse arraylist

            sortedNodes.clear();
            for (String questionId : questionTreeIds) {
                StructureNode node = structureTree.getStructureNode(questionId);
                if (node != null && node.question) {
                        sortedNodes.put(node.order + questionId, questionId);
                }
            }

            for (String nodeId  : sortedNodes.values()) {
                layout.addView(createQuestionIcon(nodeId));
            }
            if (hasMyTree) {
                layout.addView(createMyTreeIcon());

            }
        }

        ImageView createMyTreeIcon() {
            ImageView  view = newIconView();
            view.setImageResource(R.drawable.thetreeapp_treelist_mytrees_01);
            return view;
        }
    }

    @Override
    public String getTitle() {
        return treeInformation.getTreeGuid();
    }

    @Override
    public Integer getOptionalId() {
        return treeInformation.getTreeId();
    }

    /**
     * Builds a tree row's badge strip from the integer id linkage: one icon per linked question
     * node, a flexible spacer, then the status icon. Its list and map fields are reused scratch
     * state.
     */
    public static class TreeBadgeBuilder {
        LinearLayout.LayoutParams iconParams;
        ManyManyLinkage<Integer, Integer>.Linkage linkage = BaseApp.getContainer().getIdLinkage().createLinkage();
        List<Integer> treeIds;

        TreeMap<Integer,StructureNode> sortedNodes = new TreeMap<>();
        StructureTree structureTree = BaseApp.getContainer().getStructureTree();
        /**
         * Every icon gets a square size read from tree_list_icon_size plus a 10 pixel right
         * margin; this one LayoutParams object is shared by all icons the builder makes.
         */
        TreeBadgeBuilder() {
            int size = (int) BaseApp.getInstance().getResources().getDimension(R.dimen.tree_list_icon_size);
            iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.rightMargin = 10;
        }
        /**
         * Loads the node's icon by its ID. Only nodes with a positive hotspotID get a click
         * handler, which opens an InfoHotSpotDialog on the container's current activity.
         */
        private View createNodeIcon(final StructureNode node) {
            Integer nodeId = node.ID;
            ImageView view = newIconView(iconParams);

            ImageLoader.loadNodeIcon(view, nodeId);

            if (node.hotspotID > 0) {

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new InfoHotSpotDialog(BaseApp.getContainer().activity, node).show();
                    }
                });
            }

            return view;

        }

        synchronized View addBadges(Integer treeId, LinearLayout layout, boolean hasMyTree, boolean hasMyTreeWithTrip) {

            treeIds = linkage.collectLinks(treeId, treeIds); // reuse arraylist

            sortedNodes.clear();
            for (Integer otherId : treeIds) {
                final StructureNode node = structureTree.getStructureNode(otherId);
                if (node != null && node.question) {
                    // The key is the numeric sum of order and id, moved up past any key already
                    // taken, so icons appear in ascending order of that sum and none is lost.
                    int key = node.order + otherId;
                    while (sortedNodes.containsKey(key)) key++;
                    sortedNodes.put(key, node);
                }
            }
            for (StructureNode qNode : sortedNodes.values()) {
                layout.addView(createNodeIcon(qNode));
            }

            // add spacer to push stat icon to the end
            Space space = new Space(BaseApp.getInstance());
            // Width and height of 1 with weight 1 let the space take all leftover width in the
            // horizontal layout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1,1, 1);
            space.setLayoutParams(params);

            layout.addView(space);

            // add stat icon
            ImageView statusView = createStatusIcon(hasMyTree, hasMyTreeWithTrip);
            layout.addView(statusView);
            // Returned so ViewHolder.bindBadges can attach its click handlers to it.
            return statusView;
        }

        /**
         * Unlike the question builder's icons, these are fit-centred, so the whole image shows
         * inside the square.
         */
        public static ImageView newIconView(LinearLayout.LayoutParams iconParams) {
            ImageView  view = new ImageView(BaseApp.getInstance());

            Paint paint= new Paint(); // useful for reducing aliasing effect
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);


            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setLayoutParams(iconParams);
            return view;
        }

        /**
         * Star when the user has the tree and a sighting in the selected trip, half-checked when
         * the user has the tree without one, and unchecked otherwise, including a trip sighting
         * without the tree.
         */
        ImageView createStatusIcon(boolean hasMyTree, boolean hasMyTreeWithTrip) {
            ImageView  view = newIconView(iconParams);

            if (hasMyTree & hasMyTreeWithTrip) {
                view.setImageResource(R.drawable.thetreeapp_treelist_mytrees_star);
            } else if (hasMyTree & !hasMyTreeWithTrip)
                view.setImageResource(R.drawable.checkbox_half_checked);
            else  {
                view.setImageResource(R.drawable.checkbox_off);
            }
            return view;
        }
    }

    /**
     * Always inflates a new header, ignoring convertView, and tags it with a HeaderHolder. If
     * inflating throws, the exception is printed and the incoming convertView, possibly null, is
     * returned.
     */
    @Override
    public View bindHeaderView(Context context, View convertView, ViewGroup parent, BaseListItem item) {
        try {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_generic_header, parent,
                    false);
            HeaderHolder headerHolder = (new HeaderHolder(convertView));
            convertView.setTag(headerHolder);
            headerHolder.titleView.setText(buildHeaderText());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Reuses convertView only when its tag is a ViewHolder, since a view tagged otherwise, such as
     * a header carrying a HeaderHolder, cannot be reused. Exceptions are printed rather than
     * thrown, so a view is still returned.
     */
    @Override
    public View bindItemView(Context context, View convertView, ViewGroup parent, BaseListItem item) {
        long start = TreeService.elapsedSince(0);
        count++;
        try {
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder) ) {
                convertView = (LayoutInflater.from(context).inflate(R.layout.list_item_tree, parent, false));
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            // The owner is set on each bind because a recycled holder may still point at the item
            // it was last bound to, and the status icon's click reads the tree and position from
            // it.
            vh.setOwner(this);
            boolean hasMyTree = treeInformation.getMyTreeId() > 0;
            Integer treeId = treeInformation.getTreeId();

            vh.imageGuid = treeInformation.getTreeImageGuid();
            vh.guid = treeInformation.getTreeGuid();
            vh.treeId = treeId;
            vh.scientificName = treeInformation.getScientificName();
            vh.primaryTextView.setText(treeInformation.getPrimaryTextSpan());
            vh.secondaryTextView.setText(treeInformation.getSecondaryTextSpan());
            // False when no trip is selected, which skips the sighting lookup.
            boolean hasMyTreeWithTrip = BaseApp.getContainer().selectedTrip == null? false :
                    SightingService.existsForTreeAndTrip(treeInformation.getTreeId(), BaseApp.getContainer().selectedTrip);
            vh.bindBadges(treeInformation, hasMyTree, hasMyTreeWithTrip);


            // Cleared first, so a recycled row does not show the previous tree's picture until
            // loadTreeImage sets the new one.
            vh.imageView.setImageBitmap(null);

            Paint paint= new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            vh.imageView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);

            vh.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.loadTreeImage(vh,treeInformation);

            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long done = TreeService.elapsedSince(start);
        total += done;
        // count & 0xF is zero on every 16th bind (16, 32, 48 and so on), which limits how often
        // the totals are logged.
        if ((count & 0xF) == 0) {
            Log.d(TAG, String.format("stats pop tree list: views %d, time in method: %d", count, total));
        }
        return convertView;
    }

    /**
     * Plain-text header: empty without a tree, else the fuzzy bucket label when one applies, else
     * the tree's header text.
     */
    @Override
    public String getHeaderText() {
        if (treeInformation == null) return "";
        String label = getFuzzyBucketLabel();

        if (label != null) return label;
        return treeInformation.getHeaderText();
    }


    /**
     * Spanned header text with fallbacks in order: the fuzzy bucket label, the tree's headerText
     * field, the HTML family name when the current group setting is on, else the upper-cased first
     * character of the primary text. A null or empty primary text gives an empty header, as does a
     * missing tree.
     */
    public Spanned buildHeaderText() {
        String label = "";
        if (treeInformation == null) return Html.fromHtml(label);
        label = getFuzzyBucketLabel();
        if (label == null) {
            label = treeInformation.headerText;
        } else {
            return Html.fromHtml(label);
        }

        if (label != null) return Html.fromHtml(label);

        if ( SettingsStore.isCurrentGroupEnabled()) {
            label = treeInformation.getHtmlFamName();
        }  else {
            String regular = treeInformation.getPrimaryText();
            if (regular == null || regular.length() == 0) {
                label = "";
            } else {
                label = regular.substring(0, 1).toUpperCase();
            }
        }
        return Html.fromHtml(label);
    }


    /**
     * Opens details with this item's own allowSelection flag and false as the last argument,
     * unlike the status icon, which passes true and whether the tree is not yet the user's.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity) getFragment().getActivity()).showTreeDetails(treeInformation, position, allowSelection, false);
    }

    public FullTreeInformation getTreeInformation() {
        return treeInformation;
    }


    public TreeListItem() {
    }

    /**
     * wasMytree marks the item selected and copies the tree's fuzzy bucket into the item's bucket
     * at construction; getFuzzyBucketLabel uses that bucket while the score is positive.
     */
    public TreeListItem(FullTreeInformation treeInformation, int position, boolean allowSelection, boolean wasMytree) {

        this(treeInformation, position, allowSelection);
        selected = wasMytree;
        if (wasMytree) {
            this.bucket = treeInformation.fuzzyBucket;
        }
    }

    /**
     * The item's score starts as the tree's matchingScore.
     */
    public TreeListItem(FullTreeInformation treeInformation, int position, boolean allowSelection) {
        super();
        this.treeInformation = treeInformation;
        this.position = position;
        this.allowSelection = allowSelection;
        this.score = treeInformation.matchingScore;
    }

    /**
     * Returns true, so the long press is consumed and no click follows on release.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * Non-static, so each holder keeps a reference to the item that created it.
     */
    public class HeaderHolder {
        public HeaderHolder(View patentView) {
            titleView = (TextView) patentView.findViewById(R.id.tvHeader);

        }

        TextView titleView;

    }

    /**
     * A section header with no tree: it fixes its header text and replaces its row with a large
     * Show/Hide toggle. Clicks on the header or the toggle change what the fragment's adapter
     * shows. It starts collapsed.
     */
    static public class MatchingHeaderItem extends TreeListItem {
        private TreeFragmentBase fragment;
        private TextView toggleView;
        public MatchingHeaderItem(TreeFragmentBase fragment) {
            this.fragment = fragment;
            collapsed = true;
        }

        /**
         * Show while the fragment is at its selected index, Hide otherwise.
         */
        private String toggleLabel() {
            return fragment.isAtSelectedIndex()? "Show" : "Hide";
        }

        @Override
        public View bindHeaderView(Context context, View convertView, ViewGroup parent, BaseListItem item) {
            // Keeps the header inflated by TreeListItem but routes its clicks to this item's
            // onClick.
            View view = super.bindHeaderView(context, convertView, parent, item);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public String getHeaderText() {
            return matching;
        }

        static final String matching = "Other possible matching trees";
        @Override
        public Spanned buildHeaderText() {
            return Html.fromHtml(getHeaderText());
        }

        @Override
        public View bindItemView(Context context, View convertView, ViewGroup parent, BaseListItem item) {
            // A new TextView is built on each bind and kept in toggleView, so only the most recent
            // one is relabelled on click.
            toggleView = new TextView(context);
            toggleView.setOnClickListener(this);
            toggleView.setText(toggleLabel());
            toggleView.setTextSize(40f);
            return toggleView;
        }

        @Override
        public void onClick(View v) {
            // At the selected index, the family setting is turned on and the adapter's minimum
            // level becomes lastPosition. Otherwise the setting is turned off and the minimum
            // level becomes selectedIndex.
            boolean nextVisible = fragment.isAtSelectedIndex();
            SettingsStore.setFamilySettingEnabled(nextVisible);
            fragment.getAdapter().setMinLevel(nextVisible? fragment.lastPosition: fragment.selectedIndex);
            // toggleView is null until the item row has been bound once, for example when the
            // header is clicked first.
            if (toggleView != null) {
                toggleView.setText(toggleLabel());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }
}
